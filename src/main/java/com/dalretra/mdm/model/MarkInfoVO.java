/*
 * Serializable data object for one map marker.
 */
package com.dalretra.mdm.model;

import java.io.Serializable;

/**
 * One map marker: its point, image and texts.
 */
public class MarkInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public float markLongitude;
	public float markLatitude;
	public String markImageUrl;
	public int imageWidth;
	public int imageHeight;
	public String markTitle;
	public String markMessage;

	/**
	 * Here longitude comes before latitude, and the two go to markLongitude and markLatitude.
	 */
	public MarkInfoVO(String id, float longitude, float latitude, String imageUrl, int imageWidth,
			int imageHeight, String title, String message) {
		this.id = id;
		this.markLongitude = longitude;
		this.markLatitude = latitude;
		this.markImageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.markTitle = title;
		this.markMessage = message;
	}
}
