// Stand-in for the old Baidu map SDK's MKTransitRoutePlan (com.baidu.mapapi): a transit plan in
// a city between two points.
package com.baidu.mapapi;

public class MKTransitRoutePlan {

    private final String city;
    private final MKRoute route;

    MKTransitRoutePlan(String city, MKRoute route) {
        this.city = city;
        this.route = route;
    }

    public String getCity() {
        return city;
    }

    public GeoPoint getStart() {
        return route.getStart();
    }

    public GeoPoint getEnd() {
        return route.getEnd();
    }

    public int getDistance() {
        return route.getDistance();
    }
}
