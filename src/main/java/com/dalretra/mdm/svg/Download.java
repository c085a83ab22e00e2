/*
 * Downloads a URL in the background into a file in the SD card cache directory, named by the MD5
 * of the URL. A partial file is resumed with a Range request, and a file that is already complete
 * is not fetched again. The outcome reaches the caller through the Handler: onPostExecute sends
 * MSG_SUCC or MSG_FAIL with the URL as the message object. cancelTask sets a flag that the read
 * loop and onPostExecute check, and it disconnects the transfer connection.
 */
package com.dalretra.mdm.svg;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.shoppingwidget.greendroid.util.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download extends AsyncTask<String, String, String> {
	public static final int MSG_SUCC = 1;
	public static final int MSG_FAIL = 2;

	Handler handler;
	String downurl;
	private int currentPercent = 0;
	/**
	 * Transfer connection, kept so onCancelled can disconnect it; it stays null until the length
	 * check has passed.
	 */
	private HttpURLConnection connection;
	private boolean isCancel = false;
	private boolean isException = false;
	String ok = "ok";
	public Download(String url, Handler handler) {
		this.downurl = url;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... aurl) {
		String result = "ok";
		// With an empty URL, onPostExecute sends MSG_FAIL before it looks at the result, so the
		// null return value is never read.
		if (TextUtils.isEmpty(downurl)) {
			isException = true;
			return null;
		}
		try {
			int count;

			int totalLen = 0;
			int len = 0;

			String fileDir = SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY;
			File saveDir = new File(fileDir);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			// The same URL gives the same path, which is what lets a later run resume or skip the
			// file.
			String savePath = fileDir + Md5Util.md5(downurl);
			Log.i("Save", savePath);
			File file = new File(savePath);
			// This first connection only reads the content length; the transfer uses the second
			// one.
			HttpURLConnection mHttpURLConnection = (HttpURLConnection) new URL(
					downurl).openConnection();
			mHttpURLConnection.setConnectTimeout(3 * 1000);
			totalLen = mHttpURLConnection.getContentLength();
			// A saved file at least as long as the reported length counts as complete, and no
			// second request is made. Without a reported length (-1) the file is fetched whole.
			if (file.exists() && totalLen >= 0) {
				len = (int) file.length();
				if (len >= totalLen) {
					result = ok;
					return result;
				}
			}
			connection = (HttpURLConnection) new URL(downurl).openConnection();
			connection.setConnectTimeout(5 * 1000);
			// resume a partial download from the bytes already saved
			if (len != 0 && totalLen != 0)
				connection.setRequestProperty("Range", "bytes=" + len + "-"
						+ totalLen);

			connection.connect();

			InputStream input = connection.getInputStream();

			// "rw" keeps the existing bytes, and skipBytes moves the write position past the len
			// bytes already saved.
			RandomAccessFile raf = new RandomAccessFile(savePath, "rw");
			raf.skipBytes(len);
			byte data[] = new byte[3072];
			long total = 0;
			int progress = 0;
			while ((count = input.read(data)) != -1) {
				// Checked once per chunk of up to 3072 bytes; breaking keeps what was written so
				// far.
				if (isCancel)
					break;
				total += count;
				// E.g. len 400, total 300 and totalLen 1000 give 70.
				progress = (int) ((total + len) * 100 / totalLen);
				raf.write(data, 0, count);

			}
			if (raf != null && input != null) {
				raf.close();
				input.close();
			}

		} catch (Exception e) {
			// Any failure sets isException; execution falls through to return "ok", and
			// onPostExecute turns that into MSG_FAIL.
			e.printStackTrace();

			Log.d("jackey_log", "Exception - onCancelled()");
			if (!isCancel) {
				Log.d("jackey_log", "Exception - 提示");
			}
			isException = true;

		}
		result = ok;
		return result;
	}

	protected void onProgressUpdate(String... progress) {

		// Integer.valueOf throws unless progress[0] is a decimal integer string.
		if (currentPercent != Integer.valueOf(progress[0])) {

		}

		currentPercent = Integer.valueOf(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {

		// The flags are checked before the result, so an exception or a cancel wins over the "ok"
		// result.
		if (isException||isCancel) {
			Message msg = Message.obtain(handler);
			msg.what = MSG_FAIL;
			msg.obj = downurl;
			msg.sendToTarget();
			return;
		}
		if (result.equalsIgnoreCase(ok)) {
			Message msg = Message.obtain(handler);
			msg.what = MSG_SUCC;
			msg.obj = downurl;
			msg.sendToTarget();

		}

	}

	/**
	 * This does not stop the AsyncTask itself: it sets the flag and disconnects the transfer
	 * connection, if one exists.
	 */
	protected void onCancelled() {
		isCancel = true;
		if (null != connection) {
			connection.disconnect();
		}
	}

	public void cancelTask() {
		onCancelled();
	}
}
