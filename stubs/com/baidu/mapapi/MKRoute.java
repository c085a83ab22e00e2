// Stand-in for the old Baidu map SDK's MKRoute (com.baidu.mapapi): a route as its points, with
// its straight-line length in metres.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {

    public static final int ROUTE_TYPE_DRIVING = 1;
    public static final int ROUTE_TYPE_WALKING = 2;
    public static final int ROUTE_TYPE_BUS_LINE = 3;

    private final int routeType;
    private final List<GeoPoint> points = new ArrayList<GeoPoint>();

    MKRoute(int routeType, GeoPoint... points) {
        this.routeType = routeType;
        for (GeoPoint p : points) {
            this.points.add(p);
        }
    }

    public int getRouteType() {
        return routeType;
    }

    public GeoPoint getStart() {
        return points.isEmpty() ? null : points.get(0);
    }

    public GeoPoint getEnd() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    public List<GeoPoint> getArrayPoints() {
        return points;
    }

    /**
     * Sums haversine segment lengths on a 6371 km sphere, giving 0 for fewer than two points; the
     * SDK instead reports the planned route's distance.
     */
    public int getDistance() {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            GeoPoint a = points.get(i - 1), b = points.get(i);
            double la1 = Math.toRadians(a.getLatitudeE6() / 1E6), la2 = Math.toRadians(b.getLatitudeE6() / 1E6);
            double dLo = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
            metres += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return (int) metres;
    }
}
