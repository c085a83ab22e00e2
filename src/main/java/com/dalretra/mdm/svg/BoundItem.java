package com.dalretra.mdm.svg;

import com.caverock.androidsvg.SVG;

public class BoundItem {

	SVG.Box bound;
	String text;
	String id;

	public BoundItem(SVG.Box mbound, String txt, String mid) {
		this.bound = mbound;
		this.text = txt;
		this.id = mid;
	}

	public void setId(String mid) {
		this.id = mid;
	}

	/**
	 * Returns the midpoint of the bound as {x, y}, or null when no bound is set.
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
