package com.dalretra.mdm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.activity.MDMActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PushService extends Service {
	
	private static final String tag = "PushService";
	private static int notificationId = 1000;
	private NotificationManager notificationManager;
	private AsyncHttpClient httpClient;
	
	private SharedPreferences preferences = null;
	SharedPreferences.Editor editor = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("pushContent", Context.MODE_PRIVATE);
		editor = preferences.edit();
		httpClient = new AsyncHttpClient();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Map<String, String> paramMap = new HashMap<String, String>();
		
		String deviceId = preferences.getString("device_id", "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DeviceUtil.getDeviceToken(getApplicationContext());
			editor.putString("device_id", deviceId);
			editor.commit();
		}
		
		paramMap.put("devicetoken", deviceId); // The push tag, it is use to identify
		Log.d(tag, "deviceId:" + deviceId);
		paramMap.put("jsoncallback", "jsonp");
		
		RequestParams params = new RequestParams(paramMap);
		httpClient.post(Constants.PUSH_SERVICE_URL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String data) {
				LogUtil.d(tag, "消息推送服务端返回内容：" + data);
				if (!TextUtils.isEmpty(data)) {
					try {
						// Strip the "jsonp(" prefix and ")" suffix
						JSONObject json = new JSONObject(data.substring("jsonp".length() + 1, data.length() - 1));
						JSONArray msgArray = json.getJSONArray("pushmsg");
						
						String msgContent, bContent;
						if (msgArray != null && msgArray.length() > 0) {
							JSONObject jsonObject;
							for (int i = 0; i < msgArray.length(); i++) {
								jsonObject = msgArray.getJSONObject(i);
								// 1 push content
								msgContent = jsonObject.getString("content");
								LogUtil.v(tag, "onStart-->onScuess-->msgContent=" + msgContent);
								if (!TextUtils.isEmpty(msgContent)) {
									showNotification(msgContent);
								}
								
								// 2 push back content
								bContent = jsonObject.getString("bcontent");
								
								String key, value;
								
								int index = bContent.indexOf("=");
								key = bContent.substring(0, index);
								value = bContent.substring(index + 1);
								
								LogUtil.v(tag, "onStart-->onScuess-->bContentKey=" + key);
								LogUtil.v(tag, "onStart-->onScuess-->bContentValue=" + value);
								
								editor.putString(key, value);
								editor.commit();
								
							}
						}
					} catch (Exception e) {
						LogUtil.e(tag, "Parse JSON occurs erros :" + e);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.e(tag, "Push Service occurs errors:" + error);
			}
		});
	}
	
	final void showNotification(String msg) {
		if (ResourcesUtil.mContext == null) {
			ResourcesUtil.initMContext(PushService.this);
		}
		
		Notification notification = new Notification(ResourcesUtil.getDrawResIndentifier("logo"), msg, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		if (Boolean.TRUE.booleanValue() == Constants.NOTIFICATION_SOUND) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		Intent notificationIntent = new Intent(PushService.this, MDMActivity.class);
		notificationIntent.putExtra("notification_start", "notification_start");
		notification.setLatestEventInfo(PushService.this, msg, msg, PendingIntent.getActivity(PushService.this, 0, notificationIntent, 0));
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		notificationManager.notify(notificationId++, notification);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
