// Stand-in for the old Baidu map SDK's MapController (com.baidu.mapapi): moves and zooms its
// MapView.
package com.baidu.mapapi;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.requestLayout();
    }

    public int setZoom(int level) {
        mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, level));
        mapView.requestLayout();
        return mapView.zoom;
    }
}
