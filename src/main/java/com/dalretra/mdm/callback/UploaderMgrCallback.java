/*
 * Tracks upload tasks by integer id for the web page. createUploader makes an UploadTask and
 * reports its creation back through JavaScript. uploadToast and uploadFile configure and start the
 * task, and closeUploader cancels it. A call for an id that was never created does nothing.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.upload.UploadTask;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class UploaderMgrCallback extends BaseCallback {

	/** 上传任务，<任务id,上传任务> */
	private Map<Integer, UploadTask> taskMap;

	public UploaderMgrCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		taskMap = new HashMap<Integer, UploadTask>();
	}

	public void createUploader(int id, String uuid) {
		// Without a network, no task is created and no callback reaches the page; creating with an
		// existing id replaces the stored task.
		if (NetUtils.isNetworkAvailable(context)) {
			UploadTask task = new UploadTask(context, id, uuid, currentWebView);
			taskMap.put(id, task);
			String jsStr = Constants.JS_OBJECT_PREFIX + "UploaderMgr.cbCreateUploader(" + id + ",2,0)";
			WebViewUtil.executeJS(jsStr, currentWebView);
		}
	}

	public void uploadToast(int id, String title, String message) {
		UploadTask task = taskMap.get(id);
		if (task != null) {
			task.setToastTitle(title);
			task.setToastMessage(message);
		}
	}

	public void closeUploader(String id) {
		// A non-numeric id string throws NumberFormatException.
		closeUploader(Integer.valueOf(id).intValue());
	}

	public void closeUploader(int id) {
		UploadTask task = taskMap.get(id);
		if (task != null) {
			task.cancel(true);
		}
	}

	public void uploadFile(int id, String url, String path, String params) {
		if (NetUtils.isNetworkAvailable(context)) {
			UploadTask task = taskMap.get(id);
			if (task != null) {
				// The path and URL must be set before execute starts the task.
				task.setUploadPath(path);
				task.setUploadUrl(url);
				task.execute();
			}
		}
	}
}
