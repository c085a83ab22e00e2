/*
 * Builds an alert dialog whose message and single positive button come from string resource ids;
 * it is not shown, so the caller must call show().
 */
package com.dalretra.mdm.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * 提示对话框
 */
public final class DialogUtil {

	private DialogUtil() {
	}

	public static Dialog getDialog(int msgResId, int okResId, Context context) {
		return new AlertDialog.Builder(context).setMessage(msgResId)
				.setPositiveButton(okResId, new DialogDismissListener()).create();
	}
}
