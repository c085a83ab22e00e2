package com.dalretra.mdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dalretra.mdm.location.LocationHelper;
import com.dalretra.mdm.location.LocationRegistry;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MDMPreference;
import com.dalretra.mdm.util.PropertiesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BackgroundService extends Service {
	static final String tag = BackgroundService.class.getSimpleName();
	/**
	 * AsyncHttpClient for uploading the current position
	 */
	AsyncHttpClient httpClient = null;
	/**
	 * Location helper
	 */
	LocationHelper locationHelper = null;
	/**
	 * User id
	 */
	String userId = null;
	/**
	 * User token
	 */
	String userToken = null;
	
	private SharedPreferences preferences = null;
	/**
	 * Background service position monitoring
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		
		// For POI results
		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
		
		// For location results
		@Override
		public void onReceiveLocation(BDLocation location) {
			locationHelper.closeLocation();
			
			if (location != null) {
				double latitude = location.getLatitude();
				double longtitude = location.getLongitude();

				String address = location.getAddrStr();
				
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("action", "3");
				paramMap.put("latitude", String.valueOf(latitude));
				paramMap.put("longitude", String.valueOf(longtitude));
				paramMap.put("address", address);
				paramMap.put("userid", userId);
				paramMap.put("usertoken", userToken);
				paramMap.put("jsoncallback", "jsonp");
				
				RequestParams params = new RequestParams(paramMap);
				httpClient.post(PropertiesUtil.readValue("location_sign_in_url"), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String data) {
						LogUtil.d(tag, "upload the current position successfully, " + data);
						
						super.onSuccess(data);
					}
					
					@Override
					public void onFailure(Throwable error) {
						LogUtil.e(tag, "upload the current position occurs errors," + error.getMessage());
						
						super.onFailure(error);
					}
				});
			}
			
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		httpClient = new AsyncHttpClient();
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			userId = intent.getStringExtra("userId");
			userToken = intent.getStringExtra("userToken");
			
			MDMPreference.storeStringKey(preferences, "userId", userId);
			MDMPreference.storeStringKey(preferences, "userToken", userToken);
		} catch (Exception e) {
			userId = MDMPreference.getStringKey(preferences, "userId");
			userToken =MDMPreference.getStringKey(preferences, "userToken");
		}
		LogUtil.d(tag,
				"upload the current position, currentTime:"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		locationHelper = new LocationHelper(getApplicationContext(), locationListener);
		locationHelper.locationClient.start();
		// Register the location helper
		LocationRegistry.register(locationHelper);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d(tag, "Background Service stops");
		
		super.onDestroy();
	}
	
}
