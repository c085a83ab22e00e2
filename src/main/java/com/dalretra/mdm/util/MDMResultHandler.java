/*
 * Turns activity results into JavaScript callbacks on the page through WebViewUtil.executeJS,
 * choosing the callback by request code. Each branch acts only on RESULT_OK, and other result
 * codes or unknown request codes do nothing. Camera results start a CameraAsyncTask on the capture
 * path, and scanner results become a JSON object. Picked or recorded media paths are quoted with
 * toJsString before they go into the script.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.component.CameraAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MDMResultHandler {
    private static final String TAG = MDMResultHandler.class.getSimpleName();
    private Context mContext;

    public MDMResultHandler(Context mContext) {
        this.mContext = mContext;
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.OPEN_CAMERA_REQUEST_CODE: // camera capture
                if (Activity.RESULT_OK == resultCode) {
                    WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
                            + "Camera.cbHandleResult()");
                    // The page is told first, then the task handles the image saved at the fixed
                    // capture path.
                    CameraAsyncTask task = new CameraAsyncTask(mContext,
                            CameraCallback.CAMERA_CAPTURE_SAVE_PATH);
                    task.execute((Void[]) null);
                }
                break;
            case Constants.OPEN_SCANNER_REQUEST_CODE: // scanner
                if (Activity.RESULT_OK == resultCode) {
                    String scannerType = data.getStringExtra("type");
                    String scannerCode = data.getStringExtra("code");
                    String scannerResult = StringUtil.generateJSON(
                            new String[] {"type", "code"},
                            new String[] {scannerType, scannerCode});
                    try {
                        // URL decoding here only feeds the log line. A malformed code is caught,
                        // so the callback below still runs with the undecoded value.
                        LogUtil.d(TAG, "scannerType:" + scannerType + "\t scannerCode:"
                                + URLDecoder.decode(scannerCode, "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // scannerResult is spliced in as a raw JSON literal, not quoted, so the page
                    // receives an object.
                    WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Scanner.cbOpen("
                            + 0 + "," + 1 + "," + scannerResult + ")");
                }
                break;
            case Constants.OPEN_VIDEO_REQUEST_CODE: // video picked from file manager
                if (Activity.RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    String selectedVideoPath;
                    // Only content URIs are resolved; any other scheme ends without a callback.
                    if ("content".equals(uri.getScheme())) {
                        selectedVideoPath =  StringUtil.getAbsolutePathByUri(mContext,uri);
                        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Video.cbPick("+ 0 +"," + 0 + "," + toJsString(selectedVideoPath) + ")");
                    }
                }
                break;
            case Constants.OPEN_AUDIO_REQUEST_CODE: // audio picked from file manager
                if (Activity.RESULT_OK == resultCode) {
                    Uri uri = data.getData();
                    String selectedAudioPath;
                    // Same rule as the video pick: a URI whose scheme is not content gets no
                    // callback.
                    if ("content".equals(uri.getScheme())) {
                        selectedAudioPath =  StringUtil.getAbsolutePathByUri(mContext,uri);
                        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Audio.cbPick("+ 0 +"," + 0 + "," + toJsString(selectedAudioPath) + ")");
                    }
                }
                break;
            case Constants.VIDEO_RECORDING: // camera video record
                if (Activity.RESULT_OK == resultCode) {
                    VideoCallback callback = new VideoCallback(mContext);
                    // A null intent passes a null URI on. Whatever path comes back, even null, is
                    // quoted by toJsString.
                    String filePath = callback.getRealPathFromUri((data != null) ? data.getData() : null);
                    WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Video.cbRecord(" + toJsString(filePath) + ")");
                }
                break;
            default:
            		break;
        }
    }

    private static String toJsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
