/*
 * Uploads one local file as a multipart HTTP POST on a background thread, showing a horizontal
 * progress dialog and reporting to JavaScript in a WebView through UploaderMgr.onStatus. Callers
 * construct it with the URL and opCode, then set path, inputName, title and message before
 * execute, since onPreExecute and doInBackground read them. Percentages computed in the entity's
 * transfer callback feed both the dialog and currentPercent, which onPostExecute reuses when the
 * upload fails. The last onStatus argument is 0 for progress, 1 for success with the response
 * body, and 2 for failure.
 */
package com.dalretra.mdm.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, HttpResponse> {

	public static final String TAG = "tmbUploader";

	private String inputName;
	private String path;
	private String url;
	/**
	 * Byte length of the whole multipart body, used as the denominator for every progress
	 * percentage.
	 */
	private long totalSize;
	private Context context;
	private ProgressDialog pd;
	private String uploadTitle;
	private String uploadMessage;
	private int opCode;
	private WebView currentWebView;
	/**
	 * Last percentage from the transfer callback; the failure report sends it so the page sees how
	 * far the upload got.
	 */
	private int currentPercent;

	public HttpMultipartPost(Context context, int opCode, String url, WebView webView) {
		super();
		this.context = context;
		this.opCode = opCode;
		this.url = url;
		this.currentWebView = webView;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUploadTitle(String uploadTitle) {
		this.uploadTitle = uploadTitle;
	}

	public void setUploadMessage(String uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.d(TAG, "开始上传文件:" + path);
		LogUtil.d(TAG, "上传地址:" + url);
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(uploadMessage);
		pd.setTitle(uploadTitle);
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected HttpResponse doInBackground(HttpResponse... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		HttpResponse response = null;

		try {
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// Bytes written over totalSize, times 100 and truncated: 512 of 2048
							// bytes gives 25. publishProgress passes the value to onProgressUpdate
							// on the UI thread.
							publishProgress((int) ((num / (float) totalSize) * 100));
							currentPercent = (int) ((num / (float) totalSize) * 100);
						}
					});
			// The stored path goes through StringUtil.handleBoxPath before the file is opened, and
			// the size lookups below apply the same conversion.
			String realPath = StringUtil.handleBoxPath(path);
			File file = new File(realPath);
			
			// A missing file throws into the catch below, leaving response null, so onPostExecute
			// reports failure with status 2.
			if (!file.exists()) {
				throw new RuntimeException("upload file dose not exsit");
			}
			ContentBody fileBody = new FileBody(file);
			multipartContent.addPart(inputName, fileBody);

			// Measured after the file part is added, so the total covers the complete body.
			totalSize = multipartContent.getContentLength();
			// Send it
			httpPost.setEntity(multipartContent);
			response = httpClient.execute(httpPost, httpContext);
			// read the answer now: the connection is shut down below, before onPostExecute
			response.setEntity(new BufferedHttpEntity(response.getEntity()));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// Null whenever any step above threw, such as a missing file or a network error.
		return response;
	}

	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
		String str = "" + progress[0];
		LogUtil.d(TAG, "上传进度：" + str + "%");
		// The size sent to the page is the file's length on disk, or 0 if it no longer exists, not
		// the number of bytes sent so far.
		File f = new File(StringUtil.handleBoxPath(path));
		long size = 0;
		if (f.exists()) {
			size = f.length();
		}
		String jsString = Constants.JS_OBJECT_PREFIX + "UploaderMgr.onStatus('" + opCode + "', '"
				+ size + "', '" + str + "',\"\", " + 0 + ")";
		WebViewUtil.executeJS(jsString, currentWebView);
	}

	@Override
	protected void onCancelled() {
		pd.dismiss();
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		pd.dismiss();
		File f = new File(StringUtil.handleBoxPath(path));
		long size = 0;
		if (f.exists()) {
			size = f.length();
		}
		String jsString = "";
		// A missing response or any status other than 200 counts as failure and reports the last
		// known percentage. Only a 200 response has its body read.
		if (response == null || response.getStatusLine().getStatusCode() != 200) {
			jsString = Constants.JS_OBJECT_PREFIX + "UploaderMgr.onStatus('" + opCode + "', '"
					+ size + "', '" + currentPercent + "',\"\", " + 2 + ")";
		} else {
			try {
				String resultString = EntityUtils.toString(response.getEntity());
				// escape the server response so it stays inside the single-quoted JS string
				String escapedResult = String.valueOf(resultString).replace("\\", "\\\\")
						.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
				// Success always reports 100 percent, whatever the last progress value was, with
				// the escaped body as the fourth argument.
				jsString = Constants.JS_OBJECT_PREFIX + "UploaderMgr.onStatus('" + opCode + "', '"
						+ size + "', '" + 100 + "','" + escapedResult + "', " + 1 + ")";
			} catch (Exception e) {
				// If the body can't be read, the upload is reported as failed even though the
				// server answered 200.
				e.printStackTrace();
				jsString = Constants.JS_OBJECT_PREFIX + "UploaderMgr.onStatus('" + opCode + "', '"
						+ size + "', '" + currentPercent + "',\"\", " + 2 + ")";
			}
		}
		if (!TextUtils.isEmpty(jsString)) {
			WebViewUtil.executeJS(jsString, currentWebView);
		}
	}
}
