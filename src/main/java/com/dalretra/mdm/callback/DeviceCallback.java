/*
 * Answers device queries from the web page and drives the vibrator. getInfo maps a numeric flag to
 * a one-key JSON string built from DeviceUtil, Build, Constants or the static weipxsid. It then
 * returns that string to the page through Device.cbGetInfo(0,1,'...'). The vibrate and
 * cancelVibrate methods pass straight to the system Vibrator obtained in the constructor.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

/**
 * 获取设备相关信息，实现提示功能切入点
 *
 */
public class DeviceCallback extends BaseCallback {
    private static final String TAG = "DeviceCallBack";

    private Vibrator mVibrator;

    public DeviceCallback(Context context, WebView webView) {
        super(context, webView);
    	mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    /**
     * Read by getInfo for flag 23; it holds the empty string unless something assigns it.
     */
    public static String weipxsid = "";

    /**
     * 获取设备系统信息
     *
     * @param flag
     */
    public void getInfo(final String flag) {
        String retStr = "";
        DeviceUtil deviceUtil = new DeviceUtil(context);
        // flag must be a decimal integer string; anything else makes parseInt throw before any
        // callback runs.
        int inFlag = Integer.parseInt(flag);
        switch (inFlag) {
            case 15:
                retStr = "{\"version\" : \"" + deviceUtil.getAppVersion() + "\"}";
                break;
            case 10: // 设备IMEI，目前使用DEVICETOKEN代替
                // Joins token, c_id, brand and model as key:value pairs separated by semicolons,
                // for example deviceToken:T;c_id:C;brand:B;model:M, and then wraps the whole
                // string as the imei value.
                retStr = ("deviceToken:" + DeviceUtil.getDeviceToken() + ";"
                        + "c_id:" + Constants.C_ID + ";"
                        + "brand:" + StringUtil.remove(DeviceUtil.getVersion()[5],' ') + ";"
                        + "model:" + StringUtil.remove(DeviceUtil.getVersion()[2],' ') + "").trim();
                retStr = "{\"imei\": \""+retStr+"\"}";
                break;
            case 1:
                retStr = "{\"os\": \"Android" + DeviceUtil.getVersion()[1] + "\"}";
                break;
            case 11:
                retStr = "{\"deviceToken\": \"" + DeviceUtil.getDeviceToken() + "\"}";
                break;
            case 22:
            	retStr = "{\"model\": \"" + DeviceUtil.getVersion()[2] + "\"}";
            	break;
            case 2:
            	retStr = "{\"manufacturer\": \"" + Build.MANUFACTURER + "\"}";
            	break;
            case 21:
            	retStr = "{\"brand\": \"" + DeviceUtil.getVersion()[5] + "\"}";
            	break;
            case 23:
            	retStr = "{\"sid\": \"" + weipxsid + "\"}";
            	break;
            case 20:
            	retStr = "{\"c_id\" : \"" + Constants.C_ID + "\"}";
            	break;
            case 19:
            	retStr = "{\"versionName\" : \"" + deviceUtil.getAppVersionName() + "\"}";
            	break;
            case 18:
            	retStr = "{\"simSerialNum\" : \"" + deviceUtil.getSimSerialNum() + "\"}";
            	break;
            case 17:
            	retStr = "{\"height\" : \"" + deviceUtil.getDeviceHeight() + "\"}";
            	break;
            case 16:
            	retStr = "{\"width\" : \"" + deviceUtil.getDeviceWidth() + "\"}";
            // Flag 16 falls into default, which only breaks; any flag not listed leaves retStr
            // empty, and the page receives ''.
            default:
                break;
        }

        LogUtil.d(TAG, "Return Device Info :" + retStr);
        // retStr sits inside single quotes in the script, which is why the JSON strings above use
        // only double quotes.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Device.cbGetInfo(0,1,'" + retStr + "')", currentWebView);
    }
    /**
     * 震动一段时间
     * @param milliseconds
     */
    public void vibrate(long milliseconds) {
    	// The duration is in milliseconds.
    	mVibrator.vibrate(milliseconds);
    }
    /**
     * 取消震动
     */
    public void cancelVibrate() {
    	mVibrator.cancel();
    }
}
