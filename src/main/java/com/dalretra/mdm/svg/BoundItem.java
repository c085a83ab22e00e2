/*
 * Holds an SVG bounding box together with a text and an id, and computes the midpoint of that box.
 */
package com.dalretra.mdm.svg;

import com.caverock.androidsvg.SVG;

public class BoundItem {

	SVG.Box bound;
	String text;
	String id;

	public BoundItem(SVG.Box bound, String text, String id) {
		this.bound = bound;
		this.text = text;
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns null when no box is set; otherwise {x, y} halfway between the box's edges, e.g. minX
	 * 10 and maxX 30 give x 20.
	 */
	public float[] getCenterPoint() {
		float[] center = null;
		if (null != bound) {
			center = new float[] {
					(bound.maxX() + bound.minX) / 2,
					(bound.maxY() + bound.minY) / 2
			};
		}

		return center;
	}

}
