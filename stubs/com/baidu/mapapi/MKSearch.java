// Stand-in for the old Baidu map SDK's MKSearch (com.baidu.mapapi). It has no map data: a route
// search answers with a route through the two points it was given; a POI search in a city
// answers with one bus-line place named by the key (the only key the project searches is a bus
// line name); a bus-line search answers with that line's name and a route without points.
// Every answer reaches the listener on the main looper; a search started without a listener
// or without its points returns -1 and answers nothing.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MKSearch {

    public static final int ERROR_RESULT_NOT_FOUND = 100;

    private MKSearchListener listener;
    private int drivingPolicy;
    private final Map<String, MKPoiInfo> foundPois = new HashMap<String, MKPoiInfo>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return listener != null;
    }

    public int setDrivingPolicy(int policy) {
        drivingPolicy = policy;
        return 0;
    }

    public int getDrivingPolicy() {
        return drivingPolicy;
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        if (!valid(start, end)) {
            return -1;
        }
        final MKRoute route = new MKRoute(MKRoute.ROUTE_TYPE_DRIVING, start.pt, end.pt);
        final MKSearchListener l = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                l.onGetDrivingRouteResult(new MKDrivingRouteResult(new MKRoutePlan(route)), 0);
            }
        });
        return 0;
    }

    public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        if (!valid(start, end)) {
            return -1;
        }
        final MKRoute route = new MKRoute(MKRoute.ROUTE_TYPE_WALKING, start.pt, end.pt);
        final MKSearchListener l = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                l.onGetWalkingRouteResult(new MKWalkingRouteResult(new MKRoutePlan(route)), 0);
            }
        });
        return 0;
    }

    public int transitSearch(final String city, MKPlanNode start, MKPlanNode end) {
        if (!valid(start, end)) {
            return -1;
        }
        final MKRoute route = new MKRoute(0, start.pt, end.pt);
        final MKSearchListener l = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                l.onGetTransitRouteResult(new MKTransitRouteResult(new MKTransitRoutePlan(city, route)), 0);
            }
        });
        return 0;
    }

    public int poiSearchInCity(String city, String key) {
        if (listener == null || key == null || key.length() == 0) {
            return -1;
        }
        MKPoiInfo poi = new MKPoiInfo();
        poi.name = key;
        poi.city = city;
        poi.uid = city + "/" + key;
        poi.ePoiType = MKPoiInfo.POI_TYPE_BUS_LINE;
        foundPois.put(poi.uid, poi);
        final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
        pois.add(poi);
        final MKSearchListener l = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                l.onGetPoiResult(new MKPoiResult(pois), 0, 0);
            }
        });
        return 0;
    }

    public int busLineSearch(String city, String uid) {
        if (listener == null) {
            return -1;
        }
        final MKPoiInfo poi = foundPois.get(uid);
        final MKSearchListener l = listener;
        mainHandler.post(new Runnable() {
            public void run() {
                if (poi == null || poi.ePoiType != MKPoiInfo.POI_TYPE_BUS_LINE) {
                    l.onGetBusDetailResult(null, ERROR_RESULT_NOT_FOUND);
                } else {
                    l.onGetBusDetailResult(new MKBusLineResult(poi.name, new MKRoute(MKRoute.ROUTE_TYPE_BUS_LINE)), 0);
                }
            }
        });
        return 0;
    }

    private boolean valid(MKPlanNode start, MKPlanNode end) {
        return listener != null && start != null && start.pt != null && end != null && end.pt != null;
    }
}
