/*
 * Post-processes a captured photo off the UI thread. A toast is shown first, then the image file
 * at the given path goes through ImageUtil.rotateMatrixBitmap in the background, and finally the
 * page is called back through Camera.cbOpen with that path.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.ImageUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;

public class CameraAsyncTask extends AsyncTask<Void, Void, Long> {
	private Context context;
	private String url;

	public CameraAsyncTask(Context context, String url) {
		super();
		this.context = context;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 提示图片正在压缩
		Toast.makeText(
				context,
				StringUtil.getStrByResourceId(
						ResourcesUtil.getStringResIndentifier("pic_is_compress"),
						context), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Long doInBackground(Void... params) {
		// 进行拍照相应的处理
		ImageUtil.rotateMatrixBitmap(url);

		// 获取文件的大小
		File file = new File(url);
		// A missing file yields 0 instead of an exception, so the callback still runs.
		return file.exists() ? file.length() : 0;
	}

	@Override
	protected void onPostExecute(Long length) {
		super.onPostExecute(length);
		String javascript = Constants.JS_OBJECT_PREFIX + "Camera.cbOpen(" + 0 + ", " + 0 + ", " + "'" +url + "')";
		WebViewUtil.executeJS(javascript);
	}
}
