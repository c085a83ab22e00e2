/*
 * Answers page queries about connectivity by reading NetUtils and calling back into the WebView
 * this instance was built with.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.WebViewUtil;

public class NetCallback extends BaseCallback {

	public NetCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
	}

	public void isNetworkAvailable() {
		boolean isNetworkAvailable = NetUtils.isNetworkAvailable(context);

		// The boolean is inserted as the text 'true' or 'false' in quotes, so the page receives a
		// string.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Net.cbNetAvailable(0,1,'" + isNetworkAvailable + "')", currentWebView);
	}

	public void getNetState() {
		String netState = NetUtils.getNetState(context);
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Net.cbNetState(0,1,'" + netState + "')", currentWebView);
	}
}
