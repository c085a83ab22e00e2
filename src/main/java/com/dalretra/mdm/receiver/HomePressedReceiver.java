package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalretra.mdm.activity.BaseActivity;
import com.dalretra.mdm.view.VideoRelativeLayout;

public class HomePressedReceiver extends BroadcastReceiver {
	public static final String recentAppsKey = "recentapps";
	public static final String reasonKey = "reason";
	public static final String showNotificationBarAction = "show_notification_bar";
	public static final String hideNotificationBarAction = "hide_notification_bar";
	final String homeKeyValue = "homekey";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("mdm_log", "action:" + action);
		if (showNotificationBarAction.equals(action) || hideNotificationBarAction.equals(action)) {
			// Show or hide notification bar
			BaseActivity baseActivity = (BaseActivity)context;
			if (action.equals(showNotificationBarAction)) {
				baseActivity.showNotificationBar(true);
			} else {
				baseActivity.showNotificationBar(false);
			}
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra(reasonKey);
			if (reason != null && homeKeyValue.equals(reason)) {
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			Log.d("mdm_log", "ACTION_SCREEN_ON");
			if (VideoRelativeLayout.isPauseing()) {
				VideoRelativeLayout.play();
			}
			
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			Log.d("mdm_log", "ACTION_SCREEN_OFF");
			if (VideoRelativeLayout.isPlayering()) {
				VideoRelativeLayout.pause();					
			}
		}
	}
}
