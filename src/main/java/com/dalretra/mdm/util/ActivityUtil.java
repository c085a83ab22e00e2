/*
 * Runs a Runnable on the main thread: directly when the caller is already there, otherwise through
 * a Handler bound to the main Looper.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上执行任务
 */
public final class ActivityUtil {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private ActivityUtil() {
	}

	/**
	 * 已在主线程时立即执行，否则投递到主线程
	 */
	public static void runOnUIThread(Context context, Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN_HANDLER.post(runnable);
		}
	}
}
