/*
 * Shows short or long toasts from any thread by handing Toast creation to
 * ActivityUtil.runOnUIThread. The resource-id variant resolves its string on the calling thread
 * first.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void promptShortTime(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void promptShortTime(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void promptLongTime(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String msg, final int duration) {
		ActivityUtil.runOnUIThread(context, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
