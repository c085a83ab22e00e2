/*
 * Watches the accelerometer between startShake and stopShake and reports shakes to the page. A
 * strong reading at least 2000 ms after the last report sets shakeSupport to 1, vibrates and posts
 * a message. The handler then calls the page and advances startTime.
 */
package com.dalretra.mdm.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

@SuppressLint("ParserError")
public class ShakeCallback extends BaseCallback {
	static final String TAG = ShakeCallback.class.getSimpleName();
	private static final int SENSOR_SHAKE = 1;
	private SensorManager sensorManager;
	long startTime = 0;
	long endTime = 0;
	@SuppressLint("ParserError")
	Vibrator vibrator;
	int shakeSupport = 0;
	/**
	 * Built without an explicit looper, so the JavaScript call runs on the thread that constructed
	 * this instance.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				LogUtil.i(TAG, "检测到摇晃，执行操作！");
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Shake.shakeCallBack('" + shakeSupport + "')", currentWebView);
				// Set here rather than in the listener, so the 2000 ms window counts from the
				// latest strong reading seen before handling.
				startTime = endTime;
				break;
			default:
				break;
			}
		}
	};

	public ShakeCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void startShake() {
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			shakeSupport = 0;
		}
	}

	public void stopShake() {
		if (sensorManager != null) {// 注销监听器
			sensorManager.unregisterListener(sensorEventListener);
			shakeSupport = 0;
		}
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {

			float x = event.values[SensorManager.DATA_X];
			float y = event.values[SensorManager.DATA_Y];
			float z = event.values[SensorManager.DATA_Z];

			// Values are in m/s², so a device at rest shows about 9.8 on the axis facing gravity,
			// which stays below 12.
			if (Math.abs(x) > 12 || Math.abs(y) > 12 || Math.abs(z) > 12) {
				endTime = System.currentTimeMillis();
				// 摇晃的时间间隔为2000毫秒
				if (endTime - startTime >= 2000) {
					shakeSupport = 1;
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handler.sendMessage(msg);
					if (vibrator != null) {
						vibrator.vibrate(500);
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
}
