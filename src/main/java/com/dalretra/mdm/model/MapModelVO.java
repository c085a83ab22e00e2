package com.dalretra.mdm.model;

import java.io.Serializable;
import java.util.List;

/**
 * What one uexBaiduMap call asks of the map screen: a centre, a zoom level, markers, a route plan
 * or a bus line search. Unset parts stay 0 or null.
 */
public class MapModelVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public float longitude;
	public float latitude;
	public int zoomLevel;
	public List<MarkInfoVO> markInfos;
	public RoutePlanVO routePlan;
	public BusLineVO poiSearch;

	public MapModelVO() {
	}
}
