package com.dalretra.mdm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Xml;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 文件读写工具：assets、SD卡文件、图片与widget配置
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	public FileUtils() {
	}

	/**
	 * 读取assets中的文本文件，不存在时返回""
	 */
	public static String getFromAssets(String path, Context context) {
		byte[] data = getByteFromAssets(path, context);
		return data == null ? "" : toUtf8(data);
	}

	/**
	 * 读取SD卡上的文本文件，不存在时返回null
	 */
	public static String getFromSDcard(String absPath) {
		try {
			return toUtf8(readStream(new FileInputStream(absPath)));
		} catch (IOException e) {
			LogUtil.e(TAG, "read " + absPath + " failed: " + e.toString());
			return null;
		}
	}

	/**
	 * 读取assets中的文件内容，失败时返回null
	 */
	public static byte[] getByteFromAssets(String path, Context context) {
		try {
			return readStream(context.getAssets().open(path));
		} catch (IOException e) {
			LogUtil.e(TAG, "read asset " + path + " failed: " + e.toString());
			return null;
		}
	}

	/**
	 * 根据box://、wgt://或http地址取得图片，失败时返回null
	 */
	public static Bitmap getBitmap(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			if (StringUtil.isBoxRoot(url)) {
				return BitmapFactory.decodeFile(StringUtil.handleBoxPath(url));
			} else if (StringUtil.isWidgetRoot(url)) {
				byte[] data = getByteFromAssets(StringUtil.absoluteWidgetPath(url), context);
				return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			} else if (StringUtil.isHttpUrl(url)) {
				byte[] data = readStream(new URL(url).openStream());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "load bitmap " + url + " failed: " + e.toString());
		} catch (OutOfMemoryError e) {
			LogUtil.e(TAG, "load bitmap " + url + " failed: " + e.toString());
		}
		return null;
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除目录及其中所有文件
	 * 
	 * @return 目录已不存在时返回true
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		deleteFile(dir);
		return !dir.exists();
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * 把页面传入的路径转换为绝对路径：box://在DCIM下，已在SD卡下的路径不变，其余路径放在SD卡根目录下
	 */
	public static String generalFilePath(String inPath) {
		if (TextUtils.isEmpty(inPath)) {
			return "";
		}
		if (StringUtil.isBoxRoot(inPath)) {
			return StringUtil.handleBoxPath(inPath);
		}
		String sdDir = SDCardUtil.getSDCardDir();
		if (inPath.startsWith(sdDir)) {
			return inPath;
		}
		return inPath.startsWith(File.separator) ? sdDir + inPath : sdDir + File.separator + inPath;
	}

	/**
	 * 从config.xml的内容中读取widget信息，以JSON传给页面
	 */
	public static void getWidgetInfo(String configXml, WebView webView) {
		getWidgetInfo(configXml, webView, "WidgetOne.cbGetCurrentWidgetInfo");
	}

	/**
	 * 把config.xml中的widget信息以JSON回调给页面的callback函数
	 */
	public static void getWidgetInfo(String configXml, WebView webView, String callback) {
		String info = "";
		if (!TextUtils.isEmpty(configXml)) {
			try {
				info = parseWidgetInfo(configXml).toString().replace("\\", "\\\\").replace("'", "\\'");
			} catch (Exception e) {
				LogUtil.e(TAG, "parse config.xml failed: " + e.toString());
			}
		}
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ callback + "(0,1,'" + info + "')", webView);
	}

	/**
	 * widget元素的id、version属性，name、description、author元素的文字，icon元素的src属性
	 */
	private static JSONObject parseWidgetInfo(String configXml) throws Exception {
		JSONObject info = new JSONObject();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(configXml));
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("widget".equals(name)) {
					putIfPresent(info, "id", parser.getAttributeValue(null, "id"));
					putIfPresent(info, "version", parser.getAttributeValue(null, "version"));
				} else if ("icon".equals(name)) {
					putIfPresent(info, "icon", parser.getAttributeValue(null, "src"));
				} else if ("name".equals(name) || "description".equals(name)
						|| "author".equals(name)) {
					putIfPresent(info, name, parser.nextText().trim());
				}
			}
			eventType = parser.next();
		}
		return info;
	}

	private static void putIfPresent(JSONObject json, String key, String value)
			throws JSONException {
		if (value != null) {
			json.put(key, value);
		}
	}

	/**
	 * 把文本写入dir/fileName，目录不存在时先创建
	 * 
	 * @param flag
	 *            true覆盖已有文件，false追加到文件末尾
	 */
	public void saveFileStr(String content, String dir, String fileName,
			boolean flag) {
		File directory = new File(dir);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(directory, fileName), !flag);
			out.write(content.getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			LogUtil.e(TAG, "save " + fileName + " failed: " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String toUtf8(byte[] data) {
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return new String(data);
		}
	}
}
