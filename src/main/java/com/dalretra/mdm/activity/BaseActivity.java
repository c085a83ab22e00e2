/*
 * Sets up window chrome from properties, and keeps a shared static video window in step with the
 * activity: resume shows it and restarts paused playback, pause hides it and pauses playing video.
 */
package com.dalretra.mdm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any value other than exactly "true" hides the bar; requestWindowFeature has to run
		// before a subclass sets its content view.
		if (!"true".equals(PropertiesUtil.readValue("show_title_bar")))
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!"true".equals(PropertiesUtil.readValue("show_notification_bar")))
			showNotificationBar(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!VideoRelativeLayout.isWindowShow()) {
			VideoRelativeLayout.showWindow();
		}
		if (VideoRelativeLayout.isPauseing()) {
			VideoRelativeLayout.play();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (VideoRelativeLayout.isWindowShow()) {
			VideoRelativeLayout.hideWindow();
		}
		if (VideoRelativeLayout.isPlayering()) {
			VideoRelativeLayout.pause();
		}
	}

	/**
	 * 设置是否显示状态栏和通知栏
	 * 
	 * @param isShow
	 */
	public void showNotificationBar(boolean isShow) {
		// The fullscreen flag hides the status bar, and clearing it shows the bar again.
		if (!isShow)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
