package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * A bus line search: the city and the line's name as the search keyword.
 */
public class BusLineVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String city;
	public String keyword;

	public BusLineVO(String city, String busLineName) {
		this.city = city;
		this.keyword = busLineName;
	}
}
