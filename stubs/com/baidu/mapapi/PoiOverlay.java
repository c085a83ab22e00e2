// Stand-in for the old Baidu map SDK's PoiOverlay (com.baidu.mapapi): draws nothing, keeps the
// places it shows.
package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {

    private ArrayList<MKPoiInfo> pois;

    public PoiOverlay(Activity activity, MapView mapView) {
    }

    public void setData(ArrayList<MKPoiInfo> pois) {
        this.pois = pois;
    }

    public ArrayList<MKPoiInfo> getPois() {
        return pois;
    }
}
