/*
 * Lets the web page record, pick and play videos through system activities. startRecord and pick
 * launch activities for a result, with the request codes VIDEO_RECORDING and
 * OPEN_VIDEO_REQUEST_CODE, and those results arrive in the hosting Activity. getRealPathFromUri
 * turns a returned content URI into a file path, and play opens a path or URL in a video viewer.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;

public class VideoCallback extends BaseCallback {

	private static final String TAG = "TmbVideo";

	public VideoCallback(Context ctx) {
		super(ctx);
	}

	public VideoCallback(Context ctx, WebView webView) {
		super(ctx, webView);
	}
	
	public void startRecord(){
		LogUtil.i(TAG, "开始录制视频...");
		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
		((Activity) context).startActivityForResult(intent, Constants.VIDEO_RECORDING);
	}
	
	public void play(String videoPath){
		if(TextUtils.isEmpty(videoPath)){
			LogUtil.e(TAG, "播放地址为空！");
			return;
		}
		
		if (videoPath.startsWith("/")) {
			videoPath = "file://" + videoPath;
		}
		LogUtil.d(TAG, "播放地址 : " + videoPath);
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		// The MIME type is always video/mp4, whatever the file holds.
		newIntent.setDataAndType(Uri.parse(videoPath), "video/mp4");
		context.startActivity(newIntent);
	}
	
	/**
	 * Uri --> Path
	 */
	public String getRealPathFromUri(Uri contentUri){  
		String path = null;
        if (contentUri != null) {  
            String[] proj = { MediaStore.Images.Media.DATA };  
            // Reads the DATA column of the first row; the result is null for a null URI, a null
            // cursor or an empty result.
            Cursor cursor = ((Activity) context).managedQuery(contentUri, proj, null, null, null);    
            if (cursor != null) {
                int columnIndex = cursor  
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
                if (cursor.moveToFirst())
                    path = cursor.getString(columnIndex);  
            }
        }
        return path;
    }
	
	public void pick(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);    
		intent.setType("video/*");
		Intent wrapperIntent = Intent.createChooser(intent, null);  
		((Activity) context).startActivityForResult(wrapperIntent, Constants.OPEN_VIDEO_REQUEST_CODE);  
	}

}
