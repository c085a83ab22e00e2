/*
 * Connects WebViews to the native side: registers each JS callback object under a prefixed name,
 * enables JavaScript with a given client, and runs script strings through loadUrl on the main
 * thread. executeJS falls back to TmbWindow's current WebView when none is given, and does nothing
 * when there is none either.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.callback.AlarmCallback;
import com.dalretra.mdm.callback.AudioCallback;
import com.dalretra.mdm.callback.BaiduMapCallback;
import com.dalretra.mdm.callback.DeviceCallback;
import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.MonitorCallback;
import com.dalretra.mdm.callback.NetCallback;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.callback.ShakeCallback;
import com.dalretra.mdm.callback.SvgCallback;
import com.dalretra.mdm.callback.UPPayCallback;
import com.dalretra.mdm.callback.UmengShareCallback;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.callback.WeChatCallback;
import com.dalretra.mdm.callback.WechatInvocationHandler;
import com.dalretra.mdm.callback.WechatPayCallback;
import com.dalretra.mdm.callback.WeiboCallback;
import com.dalretra.mdm.callback.WidgetCallback;
import com.dalretra.mdm.callback.WidgetOneCallback;
import com.dalretra.mdm.callback.WindowCallback;
import com.dalretra.mdm.callback.XmlHttpMgrCallback;
import com.dalretra.mdm.component.TmbWindow;

/**
 * WebView工具：注册JS对象、设置属性、执行JS
 */
public final class WebViewUtil {

	private WebViewUtil() {
	}

	/**
	 * 为WebView注册全部JS回调对象，名称为 js_object_prefix + 对象名
	 */
	public static void addJavascriptInterface(WebView wv, Context ctx) {
		add(wv, new WindowCallback(ctx, wv), "Window");
		add(wv, new WidgetCallback(ctx, wv), "Widget");
		add(wv, new WidgetOneCallback(ctx, wv), "WidgetOne");
		add(wv, new DeviceCallback(ctx, wv), "Device");
		add(wv, new NetCallback(ctx, wv), "Net");
		add(wv, new XmlHttpMgrCallback(ctx, wv), "XmlHttpMgr");
		add(wv, new FileMgrCallback(ctx, wv), "FileMgr");
		add(wv, new DownloaderMgrCallback(ctx, wv), "DownloaderMgr");
		add(wv, new UploaderMgrCallback(ctx, wv), "UploaderMgr");
		add(wv, new AudioCallback(ctx, wv), "Audio");
		add(wv, new ShakeCallback(ctx, wv), "Shake");
		add(wv, new AlarmCallback(ctx, wv), "Alarm");
		// PlayerCallback is the only object built without the WebView.
		add(wv, new PlayerCallback(ctx), "Player");
		add(wv, new VideoCallback(ctx, wv), "Video");
		add(wv, new MonitorCallback(ctx, wv), "Monitor");
		add(wv, new SvgCallback(ctx, wv), "SVGKit");
		add(wv, new WeiboCallback(ctx, wv), "Weibo");
		// The page reaches Wechat through the proxy from WechatInvocationHandler, which wraps the
		// WeChatCallback, so calls go through that handler rather than straight to the callback.
		add(wv, new WechatInvocationHandler(
				new WeChatCallback(ctx, wv), wv).getProxy(), "Wechat");
		add(wv, new UmengShareCallback(ctx, wv), "UmengShare");
		add(wv, new WechatPayCallback(ctx, wv), "WxPay");
		add(wv, new UPPayCallback(ctx, wv), "Pay");
		add(wv, new BaiduMapCallback(ctx, wv), "BaiduMap");
	}

	private static void add(WebView wv, Object callback, String name) {
		// The page sees each object under OBJECT_PREFIX followed by the name given above.
		wv.addJavascriptInterface(callback, Constants.OBJECT_PREFIX + name);
	}

	public static void propertySetting(WebView wv, WebViewClient client) {
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(client);
	}

	/**
	 * 在WebView中执行JS；wv为null时使用当前窗口的WebView
	 */
	public static void executeJS(final String js, WebView wv) {
		// The fallback to the current window is resolved now, at call time, not when the posted
		// runnable later runs.
		final WebView target = wv != null ? wv : TmbWindow.getCurrentWebView();
		if (target == null) {
			return;
		}
		// WebView methods must be called on the main thread, hence the hop. loadUrl then runs js,
		// so js must be a form loadUrl executes as script, such as a javascript: URL.
		ActivityUtil.runOnUIThread(target.getContext(), new Runnable() {
			@Override
			public void run() {
				target.loadUrl(js);
			}
		});
	}

	public static void executeJS(String js) {
		// Same as passing null as wv to the two-argument form.
		executeJS(js, TmbWindow.getCurrentWebView());
	}
}
