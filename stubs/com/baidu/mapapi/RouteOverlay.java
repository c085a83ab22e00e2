// Stand-in for the old Baidu map SDK's RouteOverlay (com.baidu.mapapi): draws nothing, keeps the
// route it shows.
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {

    private MKRoute route;

    public RouteOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKRoute route) {
        this.route = route;
    }

    public MKRoute getRoute() {
        return route;
    }
}
