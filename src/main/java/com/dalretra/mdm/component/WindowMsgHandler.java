/*
 * Runs web-page and popover operations that arrive as Messages, so they execute on the thread that
 * owns this handler's Looper. A single shared instance dispatches on msg.what. It can evaluate a
 * script in a window's main, header or footer WebView, open, move or close popover WebViews, or
 * run a script inside a popover. Popover state is shared through TmbWindow: the current web page's
 * popover list records each popover's name, geometry and views, and the current page layout holds
 * the views on screen. setContext must be called before a popover is opened, because new WebViews
 * are built from that Context.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.model.PopoverScriptVO;
import com.dalretra.mdm.model.PopoverVO;
import com.dalretra.mdm.model.WebPageVO;
import com.dalretra.mdm.model.WindowScriptVO;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DefaultWebViewClient;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.PullToRefreshWebView;

import java.util.List;

/**
 * Handler类,处理底层界面操作请求,例如Javascript脚本运行,窗口打开关闭等
 */
public class WindowMsgHandler extends Handler {
	private static final String TAG = WindowMsgHandler.class.getSimpleName();
	/**
	 * Read only when a new popover WebView is created, and null until setContext is called.
	 */
	private Context mContext;
	private static WindowMsgHandler instance = null;
	private WindowMsgHandler() {
	}
	
	/**
	 * The no-argument Handler constructor binds the handler to the Looper of the thread making the
	 * first call, so that thread must have a Looper; later calls share the same instance.
	 */
	public static synchronized  WindowMsgHandler getInstance() {
		if(instance == null) {
			instance = new WindowMsgHandler();
		}
		return instance;
	}

	/**
	 * 设置Window对应的Context
	 * 
	 * @param context
	 *            Window对应的Context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Constants.EVALUATE_WINDOW_JS_MESSAGE:
			// 执行Javascript脚本
			executeWindowJS(msg);
			break;
		case Constants.OPEN_POPOVER_MESSAGE:
			// 打开浮动窗口
			handleOpenPopover(msg);
			break;
		case Constants.EVALUATE_POPOVER_JS_MESSAGE:
			// 执行浮动窗口脚本
			executePopoverJS(msg);
			break;
		case Constants.CLOSE_POPOVER_MESSAGE:
			// 关闭浮动窗口
			closePopover(msg);
			break;
		case Constants.UPDATE_POPOVER_POSITION_MESSAGE:
			// 画面跳转时，重新设置浮动窗口的位置信息
			updatePopoverPosition(msg);
		}
	}

	private void handleOpenPopover(Message msg) {
		PopoverVO popoverVO = (PopoverVO) msg.getData().getSerializable(
				"popoverData");
		String popoverName = popoverVO.inPopName;
		List<PopoverVO> popoverList = TmbWindow.getCurrentWebPage().getPopoverList();
		PopoverVO existingPopoverVO = null;
		PullToRefreshWebView existingWebView = null;
		// Every popover view of the current page is taken off the layout, and only the one whose
		// name matches keeps JavaScript enabled and is put back below, so opening a popover hides
		// the others. An empty name matches nothing and always creates a new popover.
		for (PopoverVO popVO : popoverList) {
			if (!TextUtils.isEmpty(popoverName)
					&& popoverName.equals(popVO.inPopName)) {
				existingWebView = popVO.pullToRefreshWebView;
				existingPopoverVO = popVO;
				// 打开JavaScript
				((WebView) existingWebView.getRefreshableView()).getSettings().setJavaScriptEnabled(true);
			} else {
				// 关闭JavaScript
				((WebView) popVO.pullToRefreshWebView.getRefreshableView()).getSettings().setJavaScriptEnabled(false);
			}
			// 将所有的pullToRefreshWebView都移除
			TmbWindow.getCurrentPageLayout().removeView(popVO.pullToRefreshWebView);

		}

		if (existingPopoverVO == null) {
			PullToRefreshWebView pullToRefreshWebView = new PullToRefreshWebView(mContext, Constants.ENABLE_HEADER_FOOTER_BOUNCE);
			WebView popWebView = (WebView) pullToRefreshWebView
					.getRefreshableView();
			// Absolute http URLs are loaded as given; any other value is resolved as a path by
			// TmbWindow.generateUrlPath before the parameter string is handled.
			String popUrl = StringUtil.isHttpUrl(popoverVO.url) ? popoverVO.url
					: TmbWindow.generateUrlPath(popoverVO.url);
			popUrl = StringUtil.handleParamString(popUrl);
			LogUtil.d(TAG, "Current Window:"
					+ TmbWindow.getCurrentWebPage().getInWndName()
					+ " open popover url " + popUrl + "]");

			LogUtil.d(TAG, "popover width=" + popoverVO.width + "\t"
					+ " popover height=" + popoverVO.height + "\t"
					+ " popover x=" + popoverVO.x + "\t" + " popover y="
					+ popoverVO.y);

			WebViewUtil.addJavascriptInterface(popWebView, mContext);
			
			WebViewUtil.propertySetting(popWebView, new DefaultWebViewClient(mContext));
			popWebView.loadUrl(popUrl);

			// x and y become the left and top margins inside the RelativeLayout.
			RelativeLayout.LayoutParams mPopLayoutParams = new RelativeLayout.LayoutParams(
					popoverVO.width, popoverVO.height);
			mPopLayoutParams.topMargin = popoverVO.y;
			mPopLayoutParams.leftMargin = popoverVO.x;
			
			// Storing the views on the VO lets later name lookups move, script and remove this
			// popover.
			popoverVO.popWebView = popWebView;
			popoverVO.pullToRefreshWebView = pullToRefreshWebView;

			TmbWindow.getCurrentWebPage().getPopoverList().add(popoverVO);
			TmbWindow.getCurrentPageLayout().addView(pullToRefreshWebView,
					mPopLayoutParams);
		} else {
			
			// A reused popover keeps its stored geometry; the position and size in the new request
			// are not applied.
			RelativeLayout.LayoutParams mPopLayoutParams = new RelativeLayout.LayoutParams(
					existingPopoverVO.width, existingPopoverVO.height);
			mPopLayoutParams.topMargin = existingPopoverVO.y;
			mPopLayoutParams.leftMargin = existingPopoverVO.x;

			// Removing and re-adding moves the entry to the end of the list, and adding the view
			// last to the layout draws it above earlier children.
			TmbWindow.getCurrentWebPage().getPopoverList().remove(existingPopoverVO);
			TmbWindow.getCurrentWebPage().getPopoverList().add(existingPopoverVO);
			TmbWindow.getCurrentPageLayout().addView(existingWebView,
					mPopLayoutParams);
		}

	}
	
	/**
	 * 画面跳转时，需要将原有的浮动窗口进行设置。
	 * @param msg
	 */
	private void updatePopoverPosition(Message msg) {
		// Only popovers of the current page are searched; a name with no match changes nothing.
		PopoverVO popoverVOData = (PopoverVO)msg.getData().getSerializable("popoverData");
		PopoverVO popoverVO = TmbWindow.getPopoverByWebPage(popoverVOData.inPopName, TmbWindow.getCurrentWebPage());
		if(popoverVO != null) {
			PullToRefreshWebView pullToRefreshWebView = popoverVO.pullToRefreshWebView;
			RelativeLayout.LayoutParams mPopLayoutParams = new RelativeLayout.LayoutParams(
					popoverVOData.width, popoverVOData.height);
			mPopLayoutParams.topMargin = popoverVOData.y;
			mPopLayoutParams.leftMargin = popoverVOData.x;
			
			popoverVO.x = popoverVOData.x;
			popoverVO.y = popoverVOData.y;
			popoverVO.width = popoverVOData.width;
			popoverVO.height = popoverVOData.height;

			// Relies on listIndex holding this entry's current position, since set replaces
			// whatever entry sits at that index.
			TmbWindow.getCurrentWebPage().getPopoverList().set(popoverVO.listIndex, popoverVO);
			
			// Removing and adding the view again makes the new LayoutParams take effect.
			TmbWindow.getCurrentPageLayout().removeView(pullToRefreshWebView);
			TmbWindow.getCurrentPageLayout().addView(pullToRefreshWebView,
					mPopLayoutParams);
		}
		
	}

