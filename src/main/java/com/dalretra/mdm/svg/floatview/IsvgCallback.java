/*
 * Declares the callbacks an SVG view uses to request a hall and booth search, open a company's
 * details, flip a page and pass on a touch with its parsed JSON, bean and view.
 */
package com.dalretra.mdm.svg.floatview;

import android.view.MotionEvent;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.dalretra.mdm.svg.SvgBean;

public interface IsvgCallback {

	public void doSearch(String hallId, String boothNo);

	public void cpOpenCDetail(String companyId);

	public void pageFlip(int direction);

	public void onTouchSvg(String jsonStr, SvgBean svgBean, SVG svg,
			SVGImageView svgImageView, View convertView, MotionEvent event);

}
