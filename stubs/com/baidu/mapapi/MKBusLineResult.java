// Stand-in for the old Baidu map SDK's MKBusLineResult (com.baidu.mapapi): a bus line's name and
// route.
package com.baidu.mapapi;

public class MKBusLineResult {

    private final String busName;
    private final MKRoute route;

    MKBusLineResult(String busName, MKRoute route) {
        this.busName = busName;
        this.route = route;
    }

    public String getBusName() {
        return busName;
    }

    public MKRoute getBusRoute() {
        return route;
    }
}
