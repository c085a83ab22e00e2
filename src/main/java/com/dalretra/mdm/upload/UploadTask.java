/*
 * Holds the settings of one upload until execute() passes them to a new HttpMultipartPost and
 * starts it. The setters must be called before execute(), because later changes are not passed on.
 * cancel() returns false until execute() has created a post.
 */
package com.dalretra.mdm.upload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * One upload of uexUploaderMgr: keeps the settings until execute() starts an HttpMultipartPost.
 */
public class UploadTask {

	private final Context context;
	private final int id;
	private final String uuid;
	private final WebView webView;
	private String toastTitle;
	private String toastMessage;
	private String uploadPath;
	private String uploadUrl;
	private HttpMultipartPost post;

	public UploadTask(Context context, int id, String uuid, WebView webView) {
		this.context = context;
		this.id = id;
		this.uuid = uuid;
		this.webView = webView;
	}

	public void setToastTitle(String toastTitle) {
		this.toastTitle = toastTitle;
	}

	public void setToastMessage(String toastMessage) {
		this.toastMessage = toastMessage;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void execute() {
		// Each call builds a fresh post, so calling execute() twice starts a second upload and
		// cancel() then reaches only the latest one.
		post = new HttpMultipartPost(context, id, uploadUrl, webView);
		post.setPath(uploadPath);
		post.setUploadTitle(toastTitle);
		post.setUploadMessage(toastMessage);
		// the form field of the file: the uploader's uuid, or "file"
		post.setInputName(TextUtils.isEmpty(uuid) ? "file" : uuid);
		post.execute();
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return post != null && post.cancel(mayInterruptIfRunning);
	}
}
