// Stand-in for the old Baidu map SDK's TransitOverlay (com.baidu.mapapi): draws nothing, keeps
// the transit plan it shows.
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {

    private MKTransitRoutePlan plan;

    public TransitOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKTransitRoutePlan plan) {
        this.plan = plan;
    }

    public MKTransitRoutePlan getPlan() {
        return plan;
    }
}
