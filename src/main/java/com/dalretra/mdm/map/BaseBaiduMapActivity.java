/*
 * Base map activity that creates and initializes a BMapManager with the API key, registers it with
 * MapActivity, and exposes the map view, its controller and an MKSearch as public fields for
 * subclasses. The manager is started on resume, stopped on pause, then destroyed and nulled in
 * onDestroy, so later lifecycle calls skip it.
 */
package com.dalretra.mdm.map;

import android.os.Bundle;
import android.view.Window;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * 百度地图基础封装
 */
public class BaseBaiduMapActivity extends MapActivity {

	private static String apiKey = "YOUR_BAIDU_MAP_KEY";

	public MapView mMapView;
	public MapController mapController;
	public MKSearch search;
	public BMapManager mapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourcesUtil.getLayoutResIndentifier("baidu_map"));

		initMap();
	}

	private void initMap() {
		mapManager = new BMapManager(getApplication());
		mapManager.init(apiKey, null);
		// Registers the manager with this MapActivity before the map view is looked up and used.
		super.initMapActivity(mapManager);

		mMapView = (MapView) findViewById(ResourcesUtil.getIDResIndentifier("map_view"));
		mMapView.setBuiltInZoomControls(true);
		mapController = mMapView.getController();
		search = new MKSearch();
	}


	/**
	 * Scales degrees to microdegrees and truncates toward zero: 1.5 becomes 1500000. Float
	 * precision limits how many decimal digits survive.
	 */
	public static int convertParamToE6(float param) {
		return (int) (param * 1E6);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		// The null check covers lifecycle calls that come after onDestroy has cleared the manager.
		if (mapManager != null) {
			mapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		super.onDestroy();
	}
}
