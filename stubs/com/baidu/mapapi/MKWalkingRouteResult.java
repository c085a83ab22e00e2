// Stand-in for the old Baidu map SDK's MKWalkingRouteResult (com.baidu.mapapi).
package com.baidu.mapapi;

public class MKWalkingRouteResult {

    private final MKRoutePlan plan;

    MKWalkingRouteResult(MKRoutePlan plan) {
        this.plan = plan;
    }

    public int getNumPlan() {
        return 1;
    }

    public MKRoutePlan getPlan(int index) {
        return plan;
    }
}
