/*
 * Lets the page make HTTP requests that are identified by integer ids. The calls go to an
 * XmlHttpRequestManager: open, then setPostData and send, and close. Results go back to the page
 * through loadJS, which runs XmlHttpMgr.onData(id, mode, data) in the WebView. Mode 1 carries a
 * successful body and mode -1 an error. A failed open reports "404". The manager lives in a static
 * field that every new instance replaces, so all instances use the most recently created one.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.component.XmlHttpRequestManager;
import com.dalretra.mdm.exception.MDMException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.Set;

/**
 * 网络请求回调类（Native2JS）
 * 说明：该类发送网络请求，并把请求结果回调给js
 */
public class XmlHttpMgrCallback extends BaseCallback{
    private static final String TAG = "XmlHttpMgrCallback";
    /**
     * Static and overwritten by each constructor call, so cancelAllRequest and close act on
     * whichever manager was created last.
     */
    private static XmlHttpRequestManager xmlHttpMgr = null;
    
	public XmlHttpMgrCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		xmlHttpMgr = new XmlHttpRequestManager(context);
	}
	
	/**
     * 初次打开一个Http连接,指定请求地址和方法。
	 * 
	 * @param requestId:请求ID/连接ID标识
	 * @param method:请求方法(GET/POST)
	 * @param url:请求地址
	 */
    public void open(int requestId, final String method, final String url,
			int timeout) {
        LogUtil.d(TAG,"open method was invoked ,request ID:"+ requestId + "  URL address:" + url);
        try {
            // Only MDMException is turned into a -1/"404" callback; other exceptions propagate to
            // the caller.
            xmlHttpMgr.open(requestId, method, url, timeout);
        } catch (MDMException e) {
            LogUtil.e(TAG, "network occurs errors," + e.getMessage());
            //绑定JS数据
            loadJS(requestId, -1, "404");
        }
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequest() {
        // For each client in the manager's map, loopj's cancelRequests(context, true) cancels that
        // client's requests tied to this context and interrupts any that are running.
        Set<String> ids = xmlHttpMgr.clients.keySet();
        for (String id : ids) {
            AsyncHttpClient client = xmlHttpMgr.clients.get(id);
            if (null != client) {
            	//取消上下文关联的全部请求
                client.cancelRequests(context, true);
            }
        }
    }

    /**
	 * 关闭并取消已有的连接,和open相对应.
	 * 
	 * @param requestId:请求ID/连接ID标识
	 */
	public void close(int requestId) {
        xmlHttpMgr.close(requestId);
	}

    /**
     * 发送POST/GET请求，Native获得服务器的回调，把回调结果告诉js
     * @param requestId:请求ID/连接ID标识
     */
	public void send(final int requestId) {
		LogUtil.d(TAG, "send method was invoked,request ID:"+ requestId);
        xmlHttpMgr.send(requestId, new AsyncHttpResponseHandler() {
			//请求返回成功
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
    			LogUtil.d(TAG, "request ID:"+ requestId+" return Data:" + data);
				// On success the page is notified only when checkJsonStr yields non-empty text; an
				// empty result means onData is never called for this id.
				String returnData = StringUtil.checkJsonStr(data);
    			if(!TextUtils.isEmpty(returnData)){
    				loadJS(requestId, 1, returnData);
    			}
			}

            @Override
            public void onFailure(Throwable error, String data){
                super.onFailure(error, data);
                LogUtil.e(TAG, "request ID:" + requestId + " occurs errors:" + data);
				// Failures always call back with -1, even when the checked data is empty.
				loadJS(requestId, -1, StringUtil.checkJsonStr(data));
            }
		});

    }

	/**
     * 设置POST请求参数
     * @param requestId:请求ID/连接ID标识
     * @param index:请求参数序号
     * @param post_key:参数名
     * @param post_value:参数值
     */
    public void setPostData(int requestId, int index, String post_key, String post_value) {
        xmlHttpMgr.setPostData(requestId, index, post_key, post_value);
	}

    /**
     * 绑定JS数据
     * @param requestId:请求ID/连接ID标识
     * @param callMode:请求的调用方式，1表示成功,-1表示失败
     * @param backData:请求返回的数据或错误信息
     */
    final void loadJS(int requestId, int callMode, String backData) {
        // The data is wrapped in single quotes; for example id 3, mode 1 and data {"a":1} produce
        // the prefix followed by XmlHttpMgr.onData(3,1,'{"a":1}').
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "XmlHttpMgr.onData("
                + requestId + "," + callMode + ",'" + backData + "')",
                currentWebView);
    }
}
