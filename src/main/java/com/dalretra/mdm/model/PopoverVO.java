/*
 * Describes one popover: its name, content type, url or data, position, size, font size and flag,
 * plus the views created for it.
 */
package com.dalretra.mdm.model;

import android.webkit.WebView;

import com.dalretra.mdm.view.PullToRefreshWebView;

import java.io.Serializable;

/**
 * 浮动窗口信息
 */
public class PopoverVO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String inPopName;
	public String inDataType;
	public String url;
	public String data;
	public int x;
	public int y;
	public int width;
	public int height;
	public int fontSize;
	public String flag;
	/** 在所属页面浮动窗口列表中的位置 */
	public int listIndex;
	/**
	 * Transient, so a deserialized copy has no views and must be rebound before use.
	 */
	public transient WebView popWebView;
	public transient PullToRefreshWebView pullToRefreshWebView;

	public PopoverVO(String inPopName, String inDataType, String url,
			String data, int x, int y, int width, int height, int fontSize,
			String flag) {
		this.inPopName = inPopName;
		this.inDataType = inDataType;
		this.url = url;
		this.data = data;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fontSize = fontSize;
		this.flag = flag;
	}

	/**
	 * For a popover known only by name and frame: the url, data and flag stay null, and fontSize
	 * and listIndex stay 0.
	 */
	public PopoverVO(String inPopName, int x, int y, int width, int height) {
		this.inPopName = inPopName;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
