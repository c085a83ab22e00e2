/*
 * Base for objects that pages call from JavaScript: it keeps the activity context and, optionally,
 * the WebView it is bound to.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

/**
 * JS回调对象的基类：持有Activity和所绑定的WebView
 */
public class BaseCallback {

	protected Context context;
	protected WebView currentWebView;

	public BaseCallback(Context context) {
		this.context = context;
	}

	public BaseCallback(Context context, WebView currentWebView) {
		this.context = context;
		this.currentWebView = currentWebView;
	}

	/**
	 * Does nothing at this level.
	 */
	public void getInfo(String param) {
	}
}
