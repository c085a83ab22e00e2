/*
 * Receives the answers of the map screen's searches and draws them on its MapView. A POI answer
 * that contains a bus line starts a bus-line search instead of drawing, and that answer comes back
 * later through onGetBusDetailResult. Driving, walking and bus-line answers go through showRoute.
 * Every overlay passes through show.
 */
package com.dalretra.mdm.map;

import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.PoiOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.dalretra.mdm.model.MapModelVO;

/**
 * Draws the answers of the map screen's searches: a POI search for a bus line goes on to the
 * line's details, routes and transit plans go on the map. A non-zero error draws nothing.
 */
public class MapSearchListener implements MKSearchListener {

	private final BaiduMapActivity activity;
	private final MapModelVO mapModel;
	private final MapView mapView;
	private final MKSearch search;

	public MapSearchListener(BaiduMapActivity activity, MapModelVO mapModel, MapView mapView, MKSearch search) {
		this.activity = activity;
		this.mapModel = mapModel;
		this.mapView = mapView;
		this.search = search;
	}

	/**
	 * Without an MKSearch, bus-line hits cannot be followed, so all POIs are drawn as markers.
	 */
	public MapSearchListener(BaiduMapActivity activity, MapModelVO mapModel, MapView mapView) {
		this(activity, mapModel, mapView, null);
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		if (error != 0 || result == null) {
			return;
		}
		// Only the first bus-line POI is followed, searched in the city of the model's bus-line
		// search. Nothing is drawn until the bus detail arrives.
		if (search != null && mapModel.poiSearch != null) {
			for (MKPoiInfo poi : result.getAllPoi()) {
				if (poi.ePoiType == MKPoiInfo.POI_TYPE_BUS_LINE) {
					search.busLineSearch(mapModel.poiSearch.city, poi.uid);
					return;
				}
			}
		}
		PoiOverlay overlay = new PoiOverlay(activity, mapView);
		overlay.setData(result.getAllPoi());
		show(overlay);
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		if (error == 0 && result != null) {
			// Draws only the first route of the first plan.
			showRoute(result.getPlan(0).getRoute(0));
		}
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		if (error != 0 || result == null) {
			return;
		}
		TransitOverlay overlay = new TransitOverlay(activity, mapView);
		// Draws only the first transit plan.
		overlay.setData(result.getPlan(0));
		show(overlay);
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		if (error == 0 && result != null) {
			showRoute(result.getPlan(0).getRoute(0));
		}
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error) {
		if (error == 0 && result != null) {
			showRoute(result.getBusRoute());
		}
	}

	private void showRoute(MKRoute route) {
		RouteOverlay overlay = new RouteOverlay(activity, mapView);
		overlay.setData(route);
		show(overlay);
	}

	private void show(Overlay overlay) {
		// Overlays are appended and earlier ones are not removed, so each new answer draws on top
		// of the previous ones. invalidate makes the view redraw.
		mapView.getOverlays().add(overlay);
		mapView.invalidate();
	}
}
