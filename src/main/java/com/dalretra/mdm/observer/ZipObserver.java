/*
 * Unpacks a widget zip archive into a target directory and then tells the bound WebView whether
 * that worked, through the widget install callback. Entries are written one after another as the
 * stream reads them.
 */
package com.dalretra.mdm.observer;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * .zip文件的安装者：把widget压缩包解压到指定目录
 */
public class ZipObserver {
	private static final String TAG = ZipObserver.class.getSimpleName();

	private Context context;
	private WebView webView;

	public ZipObserver(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	/**
	 * 把zipPath解压到destDir下
	 */
	public void install(String zipPath, String destDir) {
		// 1 means failure. It is cleared only after every entry has been written.
		int result = 1;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are resolved under destDir, so "www/index.html" becomes
				// destDir/www/index.html.
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent directories are created because an archive need not list directory
				// entries before their files.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((len = zin.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
			result = 0;
		} catch (IOException e) {
			LogUtil.e(TAG, "install " + zipPath + " failed: " + e.toString());
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
				}
			}
		}
		// Always reports, with status 0 on success and 1 after any IOException.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "Widget.cbInstallWidget(0,2," + result + ")", webView);
	}
}
