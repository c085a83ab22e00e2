package com.dalretra.mdm.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalretra.mdm.component.ComponentRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

	public static String checkJsonStr(String s) {
		String rtnStr = null;
		if(!TextUtils.isEmpty(s)) {
			// Each newline, carriage return, double quote, single quote, backslash or ampersand
			// gets a backslash in front. A newline becomes the two characters backslash and n. The
			// replacement literals are escaped twice because appendReplacement treats backslash
			// specially. For example, a"b becomes a\"b. Null or empty input returns null, not an
			// empty string.
			String patternStr = "\n|\r|\"|'|\\\\|&";
	        Pattern pattern = Pattern.compile(patternStr);
	        Matcher matcher = pattern.matcher(s);
	        StringBuffer sb = new StringBuffer();
	        
	        while (matcher.find()) {
				if (matcher.group(0).equals("\n")) {
					matcher.appendReplacement(sb, "\\\\n" );
				} else if (matcher.group(0).equals("\r")) {
					matcher.appendReplacement(sb, "\\\\r" );
				} else if (matcher.group(0).equals("\"")) {
					matcher.appendReplacement(sb, "\\\\\"" );
				} else if (matcher.group(0).equals("'")) {
					matcher.appendReplacement(sb, "\\\\'" );
				} else if (matcher.group(0).equals("\\")) {
					matcher.appendReplacement(sb, "\\\\\\\\" );
				} else if (matcher.group(0).equals("&")) {
					matcher.appendReplacement(sb, "\\\\&" );
				}
	        }
	        matcher.appendTail(sb);
	        rtnStr = sb.toString();
		}
		return rtnStr;
	}
	
	/**
	 * 生成照片名称
	 */
	public static String generatePhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, and the time resolves to seconds. Two calls within the
		// same second therefore produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".JPG";
	}

	/**
	 * 通过指定的资源ID取得该资源ID对应的字符串
	 * 
	 * @param resourceID
	 * @param context
	 */
	public static String getStrByResourceId(int resourceID, Context context) {
		return context.getResources().getString(resourceID);
	}

	/**
	 * 该方法用于将封装在name数组及value数组里的键与值转为json
	 * 
	 * @param name
	 *            ：键值对中键的数组
	 * @param value
	 *            ：键值对中值的数组
	 * @return json字符串
	 */
	public static String generateJSON(String[] name, String[] value) {
		if (name == null || value == null || name.length != value.length) {
			throw new IllegalArgumentException("Can not generate json strings");
		}

		// Keys and values are written without escaping. For example, name {"a"} and value {"1"}
		// give '{"a":"1"}', including the outer single quotes.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("'");
		buffer.append("{");
		for (int i = 0; i < name.length; i++) {
			buffer.append("\"").append(name[i])
					.append("\"");
			buffer.append(":");
			buffer.append("\"").append(value[i])
					.append("\"");
			buffer.append(",");
		}
		// Removes the comma written after the last pair.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("}");
		buffer.append("'");
		return buffer.toString();
	}

	/**
	 * 识别是否是url地址
	 * 
	 * @param url
	 */
	public static boolean isHttpUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("http://") != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 是否是widget默认页面
	 * 
	 * @param url
	 */
	public static boolean isWidgetRoot(String url) {
		return url.startsWith("wgt://");
	}

	/**
	 * 是否是box root
	 * 
	 * @param url
	 */
	public static boolean isBoxRoot(String url) {
		return url.startsWith("box://");
	}

	public static String absoluteWidgetPath(String url) {
		StringBuffer sb = new StringBuffer();
		sb.append("www").append("/").append(url.substring("wgt://".length()));
		return sb.toString();
	}

	public static String handleBoxPath(String url) {
		if (isBoxRoot(url)) {
			StringBuffer sb = new StringBuffer();
			return sb.append(SDCardUtil.getSDCardDir()).append("/").append("DCIM").
					append("/").append(url.substring("box://".length())).toString();
		} else {
			return url;
		}
	}

	/**
	 * 通过uri获取照片的绝对路径
	 */
	public static String getAbsolutePathByUri(Context context,Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null,
				null);
		// Only the first row's DATA column is read.
		cursor.moveToFirst();
		String absolutePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return absolutePath;
	}
	
	/**
	 * 
	 * url带？号的参数截取
	 * 
	 */
	public static String handleParamString(String url) {
		String urlStr = url;
		int sdkInt  = Build.VERSION.SDK_INT;
		// Cutting happens only on SDK levels at or above Constants.BUILD_SDK_INT; below that the
		// URL is returned as is. For example, "a.html?x=1" gives "a.html", while originalUrl keeps
		// "a.html?x=1".
		if(sdkInt >= Constants.BUILD_SDK_INT){
			//截取url字符
			if(!TextUtils.isEmpty(url)&&	url.indexOf("?")!=-1){
				ComponentRegistry.originalUrl = url;
				urlStr = urlStr.substring(0, url.indexOf("?"));
			}
		}
		return urlStr;
	}
	
	public static String getLastUrlName(String url) {
		String lastName = null;
		// Keeps the part after the last slash. For example, "a/b/c.html" gives "c.html", and a
		// trailing slash gives an empty string.
		if (url.contains("/")) {
			lastName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			lastName = url;
		}
		return lastName;
	}

	/**
	 * 去除字符串中的指定字符c
	 * 例如str为"abcdefg"，c为‘a’，返回"bcdefg"
	 *
	 * @param str
	 * @param c
	 * @return str去除字符c的半成品
	 */
	public static String remove(String str, char c) {
		StringBuffer sb = new StringBuffer();
		int length = str.length();
		int index = 0;
		// Every occurrence is dropped, not just the first. For example, "banana" with 'a' gives
		// "bnn".
		while(index < length) {
			char next = str.charAt(index ++);
			if(next != c) {
				sb.append(next);
			}
		}
		return sb.toString();
	}
}
