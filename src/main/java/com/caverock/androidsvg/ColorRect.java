/*
 * Bundles an identifier, a rectangle and a color; defaultColor is one static value shared by every
 * instance.
 */
package com.caverock.androidsvg;

import android.graphics.Color;
import android.graphics.RectF;

public class ColorRect {
	
	RectF rect;
	String id;
	int color;
	public static int defaultColor = Color.RED;
	
	public ColorRect(String id, RectF rect, int color) {
		this.rect = rect;
		this.id = id;
		this.color = color;
	}
	

}
