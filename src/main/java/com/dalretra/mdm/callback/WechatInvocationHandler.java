/*
 * Wraps a WeChat JS bridge object in a dynamic proxy that checks for the WeChat app before every
 * call. When the app is missing, the call is skipped, status 1 is reported through Wechat.cbSend,
 * and null is returned. Otherwise the call is forwarded to the target.
 */
package com.dalretra.mdm.callback;

import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 微信JS对象的调用代理，如果手机未安装微信，就回调JS通知未安装
 */
public class WechatInvocationHandler implements InvocationHandler {

	private Object target;
	private WebView currentWebView;

	public WechatInvocationHandler(Object target, WebView currentWebView) {
		this.target = target;
		this.currentWebView = currentWebView;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object ret = null;
		if (!DeviceUtil.appHasInstalled(WeChatCallback.MM_PACKAGENAME)) {
			String jsStr = Constants.JS_OBJECT_PREFIX + "Wechat.cbSend(0, 2, 1)";
			WebViewUtil.executeJS(jsStr, currentWebView);
		} else {
			ret = method.invoke(target, args);
		}
		return ret;
	}

	public Object getProxy() {
		// The proxy implements the interfaces of the target's class, so callers must cast it to
		// one of them, such as WeChatI, and not to the class.
		return Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), target.getClass().getInterfaces(), this);
	}
}
