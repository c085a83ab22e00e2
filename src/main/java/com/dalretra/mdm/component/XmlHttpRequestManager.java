/*
 * Holds HTTP requests in three static maps keyed by the request id, so every instance sees the
 * same requests. open creates a client with its timeout plus an empty parameter set, setPostData
 * fills parameters, send runs the request asynchronously through the given handler, and close
 * cancels the request and drops all three entries. Calls on an id that was never opened do
 * nothing.
 */
package com.dalretra.mdm.component;

import android.content.Context;

import com.dalretra.mdm.exception.MDMException;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.NetUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Http请求管理：open登记请求，send发送。请求在所有实例之间共享，
 * 因此uexWindow.openHttp打开的请求可由uexXmlHttpMgr.send发送。
 */
public class XmlHttpRequestManager {

	/**
	 * Keys are the decimal string of the int id, so id 5 is stored under "5" in all three maps.
	 */
	private static final Map<String, AsyncHttpClient> CLIENTS = new HashMap<String, AsyncHttpClient>();
	private static final Map<String, String[]> REQUESTS = new HashMap<String, String[]>();
	private static final Map<String, RequestParams> PARAMS = new HashMap<String, RequestParams>();

	private final Context context;
	/**
	 * Points at the same static map, so changes through this field reach every instance.
	 */
	public Map<String, AsyncHttpClient> clients = CLIENTS;

	public XmlHttpRequestManager(Context context) {
		this.context = context;
	}

	public void open(int id, String method, String url, int timeoutSec)
			throws MDMException {
		// Without a network nothing is stored, and the caller gets the feedback constant as the
		// exception message.
		if (!NetUtils.isNetworkAvailable(context)) {
			throw new MDMException(Constants.NETWORK_NOT_AVAILABLE);
		}
		String key = String.valueOf(id);
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is given in seconds and the client takes milliseconds: 30 becomes 30000.
		client.setTimeout(timeoutSec * 1000);
		synchronized (CLIENTS) {
			// Opening an id again replaces its client, method, url and parameters.
			CLIENTS.put(key, client);
			REQUESTS.put(key, new String[] { method, url });
			PARAMS.put(key, new RequestParams());
		}
	}

	public void setPostData(int id, int index, String key, String value) {
		RequestParams params = PARAMS.get(String.valueOf(id));
		if (params != null) {
			params.put(key, value);
		}
	}

	public void send(int id, AsyncHttpResponseHandler handler) {
		String key = String.valueOf(id);
		AsyncHttpClient client = CLIENTS.get(key);
		String[] request = REQUESTS.get(key);
		if (client == null || request == null) {
			return;
		}
		// The method is compared ignoring case. Every method other than POST, "put" included, is
		// sent as GET with the parameters.
		if ("POST".equalsIgnoreCase(request[0])) {
			client.post(context, request[1], PARAMS.get(key), handler);
		} else {
			client.get(context, request[1], PARAMS.get(key), handler);
		}
	}

	public void close(int id) {
		String key = String.valueOf(id);
		synchronized (CLIENTS) {
			AsyncHttpClient client = CLIENTS.remove(key);
			if (client != null) {
				// The true flag lets running requests be interrupted.
				client.cancelRequests(context, true);
			}
			REQUESTS.remove(key);
			PARAMS.remove(key);
		}
	}
}
