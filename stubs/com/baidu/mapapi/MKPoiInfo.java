// Stand-in for the old Baidu map SDK's MKPoiInfo (com.baidu.mapapi): one place found.
package com.baidu.mapapi;

public class MKPoiInfo {

    public static final int POI_TYPE_NORMAL = 0;
    public static final int POI_TYPE_BUS_LINE = 2;

    public String name;
    public String uid;
    public String city;
    public int ePoiType;
    public GeoPoint pt;
}
