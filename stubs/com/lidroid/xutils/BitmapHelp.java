/*
 * Stand-in for xUtils' BitmapHelp: hands out one shared BitmapUtils.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils();
		}
		return bitmapUtils;
	}
}
