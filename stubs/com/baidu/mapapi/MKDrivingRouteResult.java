// Stand-in for the old Baidu map SDK's MKDrivingRouteResult (com.baidu.mapapi).
package com.baidu.mapapi;

public class MKDrivingRouteResult {

    private final MKRoutePlan plan;

    MKDrivingRouteResult(MKRoutePlan plan) {
        this.plan = plan;
    }

    public int getNumPlan() {
        return 1;
    }

    public MKRoutePlan getPlan(int index) {
        return plan;
    }
}
