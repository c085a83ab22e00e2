package com.dalretra.shoppingwidget.greendroid.util;

import android.content.Context;

import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.SDCardUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 全局共用对象：进程内唯一的图片缓存
 */
public class GDUtils {
	private static ImageCache sImageCache;

	public static synchronized ImageCache getImageCache(Context context) {
		if (sImageCache == null) {
			sImageCache = new ImageCache(context);
		}
		return sImageCache;
	}

	/**
	 * SD卡图片缓存，另可取得缓存文件的原始字节
	 */
	public static class ImageCache extends ImageSDcardCache {

		public ImageCache(Context context) {
			super(context);
		}

		/**
		 * @return 缓存文件的内容，没有缓存时返回null
		 */
		public byte[] getByte(String url, boolean onlyBounds) {
			File file = new File(SDCardUtil.getSDCardDir() + "/"
					+ BASE_FILE_DIRECTORY + Md5Util.md5(url));
			if (!file.exists()) {
				return null;
			}
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
