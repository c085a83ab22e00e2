/*
 * An Activity whose click handler does nothing when any view is clicked.
 */
package com.dalretra.mdm.umeng;

import android.app.Activity;
import android.view.View;

public class ShareDemo extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View view) {

	}

}
