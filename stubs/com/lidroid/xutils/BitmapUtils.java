/*
 * Stand-in for xUtils' BitmapUtils: decodes a local image file at full size and hands the bitmap
 * to the load callback on the main thread. It keeps no memory cache.
 */
package com.lidroid.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

public class BitmapUtils {

	private Bitmap.Config config = Bitmap.Config.ARGB_8888;
	/** Kept as configured; the stand-in decodes at full size, which the map's mark positions need. */
	private int maxWidth, maxHeight;

	BitmapUtils() {
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		this.config = config;
	}

	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/** uri is an absolute file path. */
	public <T extends ImageView> void display(final T container, final String uri, final SimpleBitmapLoadCallBack<T> callBack) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		final Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
		if (bitmap == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoadCompleted(container, uri, bitmap, null, null);
			}
		});
	}

	public void clearCache() {
	}
}
