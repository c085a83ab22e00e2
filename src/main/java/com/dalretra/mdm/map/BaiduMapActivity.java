/*
 * Shows a Baidu map driven by the serializable MapModelVO extra "mapModel". onCreate centers the
 * map and sets a default zoom, then passes the launching intent to onNewIntent, which handles
 * later intents the same way: optional zoom, recentering, a marker overlay, POI search and route
 * planning. The map fields come from BaseBaiduMapActivity, so super.onCreate must run before any
 * map call. Tapping a marker fills one shared popup view with that marker's image and title and
 * toggles the popup at the marker's point. A zero zoom or zero coordinate leaves the current value
 * unchanged.
 */
package com.dalretra.mdm.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalretra.mdm.model.MapModelVO;
import com.dalretra.mdm.model.MarkInfoVO;
import com.dalretra.mdm.model.RoutePlanVO;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图
 */
public class BaiduMapActivity extends BaseBaiduMapActivity {

	private static final int DEFAULT_ZOOM = 5; // 默认地图缩放级别

	public DisplayImageOptions displayOptions;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Set only in onSaveInstanceState, and onDestroy stops the image loader only when it is true.
	 */
	public boolean savedState;
	/**
	 * One popup view shared by every marker, filled and moved on each tap.
	 */
	View markerView;
	ImageView markerImage;
	TextView markerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 根据配置判断是否显示标题或通知栏
		if (!"true".equals(PropertiesUtil.readValue("show_title_bar"))) {
			// These window settings come before super.onCreate because the base class sets the
			// content view there, and window features must be requested before that.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		if (!"true".equals(PropertiesUtil.readValue("show_notification_bar"))) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		// ImageLoader is a process-wide singleton, so it is configured only the first time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(ResourcesUtil.getDrawResIndentifier("img_loading"))
				.showImageForEmptyUri(ResourcesUtil.getDrawResIndentifier("img_loading"))
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The popup is inflated without a parent so that it can be added to and removed from the
		// MapView.
		markerView = LayoutInflater.from(this).inflate(ResourcesUtil.getLayoutResIndentifier("baidumap_marker_layout"), null);
		markerImage = (ImageView) markerView.findViewById(ResourcesUtil.getIDResIndentifier("marker_image"));
		markerTitle = (TextView) markerView.findViewById(ResourcesUtil.getIDResIndentifier("marker_title"));

		// 获取 mapModel ，初始化地图
		MapModelVO mapModelVO = (MapModelVO) getIntent().getSerializableExtra("mapModel");
		centerMap(mapModelVO.longitude, mapModelVO.latitude);
		setZoomLevel(DEFAULT_ZOOM);
		// Routing the launching intent through onNewIntent means a nonzero zoomLevel in the model
		// overrides DEFAULT_ZOOM.
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent newIntent) {

		super.onNewIntent(newIntent);

		// 获取 mapModel
		MapModelVO mapModelVO = (MapModelVO) newIntent.getSerializableExtra("mapModel");

		// 设置缩放级别
		if (mapModelVO.zoomLevel != 0) {
			setZoomLevel(mapModelVO.zoomLevel);
		}

		// 重新定位
		if (mapModelVO.longitude != 0 && mapModelVO.latitude != 0) {
			centerMap(mapModelVO.longitude, mapModelVO.latitude);
		}

		// 添加覆盖物
		if (mapModelVO.markInfos != null) {
			Log.d("baidu_map", "size:" + mapModelVO.markInfos.size());
			addMarkers(mapModelVO);
		}

		// 搜索POI
		if (mapModelVO.poiSearch != null) {
			searchPoi(mapModelVO);
		}

		// 路线规划
		if (mapModelVO.routePlan != null) {
			planRoute(mapModelVO);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the flag is recorded; nothing is written to outState.
		savedState = true;
	}

	/**
	 * 定位至经纬度
	 */
	private void centerMap(float longitude, float latitude) {
		// Example: latitude 39.915 and longitude 116.404 give GeoPoint(39915000, 116404000).
		// GeoPoint takes latitude first.
		if (longitude != 0 && latitude != 0) {
			int lat = convertParamToE6(latitude);
			int lon = convertParamToE6(longitude);
			GeoPoint point = new GeoPoint(lat, lon);
			mapController.setCenter(point);
		}
	}

	/**
	 * 设置缩放级别
	 */
	private void setZoomLevel(int level) {
		mapController.setZoom(level);
	}

	/**
	 * 兴趣点搜索
	 */
	private void searchPoi(MapModelVO mapModelVO) {
		// The POI listener is given the search object as well, unlike the route listener in
		// planRoute.
		search.init(mapManager, new MapSearchListener(this, mapModelVO, mMapView, search));
		search.poiSearchInCity(mapModelVO.poiSearch.city, mapModelVO.poiSearch.keyword);
	}

	private void planRoute(MapModelVO mapModelVO) {

		search.init(mapManager, new MapSearchListener(this, mapModelVO, mMapView));
		MKPlanNode startPoint = new MKPlanNode();
		RoutePlanVO routePlanVO = mapModelVO.routePlan;
		GeoPoint start = new GeoPoint(convertParamToE6(routePlanVO.startLatitude), convertParamToE6(routePlanVO.startLongitude));
		GeoPoint end = new GeoPoint(convertParamToE6(routePlanVO.endLatitude), convertParamToE6(routePlanVO.endLongitude));
		MKPlanNode endPoint = new MKPlanNode();
		endPoint.pt = end;
		startPoint.pt = start;
		// The driving policy is set for every route type, but it matters only to the driving
		// search.
		search.setDrivingPolicy(routePlanVO.drivingPolicy);
		// routeType 0 plans a driving route, 1 a transit route in routePlanVO.city, 2 a walking
		// route, and any other value starts no search.
		switch (routePlanVO.routeType) {
		case 0:
			search.drivingSearch(null, startPoint, null, endPoint);
			break;
		case 1:
			search.transitSearch(routePlanVO.city, startPoint, endPoint);
			break;
		case 2:
			search.walkingSearch(null, startPoint, null, endPoint);
			break;
		default:
			break;
		}

	}

	private void addMarkers(MapModelVO mapModelVO) {

		Drawable marker = getResources().getDrawable(ResourcesUtil.getDrawResIndentifier("icon_mark_02")); // 为maker定义位置和边界
		// A 30-by-40 marker. The 40 matches the -40 popup offset used in onTap.
		marker.setBounds(0, 0, 30, 40);

		// Each call adds a new overlay, and overlays from earlier intents stay on the map.
		mMapView.getOverlays().add(new MarkInfoOverlay(marker, mapModelVO));
	}

	/**
	 * Builds the same item list and tap behavior as MarkInfoOverlay.
	 */
	private class CustomOverlay extends ItemizedOverlay<OverlayItem> {

		private Drawable marker;
		private List<MarkInfoVO> markInfoList;
		private List<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();

		public CustomOverlay(Drawable defaultMarker, MapModelVO mapModelVO) {
			// boundCenterBottom sets the drawable's bounds so its bottom center sits on each
			// item's point.
			super(boundCenterBottom(defaultMarker));
			marker = defaultMarker;
			markInfoList = mapModelVO.markInfos;
			for (MarkInfoVO markInfo : markInfoList) {
				GeoPoint p = new GeoPoint(convertParamToE6(markInfo.markLatitude), convertParamToE6(markInfo.markLongitude));
				overlayItemList.add(new OverlayItem(p, markInfo.markTitle, markInfo.markMessage));
			}
			// populate runs after the list is filled, so the base class reads size and createItem
			// from complete data.
			populate();
		}

		@Override
		protected OverlayItem createItem(int index) {
			return overlayItemList.get(index);
		}

		@Override
		public int size() {
			return overlayItemList.size();
		}

		@Override
		protected boolean onTap(int index) {
			// Items were built in the same order as the model list, so the tap index selects the
			// matching MarkInfoVO.
			MarkInfoVO markInfo = markInfoList.get(index);
			imageLoader.displayImage(markInfo.markImageUrl, markerImage);
			markerTitle.setText(markInfoList.get(index).markTitle);
			// The popup toggles: if it is showing, any tap hides it, even a tap on a different
			// marker. The next tap then shows it at the newly tapped point.
			if (markerView.getParent() != null) {
				mMapView.removeView(markerView);
			}else{
				mMapView.addView(markerView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, createItem(index).getPoint(),
						0, -40, 81));
			}
			return true;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}
	}

