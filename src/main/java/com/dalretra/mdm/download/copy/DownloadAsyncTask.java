/*
 * Downloads one URL into a box directory on a background thread and reports its progress to the
 * current WebView through the JavaScript call DownloaderMgr.onStatus(op, length, percent, status).
 * If the file already exists and the server gives a length, the task resumes from the file's size
 * with an HTTP Range request and writes from that offset. doInBackground publishes percent values,
 * onProgressUpdate forwards only changed ones, and onPostExecute sends a final 100 percent with
 * status "1" unless the exception or cancel flag was set. cancelTask sets isCancel and disconnects
 * the shared connection, which ends the read loop. The task's result string is
 * "length,boxPath,op".
 */
package com.dalretra.mdm.download.copy;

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

/**
 * 下载文件 DownloadAsyncTask
 */
public class DownloadAsyncTask extends AsyncTask<String, String, String> {

	/**
	 * The last percent sent to JavaScript, used so that repeated values are not sent again.
	 */
	private int currentPercent = 0;
	/**
	 * isCancel is set from onCancelled and checked by the read loop and onPostExecute. isException
	 * only suppresses the success callback.
	 */
	private boolean isCancel = false;
	private boolean isException = false;
	private HttpURLConnection connection;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the URL, params[1] is the raw box path and params[3] is the op code passed
		// back in every JavaScript status call.
		String url = params[0];
		String boxPath = "";
		String op = params[3];

		if (TextUtils.isEmpty(url)) {
			isException = true;
			// An empty URL reports status "2" with zero length and percent, and returns "0,,op"
			// without touching the network.
			loadJs(op, 0 + "", 0 + "", "2");
			return 0 + "," + boxPath + "," + op;
		} else {
			String percent = "0";
			int lenghtOfFile = 0;
			int pos = 0;
			try {
				// The file name is everything after the last slash, so any query string stays part
				// of it.
				String fileName = url.substring(url.lastIndexOf("/") + 1);
				boxPath = StringUtil.handleBoxPath(params[1]);
				File savePathFile = new File(boxPath);
				if (!savePathFile.exists()) {
					savePathFile.mkdirs();
				}

				File file = new File(boxPath + fileName);
				// This first connection is only used to read the content length, which is -1 when
				// the server sends none.
				HttpURLConnection mHttpURLConnection = (HttpURLConnection) new URL(url).openConnection();
				mHttpURLConnection.setConnectTimeout(3000);
				lenghtOfFile = mHttpURLConnection.getContentLength();
				// without a length (-1) a partial file cannot be told from a whole one: fetch it all
				if (file.exists() && lenghtOfFile >= 0) {
					pos = (int) file.length();
					// A file that is already as long as the content counts as finished. Its size
					// is returned as the length, so onPostExecute reports 100.
					if (pos >= lenghtOfFile) {
						return pos + "," + boxPath + "," + op;
					}
				}

				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);

				// Resume example: a 4000-byte file and a 10000-byte resource give
				// "bytes=4000-10000", and writing starts at offset 4000.
				if (pos != 0 && lenghtOfFile != 0) {
					connection.setRequestProperty("Range", "bytes=" + pos + "-" + lenghtOfFile);
				}
				connection.connect();

				InputStream input = connection.getInputStream();
				RandomAccessFile raf = new RandomAccessFile(boxPath + fileName, "rw");
				// Moves the file pointer past the bytes already on disk, so new data follows them
				// instead of overwriting from the start.
				raf.skipBytes(pos);
				byte[] buf = new byte[3072];
				int len;
				long total = 0L;
				// The loop stops at end of stream or once isCancel is seen. A disconnect from
				// cancelTask can also make read throw; the catch then sends no error because
				// isCancel is set.
				while ((len = input.read(buf)) != -1 && !isCancel) {
					total += len;
					long fileTotalLength = pos + total;
					// Percent counts resumed bytes too. With pos 4000, total 1000 and length
					// 10000, the result is 5000*100/10000 = 50. The long arithmetic keeps the
					// product from overflowing, and an unknown length gives "0".
					percent = lenghtOfFile > 0 ? (int) (fileTotalLength * 100 / lenghtOfFile) + "" : "0";

					publishProgress(percent, lenghtOfFile + "", op);
					raf.write(buf, 0, len);
				}

				if (raf != null && input != null) {
					raf.close();
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("jackey_log", "Exception - onCancelled()");
				if (!isCancel) {
					Log.d("jackey_log", "Exception - 提示");
					// Failures report status "2" with the last percent computed before the
					// exception.
					loadJs(op, lenghtOfFile + "", percent, "2");
				}
				isException = true;
			}

			return lenghtOfFile + "," + StringUtil.handleBoxPath(params[1]) + "," + op;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Only a change in the integer percent triggers a JavaScript call. Many reads within the
		// same percent produce a single update.
		if (currentPercent != Integer.valueOf(values[0])) {
			loadJs(values[2], values[1], values[0], "0");
		}

		currentPercent = Integer.valueOf(values[0]);

	}

	@Override
	protected void onPostExecute(String result) {
		if (!isException && !isCancel) {
			Log.d("jackey_log", "download is ok");
			// op is taken after the last comma and length before the first comma, so commas inside
			// boxPath do not affect either value.
			String op = result.substring(result.lastIndexOf(",") + 1);
			String length = result.substring(0, result.indexOf(","));

			loadJs(op, length, "100", "1");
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
	 * Calls onCancelled directly rather than AsyncTask.cancel. doInBackground keeps running until
	 * the loop sees the flag or the read fails.
	 */
	public void cancelTask() {
		onCancelled();
	}

	private void loadJs(String op, String length, String percent, String status) {
		// The arguments are concatenated into the script unquoted, so op, length and percent must
		// already be valid JavaScript literals.
		String uexJs = Constants.JS_OBJECT_PREFIX + "DownloaderMgr.onStatus(" + op + "," + length + "," + percent + "," + status + ")";
		WebViewUtil.executeJS(uexJs, TmbWindow.getCurrentWebView());
	}

	/**
	 * Sends status "-1" with percent "0" for the given op code and size.
	 */
	public void showWait(int opCode, int size, String url) {
		loadJs(String.valueOf(opCode), String.valueOf(size), "0", "-1");
	}
}
