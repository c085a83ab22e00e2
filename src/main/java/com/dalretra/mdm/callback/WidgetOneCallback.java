/*
 * Answers the page's requests about the shell itself: widget info from the bundled config.xml, the
 * platform, and push messages. Push messages are JSON strings kept in the private pushContent
 * preferences, one key per message id. Results return as JavaScript callbacks in the current
 * WebView.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WidgetOneCallback extends BaseCallback {

	private static final String TAG = WidgetOneCallback.class.getSimpleName();

	private SharedPreferences sharedPrefs;
	public WidgetOneCallback(Context context, WebView webView) {
		super(context, webView);
		sharedPrefs = context.getSharedPreferences("pushContent",
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取当前Widget信息
	 */
	public void getCurrentWidgetInfo() {
		String configContent = "";
		try {
			InputStream in = context.getResources().getAssets()
					.open("www/config.xml");
			// The whole asset is read into one buffer sized from available(); if opening or
			// reading fails, the empty configContent is passed on instead.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			configContent = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		FileUtils.getWidgetInfo(configContent, currentWebView);
	}

	/**
	 * 获取系统平台、版本号
	 */
	public void getPlatform() {
		int platform = -1;
		if (Build.VERSION.RELEASE != null) {
			// Reports 1 whenever the release string is present and -1 otherwise; no version number
			// is sent.
			platform = 1;
		}
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbGetPlatform(0, 0, " + platform + ")",
				currentWebView);
	}

	/**
	 * ebWidget删除推送消息索引
	 */
	public void deletePushMsg(String msgId) {
		// Always reports 0, 0, 0, whether or not msgId was stored.
		sharedPrefs.edit().remove(msgId).commit();
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbDeletePushMsg(0, 0, 0)", currentWebView);
	}

	/**
	 * 获取推送消息
	 */
	public void getPushMsg() {
		Map<String, ?> map = sharedPrefs.getAll();
		String msgs = "";
		// An empty store sends map.toString(), which for an empty map is {} rather than an empty
		// array.
		if (map.keySet().size() < 1) {
			msgs = map.toString();
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for (String key : map.keySet()) {
				// Every value must be a String because it is cast before the key check; the
				// device_id and uu_id entries are left out.
				String json = (String) map.get(key);
				if (null != key && !key.equals("device_id") && !key.equals("uu_id")) {
					sb.append(json);
					sb.append(",");
				}
			}
			// Drops the trailing comma, so messages a and b give [a,b]; if only skipped keys
			// exist, the result is [].
			if (sb.charAt(sb.length() - 1) == ',') {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append("]");
			msgs = sb.toString();
		}
		LogUtil.d("WidgetOne.cbGetPushMsg", "get pushMsg=" + msgs);
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbGetPushMsg(0, 0, '" + StringUtil.checkJsonStr(msgs) + "')",
				currentWebView);
		// Resets the static MDMActivity.hasPushMsg flag once the messages are sent.
		MDMActivity.hasPushMsg = false;
	}

	/**
	 * 退出
	 */
	public void exit() {
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Window.close(-1)",
				currentWebView);
	}
}