	private class MarkInfoOverlay extends ItemizedOverlay<OverlayItem> {

		private Drawable marker;
		private List<MarkInfoVO> markInfos;
		private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

		public MarkInfoOverlay(Drawable defaultMarker, MapModelVO mapModelVO) {
			// Same construction as CustomOverlay: one OverlayItem per MarkInfoVO, in list order.
			super(boundCenterBottom(defaultMarker));
			marker = defaultMarker;
			markInfos = mapModelVO.markInfos;
			for (MarkInfoVO markInfo : markInfos) {
				GeoPoint p = new GeoPoint(convertParamToE6(markInfo.markLatitude), convertParamToE6(markInfo.markLongitude));
				overlayItems.add(new OverlayItem(p, markInfo.markTitle, markInfo.markMessage));
			}
			populate();
		}

		@Override
		protected OverlayItem createItem(int index) {
			return overlayItems.get(index);
		}

		@Override
		public int size() {
			return overlayItems.size();
		}

		@Override
		protected boolean onTap(int index) {
			MarkInfoVO markInfo = markInfos.get(index);
			imageLoader.displayImage(markInfo.markImageUrl, markerImage);
			markerTitle.setText(markInfos.get(index).markTitle);
			// Same toggle as in CustomOverlay, which hides a visible popup rather than moving it.
			if (markerView.getParent() != null) {
				mMapView.removeView(markerView);
			}else{
				mMapView.addView(markerView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, createItem(index).getPoint(),
						0, -40, 81));
			}
			return true;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image loader is stopped only if instance state was saved before destruction.
		if (savedState) {
			imageLoader.stop();
		}
	}
}
