/*
 * A plain Dialog subclass that adds nothing beyond the Context constructor.
 */
package com.dalretra.mdm.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 提示对话框，由DismissTask关闭
 */
public class ToastDialog extends Dialog {

	public ToastDialog(Context context) {
		super(context);
	}
}
