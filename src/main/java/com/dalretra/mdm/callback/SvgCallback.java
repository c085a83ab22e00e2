/*
 * Drives a single full-screen SVG map view for the web page. openSVG builds a SvgUIGroupRelative
 * from map JSON, and addMark hands it lists of tag strings for each map. showMap attaches it to
 * the root layout and selects a map, and closeSvg detaches it and may discard it. Every method
 * posts its work to the UI thread through ActivityUtil, and all of them share the svgView field,
 * so showMap and addMark do nothing until openSVG has created a view.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.svg.floatview.SvgUIGroupRelative;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SvgCallback extends BaseCallback {

	public static final String INTENT_ACTION_OPEN = "com.svgCallback.open";
	public static final String INTENT_ACTION_ADD_MARK = "com.svgCallback.addmarks";
	public static final String INTENT_ACTION_SHOW = "com.svgCallback.show";
	public static final String INTENT_ACTION_CLOSE = "com.svgCallback.close";

	public static final String INTENT_SVG_MAP_ID = "map_id";
	public static final String INTENT_SVG_MAP = "mapjson";
	public static final String INTENT_SVG_MARKS = "svg_marks";
	public static final String INTENT_SVG_ISCLEAN_MAP = "isClearMapCache";

	/**
	 * Static, so each constructor call replaces the context used by the UI-thread work of every
	 * instance.
	 */
	static Context ctx;
	SvgUIGroupRelative svgView;

	public SvgCallback(Context ctx) {
		super(ctx);
		SvgCallback.ctx = ctx;
	}

	public SvgCallback(Context ctx, WebView currentWebView) {
		super(ctx, currentWebView);
		SvgCallback.ctx = ctx;
	}

	public void addSvgLayout(String jsonStr) {
	}

	public void openSVG(String jsonStr, String gfname) {

	}

	public void openSVG(final String mapJson) {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				// Any previous view is reset before it is replaced, so at most one map view is
				// held; a null mapJson only clears it.
				if (svgView != null) {
					svgView.reset();
					svgView = null;
				}
				if (mapJson != null) {
					svgView = new SvgUIGroupRelative(ctx, mapJson);
				}
			}
		});
	}

	public void showMap(final String mapId) {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				if (svgView != null) {
					svgView.setVisibility(View.VISIBLE);
					svgView.setSelectedId(mapId);
					svgView.setLayoutParams(Constants.RELATIVE_FULL_SCREEN_PARAMS);
					// The view is added to the root layout only once; later calls re-show it and
					// change the selection.
					if (svgView.getParent() == null) {
						ComponentRegistry.getRootLayout().addView(svgView, Constants.RELATIVE_FULL_SCREEN_PARAMS);
						ComponentRegistry.getInstance().setCurrentView("svg_map");
					}
				}
			}
		});
	}

	public void addMark(final String mapId, final String jsonArray) {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray ja = new JSONArray(jsonArray);
					// An empty array returns before the view is touched.
					if (ja == null || ja.length() <= 0) {
						return;
					}
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < ja.length(); i++) {
						list.add(ja.getString(i));
					}
					if (svgView != null) {
						// A malformed array string throws JSONException, which is logged, and
						// nothing is tagged.
						svgView.putTagList(mapId, list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void closeSvg(final String isClearMapCache) {
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			@Override
			public void run() {
				// Detaching goes through ComponentRegistry.closeSvgView only while the view is
				// attached.
				if (svgView != null && svgView.getParent() != null) {
					ComponentRegistry.closeSvgView();
				}
				// Only "1" resets and drops the view; "0" or any other value keeps it cached for a
				// later showMap.
				if (!isClearMapCache.equalsIgnoreCase("0")) {
					if (isClearMapCache.equalsIgnoreCase("1")) {
						if (svgView != null) {
							svgView.reset();
							svgView = null;
							System.gc();
						}
					}
				}
			}
		});
	}
}
