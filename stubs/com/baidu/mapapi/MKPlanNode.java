// Stand-in for the old Baidu map SDK's MKPlanNode (com.baidu.mapapi): a start or end of a route
// search.
package com.baidu.mapapi;

public class MKPlanNode {

    public GeoPoint pt;
    public String name;
}
