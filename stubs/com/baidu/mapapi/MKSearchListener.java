// Stand-in for the old Baidu map SDK's MKSearchListener (com.baidu.mapapi): the answers of an
// MKSearch, error 0 on success.
package com.baidu.mapapi;

public interface MKSearchListener {

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);
}