	private void executeWindowJS(Message msg) {
		// 执行javascript
		if (msg == null) {
			throw new IllegalArgumentException("Message can not be null");
		}

		Bundle data = msg.getData();
		WindowScriptVO windowScriptVO = (WindowScriptVO) data
				.getSerializable("windowScript");
		String windowName = windowScriptVO.windowName;
		String jsScriptStr = windowScriptVO.script;
		String inType = windowScriptVO.type;

		WebPageVO webPage = null;
		// An empty window name targets the current page; a name absent from TmbWindow.webViewMap
		// leaves webPage null and the script is dropped.
		if (TextUtils.isEmpty(windowName)) {
			webPage = TmbWindow.getCurrentWebPage();
		} else {
			webPage = TmbWindow.webViewMap.get(windowName);
		}

		if (webPage != null) {
			// type "0" targets the main WebView, "1" the header and "2" the footer; a missing
			// header or footer, or any other type, runs nothing. The script string goes to loadUrl
			// unchanged.
			if ("0".equals(inType)) {
				webPage.getWebView().loadUrl(jsScriptStr);
			} else if ("1".equals(inType)) {
				if (webPage != null && webPage.getHeaderWebView() != null) {
					// 设置头部脚本
					webPage.getHeaderWebView().loadUrl(jsScriptStr);
				}
			} else if ("2".equals(inType)) {
				if (webPage != null && webPage.getFooterWebView() != null) {
					// 设置底部脚本
					webPage.getFooterWebView().loadUrl(jsScriptStr);
				}
			}
		}

	}

	public void executePopoverJS(Message msg) {
		if (msg == null) {
			throw new IllegalArgumentException(
					"Popover Script Message Can not be null");
		}
		PopoverScriptVO popoverScriptVO = (PopoverScriptVO) msg.getData()
				.getSerializable("popoverScript");
		String windowName = popoverScriptVO.windowName;
		String popoverName = popoverScriptVO.popName;
		String script = popoverScriptVO.script;

		WebView popWebView = TmbWindow.getPopover(windowName, popoverName);
		if (popWebView != null) {
			popWebView.loadUrl(script);
		}
	}

	public void closePopover(Message msg) {
		// The name comes from msg.obj, not the bundle. Removing both the view and the list entry
		// means a later open of this name builds a new popover.
		String popoverName = (String) msg.obj;
		PopoverVO popoverVO = TmbWindow.getPopoverByWebPage(popoverName,
				TmbWindow.getCurrentWebPage());
		if (popoverVO == null) {
			return;
		}
		TmbWindow.getCurrentPageLayout().removeView(popoverVO.pullToRefreshWebView);
		TmbWindow.getCurrentWebPage().getPopoverList().remove(popoverVO);
	}

}
