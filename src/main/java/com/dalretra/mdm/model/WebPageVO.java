/*
 * Mutable holder for one window page. The constructor fixes the name, type, url, animation and
 * size. The views are attached later through setters, and the popover and overlay-name lists are
 * created with the object and changed in place by callers.
 */
package com.dalretra.mdm.model;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个窗口页面：主WebView、页面布局、头部/底部WebView、浮动窗口以及覆盖在页面上的子视图名称
 */
public class WebPageVO {
	/**
	 * Only url can change after construction, through setUrl.
	 */
	private String inWndName;
	private int inDataType;
	private String url;
	private int aniId;
	private int width;
	private int height;
	private int animDuration;

	private WebView webView;
	private RelativeLayout relativeLayout;
	private WebView headerWebView;
	private WebView footerWebView;
	/**
	 * Never replaced, so getPopoverList never returns null and callers change it directly.
	 */
	private List<PopoverVO> popoverList = new ArrayList<PopoverVO>();
	/** 覆盖在主WebView之上的子视图名称，按添加顺序 */
	private List<String> appendChild = new ArrayList<String>();

	public WebPageVO(String wndName, int dataType, String url, int aniId,
			int width, int height, int animDuration) {
		this.inWndName = wndName;
		this.inDataType = dataType;
		this.url = url;
		this.aniId = aniId;
		this.width = width;
		this.height = height;
		this.animDuration = animDuration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public String getInWndName() {
		return inWndName;
	}

	public List<PopoverVO> getPopoverList() {
		return popoverList;
	}

	public WebView getHeaderWebView() {
		return headerWebView;
	}

	public void setHeaderWebView(WebView headerWebView) {
		this.headerWebView = headerWebView;
	}

	public WebView getFooterWebView() {
		return footerWebView;
	}

	public void setFooterWebView(WebView footerWebView) {
		this.footerWebView = footerWebView;
	}

	/**
	 * 子视图名称列表，没有子视图时返回null
	 */
	public List<String> getAppendChild() {
		// Returns the live list, so callers' changes reach this page, and null when it is empty.
		// For example, after one addAppendChild("svg_map") it returns [svg_map], and after
		// clearChildView(0) it returns null.
		return appendChild.isEmpty() ? null : appendChild;
	}

	public void addAppendChild(String name) {
		appendChild.add(name);
	}

	/**
	 * 删除指定位置的子视图名称，位置不存在时不做处理
	 */
	public void clearChildView(int index) {
		// An index out of range, such as -1 when the list is empty, is ignored.
		if (index >= 0 && index < appendChild.size()) {
			appendChild.remove(index);
		}
	}
}
