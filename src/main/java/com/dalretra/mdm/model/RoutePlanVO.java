package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * A route search: type 0 driving, 1 transit, 2 walking; the driving policy; the city (transit)
 * and the two end points.
 */
public class RoutePlanVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public int routeType;
	public int drivingPolicy;
	public String city;
	public float startLatitude;
	public float startLongitude;
	public float endLatitude;
	public float endLongitude;

	public RoutePlanVO(int type, int routePolicy, String city, float startLatitude,
			float startLongitude, float endLatitude, float endLongitude) {
		this.routeType = type;
		this.drivingPolicy = routePolicy;
		this.city = city;
		this.startLatitude = startLatitude;
		this.startLongitude = startLongitude;
		this.endLatitude = endLatitude;
		this.endLongitude = endLongitude;
	}
}
