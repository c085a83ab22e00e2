package com.dalretra.mdm.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds a location client whose fixes go to the given listener.
 */
public class LocationHelper {

	public LocationClient locationClient;

	public LocationHelper(Context context, BDLocationListener listener) {
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(listener);
	}

	public void closeLocation() {
		locationClient.stop();
	}
}
