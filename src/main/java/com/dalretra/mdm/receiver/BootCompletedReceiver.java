package com.dalretra.mdm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalretra.mdm.service.PushService;
import com.dalretra.mdm.util.PropertiesUtil;

import java.util.Date;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	private static final String bootCompletedAction = "android.intent.action.BOOT_COMPLETED";
	
	private AlarmManager alarmManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (bootCompletedAction.equals(action)) {
			String push_service_start = PropertiesUtil.readValue("push_service_start");
			String push_service_url = PropertiesUtil.readValue("push_service_url");
			if (!TextUtils.isEmpty(push_service_start) && !TextUtils.isEmpty(push_service_url)) {
				if (push_service_start.equals("true")) {
					Intent serviceIntent = new Intent(context, PushService.class);   
					PendingIntent sender = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
					
					// Start the push service periodically, interval read from the properties
					alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime(), Long.valueOf(PropertiesUtil.readValue("pool_time")), sender);
				}
			}

		}
	}
}
