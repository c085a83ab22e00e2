package com.dalretra.mdm.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen density and the video-size labels of the player's rate menu.
 */
public class DisplayMetricsUtil {

	private static final Pattern NUMBER = Pattern.compile("\\d+");

	public static float getDipScale() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * {width, height} of one program tag of a multi-bitrate stream, the first two numbers in it
	 * (e.g. "1280x720" or "1280*720"); {0, 0} when the tag has fewer.
	 */
	public static int[] getWHFromVideoTag(String tag) {
		int[] wh = new int[2];
		Matcher m = NUMBER.matcher(tag == null ? "" : tag);
		for (int i = 0; i < 2 && m.find(); i++) {
			try {
				wh[i] = Integer.parseInt(m.group());
			} catch (NumberFormatException e) {
				return new int[2];
			}
		}
		if (wh[1] == 0)
			wh[0] = 0;
		return wh;
	}

	/**
	 * Quality label of a w x h video, by its shorter side: 1080P, 高清 (720), 标清 (480), 流畅 below,
	 * and the plain size text when the size is unknown.
	 */
	public static String parserDisplayHD(Context context, int w, int h) {
		int side = Math.min(w, h);
		if (side >= 1080)
			return "1080P";
		if (side >= 720)
			return "高清";
		if (side >= 480)
			return "标清";
		if (side > 0)
			return "流畅";
		return w + "x" + h;
	}
}
