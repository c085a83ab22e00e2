// Stand-in for the old Baidu map SDK's Overlay (com.baidu.mapapi): something drawn on a MapView
// that may answer a tap at a map point.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
