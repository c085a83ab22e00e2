package com.dalretra.mdm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.view.VideoRelativeLayout;

/**
 * Play the video service
 *
 */
public class FloatVideoService extends Service {
	
	private VideoRelativeLayout videoLayout;
	private WindowManager windowManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra("url");
			String adUrl = intent.getStringExtra("adUrl");
			int adId = intent.getIntExtra("adId", -1);
			int video_percent = intent.getIntExtra("video_percent", 0);
			int v_width = intent.getIntExtra("sectionWidth", 0);
			int v_height = intent.getIntExtra("sectionHeight", 0);
			int v_x = intent.getIntExtra("xCoordinate", 0);
			int v_y = intent.getIntExtra("yCooridnate", 0);
			
			if (videoLayout == null) {
				VideoRelativeLayout.v_width = v_width;
				VideoRelativeLayout.v_height = v_height;
				VideoRelativeLayout.v_x = v_x;
				VideoRelativeLayout.v_y = v_y;
				
				if (adUrl != null) {
					videoLayout = new VideoRelativeLayout(this, url, adUrl, adId, video_percent);
				} else {
					videoLayout = new VideoRelativeLayout(this, url, video_percent);
				}
			}
			
			videoLayout.setADClickListener(new PlayerCallback(getApplicationContext()));
			showVideoWindow(intent.getBooleanExtra("player_fullscreen", false), intent.getBooleanExtra("is_update", false), v_x, v_y, v_width, v_height);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Display the video window
	 * 
	 * @param player_fullscreen
	 * @param isUpdate
	 * @param v_x
	 * @param v_y
	 * @param v_width
	 * @param v_height
	 */
	private void showVideoWindow(boolean player_fullscreen, boolean isUpdate, int v_x, int v_y, int v_width, int v_height) {
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.format = PixelFormat.RGBA_8888;
		// Positioning
		mWindowParams.x = v_x;
		mWindowParams.y = v_y;
		mWindowParams.format = PixelFormat.RGBA_8888;
		
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		if (player_fullscreen) {
			videoLayout.screenWidth = mDisplayMetrics.heightPixels;
			videoLayout.screenHeight = mDisplayMetrics.widthPixels;
			videoLayout.setFullVideoWindow();
			
			mWindowParams.width = videoLayout.screenWidth;
			mWindowParams.height = videoLayout.screenHeight;
			mWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			videoLayout.setNotFullVideoWindow();
			
			if (v_width == 0 || v_height == 0) {
				v_width = mDisplayMetrics.widthPixels;
				v_height = v_width / 2;
				
				VideoRelativeLayout.v_width = v_width;
				VideoRelativeLayout.v_height = v_height;
			}
			
			mWindowParams.width = v_width;
			mWindowParams.height = v_height;
		}
		
		Log.d("mdm_log", "mWindowParams.width:" + mWindowParams.width + " mWindowParams.height:" + mWindowParams.height);
		if (player_fullscreen || isUpdate) {
			windowManager.updateViewLayout(videoLayout, mWindowParams);
		} else {
			windowManager.addView(videoLayout, mWindowParams);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (windowManager != null) {
			windowManager.removeView(videoLayout);
			VideoRelativeLayout.destory();
		}
	}
}
