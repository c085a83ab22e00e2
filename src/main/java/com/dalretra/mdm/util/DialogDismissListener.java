/*
 * Closes the dialog when any of its buttons is clicked, whichever one it was.
 */
package com.dalretra.mdm.util;

import android.content.DialogInterface;

/**
 * 对话框关闭监听
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
