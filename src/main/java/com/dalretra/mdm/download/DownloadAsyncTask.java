/*
 * Downloads one file in the background, resuming from bytes already on disk, and reports each
 * stage to the current page through DownloaderMgr.onStatus(orderCode, size, percent, status).
 * params[0] is the URL, params[1] the save directory and params[3] the order code. Progress is
 * reported only when the whole percent changes. The result string "size,path,orderCode" is parsed
 * in onPostExecute to send the completion status.
 */
package com.dalretra.mdm.download;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<String, String, String> {
	private HttpURLConnection connection;
	private int currentPercent = 0;
	private boolean isCancel = false;
	/**
	 * Set on an empty URL or a caught exception, so onPostExecute sends no completion status.
	 */
	private boolean isException = false;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String downloadUrl = params[0];
		String saveFilePath = "";
		String result = null;
		int lenghtOfFile = 0;
		String percent = "0";

		if (TextUtils.isEmpty(downloadUrl)) {
			isException = true;
			// An empty URL sends status "2" at once, with zero size and percent.
			loadJs(params[3], "0", "0", "2");
			result = "0," + saveFilePath + "," + params[3];
		} else {
			try {
				int position = 0;
				long count = 0;
				String fileName = downloadUrl.substring(downloadUrl
						.lastIndexOf("/") + 1);
				
				/**
				 * Check the file is exist or not and check the file size is correct or not.
				 * It also supports to download the source whose file size is zero.
				 */
				saveFilePath = StringUtil.handleBoxPath(params[1]);
				File fileSaveDir = new File(saveFilePath);
				if (!fileSaveDir.exists()) {
					fileSaveDir.mkdirs();
				}
				File mFile = new File(saveFilePath, fileName);
				HttpURLConnection mHttpURLConnection = (HttpURLConnection) new URL(
						downloadUrl).openConnection();
				mHttpURLConnection.setConnectTimeout(3 * 1000);
				// This first connection is used only to read Content-Length; the copy uses a
				// second one.
				lenghtOfFile = mHttpURLConnection.getContentLength();
				// without a length (-1) a partial file cannot be told from a whole one: fetch it all
				if (mFile.exists() && lenghtOfFile >= 0) {
					position = (int) mFile.length();
					// A file at least as long as the reported length counts as complete. The task
					// returns its on-disk size early, and onPostExecute then sends status "1". For
					// example, 5000 bytes on disk against a length of 5000 returns
					// "5000,dir,code".
					if (position == lenghtOfFile && lenghtOfFile == 0) {
						// 文件早已经完全下载完成了,直接显示下载完成的图标即可
						result = position + "," + saveFilePath + "," + params[3];
						return result;
					} else if (position >= lenghtOfFile) {
						// 文件早已经完全下载完成了,直接显示下载完成的图标即可
						result = position + "," + saveFilePath + "," + params[3];
						return result;
					}
				}
				connection = (HttpURLConnection) new URL(downloadUrl)
						.openConnection();
				connection.setConnectTimeout(5000);

				// A partial file requests only the remaining range, and skipBytes moves the write
				// position past the bytes already saved.
				if (position != 0 && lenghtOfFile != 0) {
					connection.setRequestProperty("Range", "bytes=" + position
							+ "-" + lenghtOfFile);
				}
				connection.connect();
				InputStream input = connection.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(new File(saveFilePath,
						fileName), "rw");
				raf.skipBytes(position);
				byte[] data = new byte[3 * 1024];
				int len = -1;
				while ((len = input.read(data)) != -1 && !isCancel) {
					count += len;
					// Counts saved plus newly read bytes, with a long multiply so large files
					// cannot overflow. For example, position 1000, count 500 and length 3000 give
					// 1500 * 100 / 3000 = 50.
					percent = lenghtOfFile > 0 ? ((int) ((position + count) * 100L / lenghtOfFile))
							+ "" : "0";
					publishProgress(percent, lenghtOfFile + "", params[3]);
					raf.write(data, 0, len);
				}
				if (raf != null && input != null) {
					raf.close();
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("download_log", "Exception - onCancelled()");
				// Status "2" is sent only when the task was not cancelled, so a cancel that ends
				// the read with an exception reports nothing.
				if (!isCancel) {
					Log.d("download_log", "Exception - 提示");
					// 当有网络错误时就直接跳转到异常下载的界面
					loadJs(params[3], "" + lenghtOfFile, percent, "2");
				}
				isException = true;
			}
			result = lenghtOfFile + "," + StringUtil.handleBoxPath(params[1])
					+ "," + params[3];
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// values 0 is percent of downloading ;
		// values 1 is app total sizes of downloading;
		// values 2 is the orderCode;
		if (currentPercent != Integer.valueOf(values[0])) {
			loadJs(values[2], values[1], values[0], "0");
		}
		currentPercent = Integer.valueOf(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// result 0 is app total sizes of downloading;
		// result 1 is downloaded saved path;
		// result 2 is the orderCode;
		if (!isException && !isCancel) {
			Log.d("download_log", "download is ok");
			// orderCode is cut at the last comma and fileSize at the first, so commas inside the
			// path do not break parsing.
			String orderCode = result.substring(result.lastIndexOf(",") + 1);
			String fileSize = result.substring(0, result.indexOf(","));
			loadJs(orderCode, fileSize, "100", "1");
		}
	}

	@Override
	protected void onCancelled() {
		isCancel = true;
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Calls onCancelled directly rather than AsyncTask.cancel, so onPostExecute still runs, where
	 * isCancel suppresses the completion status.
	 */
	public void cancelTask() {
		onCancelled();
	}

	/**
	 * Arguments are joined unquoted, so each must already be a valid JavaScript expression such as
	 * a number.
	 */
	private void loadJs(String orderCode, String fileSize, String percent,
			String status) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.JS_OBJECT_PREFIX);
		sb.append("DownloaderMgr.");
		sb.append("onStatus(");
		sb.append(orderCode);
		sb.append(",");
		sb.append(fileSize);
		sb.append(",");
		sb.append(percent);
		sb.append(",");
		sb.append(status);
		sb.append(")");
		WebViewUtil.executeJS(sb.toString(), TmbWindow.getCurrentWebView());
	}

	public void showWait(int orderCode, int size, String key) {
		loadJs(String.valueOf(orderCode), String.valueOf(size), "0", "-1");
	}

}
