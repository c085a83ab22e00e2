// Stand-in for the old Baidu map SDK's MKTransitRouteResult (com.baidu.mapapi).
package com.baidu.mapapi;

public class MKTransitRouteResult {

    private final MKTransitRoutePlan plan;

    MKTransitRouteResult(MKTransitRoutePlan plan) {
        this.plan = plan;
    }

    public int getNumPlan() {
        return 1;
    }

    public MKTransitRoutePlan getPlan(int index) {
        return plan;
    }
}
