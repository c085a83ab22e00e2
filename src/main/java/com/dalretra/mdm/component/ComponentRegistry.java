/*
 * Manages the overlay views stacked above the current page, such as svg_map and monitorView, by
 * keeping their names in that page's appendChild list. back and closeSvgView remove the top view
 * from the current page layout and the matching top name, so the layout children and the name list
 * must stay in the same order.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.model.WebPageVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 窗口管理：TmbWindow在调用方使用的名称下，另管理页面上层的附加视图（svg_map、monitorView）
 */
public class ComponentRegistry extends TmbWindow {

	/** 最近一次带参数(?query)打开的地址 */
	public static String originalUrl = null;

	private static ComponentRegistry instance;

	public ComponentRegistry(Context context, WebView currentWebView) {
		super(context, currentWebView);
	}

	/**
	 * A lazily created singleton with null context and WebView, used only to reach the current
	 * page's overlay list.
	 */
	public static synchronized ComponentRegistry getInstance() {
		if (instance == null) {
			instance = new ComponentRegistry(null, null);
		}
		return instance;
	}

	public void setCurrentView(String name) {
		getCurrentWebPage().addAppendChild(name);
	}

	public void addComponentName(String name) {
		setCurrentView(name);
	}

	public Collection<String> getComponentNames() {
		WebPageVO page = getCurrentWebPage();
		// getAppendChild returns null when the list is empty, so both a missing page and an empty
		// list give an empty list here.
		List<String> names = page == null ? null : page.getAppendChild();
		return names == null ? new ArrayList<String>() : names;
	}

	public static RelativeLayout getRootLayout() {
		return getCurrentPageLayout();
	}

	/**
	 * 页面有附加视图时移除最上层的一个，否则关闭当前窗口
	 */
	public static void back() {
		List<String> names = getCurrentWebPage().getAppendChild();
		if (names != null && !names.isEmpty()) {
			removeTopComponent(names);
		} else {
			// With no overlays left, back closes the window.
			new TmbWindow(null).goBack();
		}
	}

	public static void closeSvgView() {
		List<String> names = getCurrentWebPage().getAppendChild();
		// Only removes when the newest overlay is svg_map; any other top view stays.
		if (names != null && !names.isEmpty()
				&& "svg_map".equals(names.get(names.size() - 1))) {
			removeTopComponent(names);
		}
	}

	private static void removeTopComponent(List<String> names) {
		RelativeLayout layout = getCurrentPageLayout();
		// Assumes the overlay views are the last children of the page layout. For example, with
		// names [svg_map, monitorView], the last child view and name index 1 are removed.
		layout.removeViewAt(layout.getChildCount() - 1);
		getCurrentWebPage().clearChildView(names.size() - 1);
	}

	@Override
	public String getUrlQuery() {
		// Takes the text after the first '?'. For example, "list.html?id=3&p=1" gives "id=3&p=1",
		// and an unset url or one without '?' gives "".
		if (TextUtils.isEmpty(originalUrl) || originalUrl.indexOf("?") == -1) {
			return "";
		}
		return originalUrl.substring(originalUrl.indexOf("?") + 1);
	}
}
