/*
 * Holds one map entry's display name, map id, SVG url and optional SVG text; the static tag
 * strings are the key names for those fields.
 */
package com.dalretra.mdm.svg;

public class SvgBean {

	public static String nameTag = "name";
	public static String mapidTag = "mapid";
	public static String urlTag = "url";

	public String name = ""; // 拼接显示的名字，供显示
	public String mapid = "";
	public String url = "";
	public String svgData;

	public SvgBean(String name, String mapId, String svgUrl) {
		this.name = name;
		this.mapid = mapId;
		this.url = svgUrl;
	}

	public String getBoxName() {
		return null;
	}

	public String getSvgUrl() {
		return this.url;
	}
}
