/*
 * Builds and immediately shows a two-button alert dialog with the caller's texts and listeners.
 * Because show() is called here, the caller must be on the main thread.
 */
package com.dalretra.mdm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 银联支付提示框
 */
public final class UPPayUtils {

	private UPPayUtils() {
	}

	/**
	 * 显示确认/取消对话框；title 为 null 时不显示标题
	 */
	public static void showAlertDlg(Context context, String title, String message, String positiveText,
			DialogInterface.OnClickListener positiveListener, String negativeText,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).show();
	}
}
