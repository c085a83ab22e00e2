package com.dalretra.mdm.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.model.PopoverScriptVO;
import com.dalretra.mdm.model.PopoverVO;
import com.dalretra.mdm.model.WebPageVO;
import com.dalretra.mdm.model.WindowScriptVO;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DefaultWebViewClient;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.JSConfigJson;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.PullToRefreshWebView;
import com.dalretra.mdm.view.WindowsOneRelative;

import java.io.File;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the context, an optional caller WebView and their own animation, sibling and
 * old-layout state, while the window stack, page map, current name and open timestamp are static,
 * so every instance sees and changes the same navigation.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TmbWindow {
	
	/**
	 * Used to build views and dialogs and to read resources and config; actionSheet casts it to
	 * Activity, so it must be one there.
	 */
	Context context;

	/**
	 * Only the two-argument constructor assigns this; the bounce, animation, sibling-callback and
	 * dialog-callback methods all dereference it or pass it on.
	 */
	WebView currentWebView;
	private static final String TAG = TmbWindow.class.getSimpleName();
	/**
	 * Read by getUrlQuery; while it is null or empty the query is "".
	 */
	public static String urlWithQuery = null;

	/**
	 * Maps a window name to its page; reLoad pops names from the stack without removing them here,
	 * so a popped page stays until open stores a page under the same name.
	 */
	public static Map<String, WebPageVO> webViewMap = new HashMap<String, WebPageVO>();
	/**
	 * Window names in navigation order, with the top being the current window; getCurrentWebPage,
	 * getCurrentPageLayout and getCurrentWebView all start from peek().
	 */
	public static Stack<String> webViewStack = new Stack<String>();
	/**
	 * Starts as "root" and is reassigned by open and reLoad; openSlibing only attaches a sibling
	 * when this equals the current page's name.
	 */
	public static String currentWindowName = "root";

	public TmbWindow(Context c) {
		this.context = c;
	}

	public TmbWindow(Context c, WebView currentWebView) {
		this.context = c;
		this.currentWebView = currentWebView;
	}

	/**
	 * Delegates with width, height and flag all 0; the string size arguments are not parsed.
	 */
	public void open(String inWndName, int inDataType, String wwwUrl,
			String inAniID, String inWidth, String inHeight, String inFlag,
			int animDuration) {
		open(inWndName, inDataType, wwwUrl, inAniID, 0, 0, 0, animDuration);
	}

	/**
	 * Static, so the one-second gate in open applies across all instances.
	 */
	private static long lastOpenTime = 0;
    /**
     * Null until beginAnimation runs; every set*, make* and commit method after it reads this
     * field.
     */
    private AnimationSet animationSet;
    /**
     * Kept in a field so the page-finished and animation-end callbacks can reach it; they read it
     * when they run, so a later open on the same instance changes which layout they remove.
     */
    private RelativeLayout oldPageLayout;
    private WebView headerWebView;
    private WebView footerWebView;

	/**
	 * Same as the full overload with isIndex false, so the index-loading notification config never
	 * delays showing the page.
	 */
	public void open(String inWndName, int inDataType, String wwwUrl,
			String inAniID, int inWidth, int inHeight, int inFlag,
			int animDuration) {
		open(inWndName, inDataType, wwwUrl, inAniID, inWidth, inHeight, inFlag,
				animDuration, false);
	}

	/**
	 * Resolves the URL, tears down windows above an existing one of the same name, builds a new
	 * page layout holding a fresh WebView, loads it and pushes the window name. Local pages stay
	 * hidden until onPageFinished shows them with an animation; http pages show at once.
	 */
	public void open(String inWndName, int inDataType, String wwwUrl,
			String inAniID, int inWidth, int inHeight, int inFlag,
			final int animDuration, final boolean isIndex) {
		long now = System.currentTimeMillis();

		int tempaniId = 0;
		// A non-numeric animation id makes Integer.parseInt throw NumberFormatException; null or
		// "" means id 0.
		if(inAniID!=null&&!inAniID.equalsIgnoreCase("")){
			tempaniId=Integer.parseInt(inAniID);
		}
		final int aniId= tempaniId;
		if (now - lastOpenTime > 1000) {
			if (!(TextUtils.isEmpty(wwwUrl))) {
				// Reopening the window already on top returns unless its layout holds extra
				// children; if the last appended child is "svg_map", that top child is removed,
				// and open then goes on to build a replacement page.
				if(!webViewStack.isEmpty()&&inWndName.equals(webViewStack
						.peek())){
					LogUtil.d(TAG, "打开的窗口已经位于栈顶，则直接xu返回");
						// Child count 1 means only the main WebView is present, so there is
						// nothing to refresh and the call stops before lastOpenTime is updated.
						if(getCurrentPageLayout().getChildCount() > 1){
							if(getCurrentWebPage().getAppendChild()!=null){
								List<String> appendchildren=getCurrentWebPage().getAppendChild();
								int length=appendchildren.size();
								if (appendchildren.get(length-1).equalsIgnoreCase("svg_map")){
									int idx = getCurrentPageLayout().getChildCount() - 1;
									hideCurrentPageChildView(idx);
									getCurrentWebPage().clearChildView(idx);
								}
							}
						}else{
							return;
						}
					
				}

				// 统一关闭系统dialog
				MessageHandler.sendCloseDialogMsg();

				// Set before the existence check below, so handleExistence compares against the
				// window being opened.
				currentWindowName = inWndName;
				final WebPageVO webPage = new WebPageVO(inWndName, inDataType,
						wwwUrl, aniId, inWidth, inHeight, animDuration);
				// Resets key reporting set through setReportKey, so each new page starts with no
				// reported keys.
				Constants.KEY_FLAG = 0;

				boolean isHttp = StringUtil.isHttpUrl(wwwUrl);
				String url = isHttp ? wwwUrl : generateUrlPath(wwwUrl);
				url = StringUtil.handleParamString(url);
				webPage.setUrl(url);

				LogUtil.d(TAG, "Window Name: [" + inWndName
						+ "] Window Absolute URL：[" + url + "]");

				// 全局变量，记录当前显示的layout
				oldPageLayout = getCurrentPageLayout();
				// With no current page, nothing is disabled or pruned; JavaScript on the covered
				// page is switched off here and reLoad switches it back on.
				if (null != oldPageLayout) {
					getCurrentWebView().getSettings().setJavaScriptEnabled(
							false);

					// If the name is anywhere in the stack, it and every window above it are
					// dropped before the new page is pushed, so the name is not stacked twice.
					if (isWebViewExists(currentWindowName)) {
						handleExistence();
					}
				}
				// 一个完整的页面
				WindowsOneRelative windowsOneRelative = new WindowsOneRelative(
						context, MDMActivity.mPageLayout);
				// The WindowsOneRelative is attached to the activity's page layout only long
				// enough to build the browser; its WebView is moved into a new layout below.
				windowsOneRelative.setVisibility(View.VISIBLE);
				MDMActivity.mPageLayout.addView(windowsOneRelative);

				windowsOneRelative.initBrowserView();
				final WebView webView = windowsOneRelative.mMulBrowser.mMainBrowserView;
				// Local pages stay GONE until onPageFinished makes them visible, which hides a
				// half-rendered page.
				webView.setVisibility(isHttp ? View.VISIBLE : View.GONE);

				// Read once per open; the string "true" means the first page should still animate
				// in over the activity's page layout.
				final String indexNeedsAni= PropertiesUtil.readValue("load_index_needs_animation");
				WebViewUtil
						.propertySetting(
								webView,
								StringUtil.isHttpUrl(wwwUrl) ? new DefaultWebViewClient(
										context) : new DefaultWebViewClient(
										context) {

									// Only installed for non-http URLs; the http branch uses a
									// plain DefaultWebViewClient and removes the old layout right
									// away instead.
									@Override
									public void onPageFinished(WebView view,
											String url) {
										super.onPageFinished(view, url);
										LogUtil.d(TAG, "url:"+url+"	主窗口加载完成");
										Animation animation = AnimationUtils
												.loadAnimation(
														context,
														ResourcesUtil
																.getAnimResIndentifier(getAniByID(aniId)));
										animation.setFillAfter(true);
										// 动画时长
										animation
												.setDuration(animDuration == 0 ? 250
														: animDuration);
										animation
												.setDetachWallpaper(true);
									
										animation
												.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationStart(
															Animation animation) {

													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {

													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
														// Removes the page that was covered, or the
														// activity's page layout when this was the first
														// window, once the slide-in has finished.
														MDMActivity.mGlobalLayout
																.removeView(oldPageLayout == null ? MDMActivity.mPageLayout
																		: oldPageLayout);
													}
												});
										// 首页需等待加载完成通知时，由finishLoadIndexData负责显示
										if(!(isIndex&&"1".equalsIgnoreCase(JSConfigJson.getConfigValue(context, "www/MDMConfig.json", "index_finish_loading_notify")))){
											// Skipped only for an index page when MDMConfig.json
											// sets index_finish_loading_notify to "1";
											// finishLoadIndexData then shows it. The else below
											// pairs with the inner if: the first page without
											// index animation drops the activity's layout at once,
											// and any other page animates and drops the old layout
											// in onAnimationEnd.
											view.setVisibility(View.VISIBLE);
											if(oldPageLayout==null&&!"true".equals(indexNeedsAni))
											MDMActivity.mGlobalLayout
													.removeView(MDMActivity.mPageLayout);
										else
											view.setAnimation(animation);
									}
										// After a notification launch, startFromWhere() runs in
										// the page one second after load, and the flag is cleared
										// so later page loads do not repeat it.
										if(MDMActivity.isNotification){
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													WebViewUtil.executeJS("javascript:startFromWhere()");
												}
											}, 1000);
											MDMActivity.isNotification = false;
										}
										
									}
								});
				// 添加webviewplugin
				WebViewUtil.addJavascriptInterface(webView, context);

				// Loading starts before the WebView is moved to its new parent; the view is
				// detached and reattached, not recreated.
				webView.loadUrl(url);
				webView.requestFocus();

				// Detaches the WebView from the WindowsOneRelative hierarchy, since a view can
				// have only one parent when added to pageLayout.
				if (null != webView && null != webView.getParent()) {
					((RelativeLayout) webView.getParent()).removeView(webView);
				}
				// This fresh layout is what webViewMap stores as the page's layout and what reLoad
				// later removes and re-adds.
				RelativeLayout pageLayout = new RelativeLayout(context);
				pageLayout.addView(webView, Constants.RELATIVE_FULL_SCREEN_PARAMS);
				webPage.setWebView(webView);
				webPage.setRelativeLayout(pageLayout);
				//删除oldpagelayout只有是http的情况才进行删除
				if (isHttp)
					MDMActivity.mGlobalLayout.removeView(oldPageLayout == null ? MDMActivity.mPageLayout
							: oldPageLayout);

				// For http pages the old layout was removed just above; for local pages it stays
				// visible underneath until the animation ends.
				MDMActivity.mGlobalLayout.addView(pageLayout,
						Constants.LINEAR_FULL_SCREEN_PARAMS);

				// 存储所有窗口
				webViewMap.put(currentWindowName, webPage);
				// Pushed last, so getCurrentWebPage still returned the previous page while the URL
				// was resolved.
				webViewStack.push(currentWindowName);
				LogUtil.d(TAG, "Current Window Stack:" + webViewStack);
			} else {
				return;
			}
		}
		// Not reached by the early returns for an empty URL or an unchanged top window.
		lastOpenTime = now;
	}

	/**
	 * Any id other than the three other move-in constants falls back to the right-to-left slide;
	 * the returned name is looked up as an anim resource.
	 */
	public static String getAniByID(int aniID) {
		String ani;
		switch (aniID) {
		case Constants.ANI_LEFT_TO_RIGHT_MOVEIN:// 从左到右
			ani = "translate_left_to_right_movein";
			break;
		case Constants.ANI_RIGHT_TO_LEFT_MOVEIN:
			ani = "translate_right_to_left_movein";
			break;
		case Constants.ANI_TOP_TO_BOTTOM_MOVEIN:
			ani = "translate_top_to_bottom_movein";
			break;
		case Constants.ANI_BOTTOM_TO_TOP_MOVEIN:
			ani = "translate_bottom_to_top_movein";
			break;
		default:
			ani = "translate_right_to_left_movein";
			break;
		}
		return ani;
	}

	/**
	 * 处理webViewStack中已经存在的Window情况。 主要清理定位在该Window之上的window。
	 */
	private void handleExistence() {
		// Walks from the top down and pops once per step, so index i always equals the top.
		// Example: stack [root, a, b, c], reopening b pops c, then b, leaving [root, a] with both
		// entries removed from the map.
		int stackSize = webViewStack.size();
		for (int i = stackSize - 1; i >= 0; i--) {
			if (currentWindowName.equals(webViewStack.get(i))) {
				webViewMap.remove(webViewStack.peek());
				webViewStack.pop();
				break;
			} else {
				webViewMap.remove(webViewStack.get(i));
				webViewStack.pop();
			}
		}
	}

	/**
	 * inType "1" builds a header WebView aligned to the top of the current page, "2" a footer
	 * aligned to the bottom, with the given height and full width. Its HTML is the file at inUrl
	 * followed by inData, loaded with the file's directory as base URL so relative links resolve.
	 */
	public void openSlibing(final String inType, String inDataType,
			String inUrl, String inData, int inWidth, int inHeight) {
		// Does nothing when there is no current page.
		if (null != this.getCurrentWebPage()) {
			if ("1".equals(inType)) {
				headerWebView = new WebView(context);
				headerWebView.setBackgroundColor(0x00000000);
			} else if ("2".equals(inType)) {
				footerWebView = new WebView(context);
				footerWebView.setBackgroundColor(0x00000000);
			}
			WebViewUtil
					.propertySetting(
							"1".equals(inType) ? headerWebView : footerWebView,
							new DefaultWebViewClient(context) {

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);
									// When the sibling finishes loading, the main page is told
									// through window.<OBJECT_PREFIX>Onload(inType), run in
									// currentWebView.
									String onloadJS = "javascript:window."
											+ Constants.OBJECT_PREFIX
											+ "Onload(" + inType + ")";

									WebViewUtil.executeJS(onloadJS,
											currentWebView);

								}
							});

			// 添加webviewplugin
			WebViewUtil.addJavascriptInterface(
					"1".equals(inType) ? headerWebView : footerWebView, context);

			// FILL_PARENT width, with the height taken as passed in pixels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, inHeight);
			layoutParams.addRule("1".equals(inType) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);

			String actualAbsoluteUrl = generateUrlPath(inUrl);
			String html = generateHtmlContent(inData, actualAbsoluteUrl);

			// Attaches only if the current page is still the window named by currentWindowName.
			if (currentWindowName.equals(getCurrentWebPage().getInWndName())) {
				if ("1".equals(inType)) {
					headerWebView.loadDataWithBaseURL(actualAbsoluteUrl
							.substring(
									0,
									actualAbsoluteUrl.lastIndexOf("/")
											+ 1), html, "text/html", "UTF-8",
							null);
					getCurrentPageLayout().addView(headerWebView,
							layoutParams);
					getCurrentWebPage().setHeaderWebView(
							headerWebView);
				} else if ("2".equals(inType)) {
					footerWebView.loadDataWithBaseURL(actualAbsoluteUrl
							.substring(
									0,
									actualAbsoluteUrl.lastIndexOf("/")
											+ 1), html, "text/html", "UTF-8",
							null);
					getCurrentPageLayout().addView(footerWebView,
							layoutParams);
					getCurrentWebPage().setFooterWebView(
							footerWebView);
				}
				// Stores the page back under the top name; it is the same object already held
				// there.
				webViewMap.put(webViewStack.lastElement(),
						this.getCurrentWebPage());
			}
			
		}
	}

	private String generateHtmlContent(String inData,
			String actualAbsoluteUrl) {
		String wwwAbsoluteUrl = actualAbsoluteUrl
				.substring(("file://" + Constants.WWW_DIRECTORY)
						.length());
		String readResult;
		// The asset directory is read through the asset manager; any other root is read as a file
		// path on external storage.
		if (Constants.WWW_DIRECTORY.equals("/android_asset/")) {
			readResult = FileUtils.getFromAssets(wwwAbsoluteUrl,
					context);
		} else {
			readResult = FileUtils.getFromSDcard(Constants.WWW_DIRECTORY
					+ wwwAbsoluteUrl);
		}
		String html = readResult + inData
				+ "</body></html>";
		return html;
	}

	/**
	 * Shows the header for "1" or the footer for "2", which must have been created by openSlibing
	 * first, then calls window.<OBJECT_PREFIX>Onshow(inType) in the main page.
	 */
	public void showSlibing(String inType) {
		if ("1".equals(inType)) {
			headerWebView.setVisibility(View.VISIBLE);
		}
		if ("2".equals(inType)) {
			footerWebView.setVisibility(View.VISIBLE);
		}

		String windowOnShowScript = "javascript:window."
				+ Constants.OBJECT_PREFIX + "Onshow(" + inType + ")";
		WebViewUtil.executeJS(windowOnShowScript, currentWebView);
	}

	public void openPopover(String inPopName, String inDataType, String url,
			String data, int x, int y, int width, int height, int fontSize,
			String flag) {
		// Only packs the arguments into a PopoverVO; the popover is created when WindowMsgHandler
		// handles OPEN_POPOVER_MESSAGE.
		Message openPopoverMsg = WindowMsgHandler.getInstance()
				.obtainMessage();
		openPopoverMsg.what = Constants.OPEN_POPOVER_MESSAGE;

		Bundle popoverData = new Bundle();

		PopoverVO popoverVO = new PopoverVO(inPopName, inDataType, url, data,
				x, y, width, height, fontSize, flag);

		popoverData.putSerializable("popoverData", popoverVO);

		openPopoverMsg.setData(popoverData);

		WindowMsgHandler.getInstance().sendMessage(openPopoverMsg);

	}

	/**
	 * The popover name travels as msg.obj; WindowMsgHandler does the removal.
	 */
	public void closePopover(String inPopName) {

		Message closePopoverMsg = WindowMsgHandler.getInstance()
				.obtainMessage();
		closePopoverMsg.what = Constants.CLOSE_POPOVER_MESSAGE;
		closePopoverMsg.obj = inPopName;

		WindowMsgHandler.getInstance().sendMessage(closePopoverMsg);

	}

	public static String generateUrlPath(String url) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("Url参数不合法:" + url);
		}

		if (url.startsWith(SDCardUtil.getSDCardDir())) {
			return "file://" + url;
		}

		WebPageVO currentWebPage = getCurrentWebPage();
		// With no current page there is nothing to resolve against, so the www/index.html entry
		// page is returned.
		if (currentWebPage == null) {
			return "file://" + Constants.WWW_DIRECTORY + "www/index.html";
		}

		String curUrl = currentWebPage.getUrl();
		if (-1 == url.indexOf("../")) {
			if (url.startsWith(File.separator)) {
				return "file://" + Constants.WWW_DIRECTORY + "www"
						+ url;
			}
			// Otherwise it resolves next to the current page: current ".../www/a/page.html" and
			// "b.html" give ".../www/a/b.html".
			int endIdx = curUrl.lastIndexOf(File.separator);
			String curDir = curUrl.substring(0, endIdx);
			return curDir + File.separator + url;
		}

		// From here the current URL is cut to start at its first "www", and the result is rebuilt
		// under WWW_DIRECTORY.
		curUrl = curUrl.substring(curUrl.indexOf("www"));

		// Counts leading "../" by splitting on them. Example: current "www/a/b/page.html", url
		// "../../c/x.html" gives urlDirs ["", "", "c/x.html"], so actualDirs is 2; the loop keeps
		// 4-1-2 = 1 directory, "www/", and appends "c/x.html" to give "www/c/x.html".
		String[] urlDirs = url.split("\\.\\./");
		String[] curUrlDirs = curUrl.split(File.separator);
		int actualDirs = urlDirs.length - 1;

		StringBuffer actualDirectory = new StringBuffer();
		for (int i = 0; i < curUrlDirs.length - 1 - actualDirs; i++) {
			actualDirectory.append(curUrlDirs[i]).append(File.separator);
		}
		actualDirectory.append(urlDirs[urlDirs.length - 1]);

		return "file://" + Constants.WWW_DIRECTORY
				+ actualDirectory.toString();
	}

	/**
	 * 判断指定名称的窗口是否已在窗口栈中
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isWebViewExists(String name) {
		// Matches by equals against every entry of the stack, not just the top.
		return -1 != webViewStack.indexOf(name);
	}

	public static WebPageVO getWebPageByName(String name) {
		return webViewMap.get(name);
	}

	public void close() {
		goBack();
	}

	/**
	 * An empty name offers the exit dialog; otherwise the stack is unwound through reLoad.
	 */
	public void goBackTo(String windowName) {
		LogUtil.d(TAG, "Before Back:" + webViewStack);
		if (TextUtils.isEmpty(windowName)) {
			exitAppWithDialog();
		} else {
			LogUtil.d(TAG, "windowName:" + windowName);
			reLoad(windowName);
		}
	}

	/**
	 * The actual shutdown happens in MessageHandler on CLOSE_MDM_MESSAGE.
	 */
	public void exitApp() {
		MessageHandler.getInstance().sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
	}

	public void exitAppWithDialog() {
		// Confirming sends the close message through exitApp; cancelling only dismisses.
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(ResourcesUtil
						.getStringResIndentifier("exit_dialog")));

		exitDialog.setPositiveButton(
				context.getString(ResourcesUtil
						.getStringResIndentifier("exit_dialog_ok")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exitApp();
					}
				});

		exitDialog.setNegativeButton(
				context.getString(ResourcesUtil
						.getStringResIndentifier("exit_dialog_cancel")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		exitDialog.show();
	}

	/**
	 * Pops the windows above windowName and restores the new top, or pops windowName itself when
	 * it is already the top. Example: [root, a, b] with "a" pops b; with "b", size 0 becomes 1 and
	 * b is popped, so both show a.
	 */
	public void reLoad(String windowName) {
		// 首页不会被退出
		if (TextUtils.isEmpty(windowName) || ("root".equals(windowName))
				&& 1 == webViewStack.size() || !isWebViewExists(windowName)) {
			return;
		}

		LogUtil.d(TAG, "Pop of the stack：" + windowName);
		// The layout of the window being left is taken off the screen before any popping.
		RelativeLayout pageLayout = getCurrentPageLayout();
		MDMActivity.mGlobalLayout.removeView(pageLayout);

		int size;
		try {
			size = webViewStack.size()
					- webViewStack.indexOf(windowName) - 1;
		} catch (Exception e) {
			LogUtil.e(TAG, "reload window name:" + windowName
					+ "occurs exceptions:" + e.toString());
			return;
		}
		// 至少弹出一个窗口
		if(size==0)
			size=1;
		for (int i = 0; i < size; i++) {
			webViewStack.pop();
		}
		currentWindowName = webViewStack.peek();
		LogUtil.d(TAG, "After Pop, stack window:" + webViewStack);

		pageLayout = getCurrentPageLayout();
		// Re-enables the JavaScript that open disabled when this page was covered, then resets key
		// reporting and runs onResume() through WebViewUtil.
		getCurrentWebView().getSettings().setJavaScriptEnabled(true);

		Constants.KEY_FLAG = 0;
		WebViewUtil.executeJS("javascript:onResume()");

		// The restored layout is detached from any parent first, since addView would fail on a
		// view that already has one.
		if (pageLayout != null && pageLayout.getParent() != null)
			((RelativeLayout) pageLayout.getParent())
					.removeView(pageLayout);

		MDMActivity.mGlobalLayout.addView(pageLayout);
	}

	/**
	 * 处理硬件返回键。栈中Window大于1个时后退，等于1个时退出。
	 */
	public void goBack() {
		LogUtil.d(TAG, "Current Window stack: " + webViewStack);

		// With one window or none the app is closed without a dialog; otherwise reLoad of the top
		// pops exactly that window.
		if (webViewStack.size() <= 1) {
			MessageHandler.getInstance().sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
		} else {
			reLoad(webViewStack.lastElement());
		}
	}

	/**
	 * Unlike goBack, the last window shows the exit dialog when loadUrl is empty and closes
	 * directly otherwise.
	 */
	public void keyBack(String loadUrl) {
		// 栈中窗口数量大于1时返回上一级，否则弹出退出对话框或直接退出应用

		if (webViewStack.size() > 1) {
			goBack();
		} else {
			if (TextUtils.isEmpty(loadUrl)) {
				exitAppWithDialog();
			} else {
				MessageHandler.getInstance()
						.sendEmptyMessage(Constants.CLOSE_MDM_MESSAGE);
			}
		}
	}

	public void goForward() {
		if (webViewStack.size() < 1) {
			return;
		}
	}

	/**
	 * (0, 1) sets KEY_FLAG 1 and returns KEYCODE_BACK; (1, 1) sets 2 and returns KEYCODE_MENU; any
	 * inEnable of 0 clears KEY_FLAG; other combinations leave KEY_FLAG as it was. All cases other
	 * than the two enables return -1.
	 */
	public int setReportKey(int inKeyCode, int inEnable) {
		LogUtil.d(TAG, "Page set report key, keyCode:" + inKeyCode);

		int key = -1;
		if (inKeyCode == 0 && inEnable == 1) {
			Constants.KEY_FLAG = 1;
			key = KeyEvent.KEYCODE_BACK;
		} else if (inKeyCode == 1 && inEnable == 1) {
			Constants.KEY_FLAG = 2;
			key = KeyEvent.KEYCODE_MENU;
		} else {
			if (inEnable == 0) {
				Constants.KEY_FLAG = 0;
			}
		}
		return key;
	}

	public void bringToFront() {

		// Like the bounce methods, this acts only when the WebView's parent is a
		// PullToRefreshWebView and is a no-op otherwise.
		ViewParent viewParent = currentWebView.getParent();

		if (viewParent instanceof PullToRefreshWebView) {
			PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) viewParent;
			pullToRefreshWebView.bringToFront();
		}
	}

	public void beginAnimation() {
		// Must run before the other animation methods; true makes the child animations share the
		// set's interpolator, and the defaults are 250 ms with no repeats.
		animationSet = new AnimationSet(true);
		animationSet.setDuration(250);
		animationSet.setRepeatCount(0);
	}

	public void setAnimationDelay(long inDelay) {
		animationSet.setStartOffset(inDelay);
	}

	public void setAnimationDuration(long inDuration) {

		// Negative durations are ignored, leaving the previous value.
		if (inDuration >= 0)
			animationSet.setDuration(inDuration);
	}

	public void setAnimationRepeatCount(int inCount) {
		animationSet.setRepeatCount(inCount);
	}

	public void setAnimationAutoReverse(int inReverse) {

		// Applies only when a repeat count above 0 was set: 1 sets fill-before, any other value
		// fill-after.
		if (animationSet.getRepeatCount() > 0) {
			if (1 == inReverse) {
				animationSet.setFillBefore(true);
			} else {
				animationSet.setFillAfter(true);
			}
		}
	}

	public void makeTranslation(int inToX, int inToY, int inToZ) {
	}

	public void makeScale(float inToX, float inToY, float inToZ) {
		// Scales from full size to inToX and inToY around the view's top-left corner; inToZ has no
		// effect.
		Animation scaleAnimation = new ScaleAnimation(1f, inToX, 1f, inToY);

		animationSet.addAnimation(scaleAnimation);

	}

	public void makeRotate(int inDegrees, int inX, int inY, int inZ) {

	}

	public void makeAlpha(float inAlpha) {

	}

	/**
	 * Starts the accumulated set on the PullToRefreshWebView parent; nothing happens when
	 * beginAnimation was never called.
	 */
	public void commitAnimation() {
		ViewParent viewParent = currentWebView.getParent();

		if (viewParent instanceof PullToRefreshWebView) {
			if (null != animationSet) {
				PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) viewParent;
				pullToRefreshWebView.startAnimation(animationSet);
			}
		}

	}

	public void setPopoverFrame(String inPopName, int inX, int inY,
			int inWidth, int inHeight) {
		Message openPopoverMsg = WindowMsgHandler.getInstance()
				.obtainMessage();
		openPopoverMsg.what = Constants.UPDATE_POPOVER_POSITION_MESSAGE;

		Bundle popoverData = new Bundle();

		PopoverVO popoverVO = new PopoverVO(inPopName, inX, inY, inWidth,
				inHeight);

		popoverData.putSerializable("popoverData", popoverVO);

		openPopoverMsg.setData(popoverData);

		WindowMsgHandler.getInstance().sendMessage(openPopoverMsg);
	}

	public void historyBack(String windowName, String popName) {

		// getPopover throws IllegalArgumentException for an empty popover name or an unknown
		// window; history moves only when the WebView has somewhere to go.
		WebView popWebView = getPopover(windowName, popName);

		if (null != popWebView && popWebView.canGoBack()) {
			popWebView.goBack();
		}
	}

	public void historyForward(String windowName, String popName) {
		WebView popWebView = getPopover(windowName, popName);

		if (null != popWebView && popWebView.canGoForward()) {
			popWebView.goForward();
		}
	}

	public void setBounce(String opId) {
		// Only "1" enables pulling; other values leave the current setting.
		if ("1".equals(opId)) {
			ViewParent viewParent = currentWebView.getParent();
			if (viewParent instanceof PullToRefreshWebView) {
				PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;
				bounceWebView.isAllowForPull = true;
			}
		}
	}

	public void showBounceView(String inType, String inColor, String inFlag) {
		ViewParent viewParent = currentWebView.getParent();
		if (viewParent instanceof PullToRefreshWebView) {
			PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;
			
			// "0" enables pull-down and colours the header, "1" enables pull-up and colours the
			// footer.
			if("0".equals(inType)){
				bounceWebView.isAllowForPullDown = true;
				bounceWebView.setHeaderBackColor(inColor);
			}else if ("1".equals(inType)){
				bounceWebView.isAllowForPullUp = true;
				bounceWebView.setFooterBackColor(inColor);
			}
		}
	}

	public void notifyBounceEvent(String inType, String inStatus) {
			ViewParent viewParent = currentWebView.getParent();
		
			if (viewParent instanceof PullToRefreshWebView) {
				final PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;
				// Only status "1" enables notification for that direction; this method never turns
				// notification off.
				if("0".equals(inType) && "1".equals(inStatus)){
					bounceWebView.isAllowNotifyDown = true;
					bounceWebView.isAllowNotify = true;
				}else if ("1".equals(inType) && "1".equals(inStatus)){
					bounceWebView.isAllowNotifyUp = true;
					bounceWebView.isAllowNotify = true;
				}
										
			}
	}

	public void resetBounceView(String inType) {
		ViewParent viewParent = currentWebView.getParent();

		if (viewParent instanceof PullToRefreshWebView) {
			PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;
			// Hands inType to onComplete to end that refresh state.
			bounceWebView.onComplete(inType);

		}

	}

	public void hiddenBounceView(String inType) {
		ViewParent viewParent = currentWebView.getParent();

		if (viewParent instanceof PullToRefreshWebView) {
			PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;
			// Turns off pulling for the given direction only; colours and labels set earlier are
			// kept.
			if("0".equals(inType)){
				bounceWebView.isAllowForPullDown = false;
			}else if ("1".equals(inType)){
				bounceWebView.isAllowForPullUp = false;
			}			
		}
	}

	/**
	 * { "textColor":"", "pullToReloadText":"", "releaseToReloadText":"",
	 * "loadingText":"" }
	 * 
	 * @param inType
	 * @param inJson
	 */
	public void setBounceParams(String inType, String inJson) {
		ViewParent viewParent = currentWebView.getParent();

		if (viewParent instanceof PullToRefreshWebView) {
			PullToRefreshWebView bounceWebView = (PullToRefreshWebView) viewParent;

			try {
				JSONObject jsonObject = new JSONObject(inJson);
				// textColor, levelText and pullToReloadText are optional and default to "", but
				// releaseToReloadText and loadingText are read with getString, which throws when
				// missing; the catch then logs and no label is changed, because all assignments
				// come after these reads.
				String textColor = "";
				String pullToReloadText = "";
				String levelText = "";
				if (jsonObject.has("textColor")) {
					textColor = jsonObject.getString("textColor");
				}
				if (jsonObject.has("levelText")) {
					levelText = jsonObject.getString("levelText");
				}
				if (jsonObject.has("pullToReloadText")) {
					pullToReloadText = jsonObject
							.getString("pullToReloadText");
				}
				String releaseToReloadText = jsonObject
						.getString("releaseToReloadText");
				String loadingText = jsonObject.getString("loadingText");
				if ("0".equals(inType)) {
					bounceWebView.headerLayout.levelLabel = levelText;
					bounceWebView.headerLayout.pullLabel = pullToReloadText;
					bounceWebView.headerLayout.releaseLabel = releaseToReloadText;
					bounceWebView.headerLayout.refreshingLabel = loadingText;
					bounceWebView.setHeaderLabelColor(textColor);
				} else if ("1".equals(inType)) {
					bounceWebView.footerLayout.levelLabel = levelText;
					bounceWebView.footerLayout.pullLabel = pullToReloadText;
					bounceWebView.footerLayout.releaseLabel = releaseToReloadText;
					bounceWebView.footerLayout.refreshingLabel = loadingText;
					bounceWebView.setFooterLabelColor(textColor);
				}

			} catch (JSONException e) {
				LogUtil.e(TAG, "setBounceParams occurs errors:" + e.toString());
			}

		}
	}

	public void toast(String inType, int inLocation, String inMsg,
			int inDuration) {
		// Sends type, message and duration to MessageHandler as OPEN_DIALOG_MESSAGE; inLocation is
		// not put in the bundle.
		Message openDialogMessage = MessageHandler.getInstance()
				.obtainMessage();
		openDialogMessage.what = Constants.OPEN_DIALOG_MESSAGE;

		Bundle dialogBundle = new Bundle();
		dialogBundle.putString("type", inType);
		dialogBundle.putString("message", inMsg);

		dialogBundle.putInt("duration", inDuration);

		openDialogMessage.setData(dialogBundle);

		MessageHandler.getInstance().sendMessage(openDialogMessage);
	}

	public void closeToast() {
		MessageHandler.sendCloseDialogMsg();
	}

	public void alert(String inTitle, String inMessage, String inButtonLable) {
		// Obtained from MessageHandler, so sendToTarget delivers it there as ALERT_DIALOG_MEESAGE.
		Message alertMessage = MessageHandler.getInstance().obtainMessage();
		alertMessage.what = Constants.ALERT_DIALOG_MEESAGE;
		Bundle bundle = new Bundle();

		bundle.putString("alert_title", inTitle);
		bundle.putString("alert_message", inMessage);
		bundle.putString("alert_button", inButtonLable);

		alertMessage.setData(bundle);
		alertMessage.sendToTarget();
	}

	/**
	 * Whichever item is chosen, the page gets <JS_OBJECT_PREFIX>Window.cbActionSheet('', 2,
	 * '<index>'), for example '2' for the third item, and then url is opened with ACTION_VIEW;
	 * failures in that block are only printed.
	 */
	public void actionSheet(final String url, String inCancel,
			String[] inButtonLables) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setItems(inButtonLables, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String actionScript = Constants.JS_OBJECT_PREFIX + "Window.cbActionSheet(" + "''" + ", 2" + ", '" + which + "'" + ")";
							WebViewUtil.executeJS(actionScript,currentWebView);
							
							Intent intent= new Intent();        
				            intent.setAction("android.intent.action.VIEW");
				            Uri uri = Uri.parse(url);
				            intent.setData(uri);
				            context.startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		}).setNegativeButton(inCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		}).create().show();
	}

	public void confirm(String inTitle, String inMessage,
			String[] inButtonLables) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(inTitle).setMessage(inMessage);
		// Null labels show no dialog. The first label is the positive button, reporting
		// cbConfirm(0, 0, 0); a second becomes the negative button, reporting cbConfirm(0, 0, 1);
		// further labels are ignored.
		if (null != inButtonLables) {
			dialog.setPositiveButton(inButtonLables[0],
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int i) {

							WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
									+ "Window.cbConfirm(0, 0, 0)",
									currentWebView);
						}
					});

			if (1 == inButtonLables.length) {
				dialog.show();
			} else {
				dialog.setNegativeButton(inButtonLables[1],
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di, int i) {
								di.dismiss();
								WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
										+ "Window.cbConfirm(0, 0, 1)",
										currentWebView);
							}
						}).create().show();
			}
		}
	}

	public void evaluateScript(String inWindowName, String inType,
			String inScript) {

		// Prefixes "javascript:" and leaves picking the target window and running the script to
		// WindowMsgHandler on EVALUATE_WINDOW_JS_MESSAGE.
		Message executeJSMsg = WindowMsgHandler.getInstance()
				.obtainMessage();

		Bundle bundle = new Bundle();

		WindowScriptVO windowScriptVO = new WindowScriptVO(inWindowName,
				inType, "javascript:" + inScript);
		bundle.putSerializable("windowScript", windowScriptVO);

		executeJSMsg.what = Constants.EVALUATE_WINDOW_JS_MESSAGE;

		executeJSMsg.setData(bundle);

		WindowMsgHandler.getInstance().sendMessage(executeJSMsg);
	}

	public void evaluatePopoverScript(String inWndName, String inPopName,
			String inScript) {

		// Same pattern for a named popover inside a window, handled on
		// EVALUATE_POPOVER_JS_MESSAGE.
		Message popoverScriptMsg = WindowMsgHandler.getInstance()
				.obtainMessage();
		Bundle bundle = new Bundle();
		PopoverScriptVO popoverScriptVO = new PopoverScriptVO(inWndName,
				inPopName, "javascript:" + inScript);
		bundle.putSerializable("popoverScript", popoverScriptVO);

		popoverScriptMsg.what = Constants.EVALUATE_POPOVER_JS_MESSAGE;
		popoverScriptMsg.setData(bundle);

		WindowMsgHandler.getInstance().sendMessage(popoverScriptMsg);
	}

	/**
	 * Returns the text after the first '?' of urlWithQuery, for example "a.html?id=3&x=1" gives
	 * "id=3&x=1"; SDK levels below Constants.BUILD_SDK_INT always get "".
	 */
	public String getUrlQuery() {
		String query = "";

		if ((TextUtils.isEmpty(urlWithQuery))) {
			return query;
		}
		if (Build.VERSION.SDK_INT < Constants.BUILD_SDK_INT) {
			return query;
		}

		if (urlWithQuery.indexOf("?") != -1) {
			query = urlWithQuery.substring(urlWithQuery.indexOf("?") + 1);
		}
		return query;
	}

	/**
	 * Returns null when the stack is empty, since peek throws EmptyStackException and it is caught
	 * here, or when the top name has no map entry.
	 */
	public static WebPageVO getCurrentWebPage() {
		WebPageVO webPage = null;
		try {
			 String topElement = webViewStack.peek(); 
			 if(topElement!=null){
				 webPage = webViewMap.get(topElement);
			 }
		} catch (EmptyStackException e) {
			LogUtil.e(TAG, "TmbWindow.webViewStack is null");
		}

		return webPage;
	}

	/**
	 * Linear search for the first popover with this name; the match gets its list position written
	 * to listIndex before it is returned, and null means no match. An empty name or null page
	 * throws.
	 */
	public static PopoverVO getPopoverByWebPage(String popoverName,
			WebPageVO webPage) {
		if (TextUtils.isEmpty(popoverName) || (webPage == null)) {
			throw new IllegalArgumentException(
					"popover name is null or webpage is null");
		}

		List<PopoverVO> popoverVOList = webPage.getPopoverList();

		if (popoverVOList != null) {
			for (int i = 0; i < popoverVOList.size(); i++) {
				PopoverVO vo = popoverVOList.get(i);
				if (popoverName.equals(vo.inPopName)) {
					vo.listIndex = i;
					return vo;
				}

			}
		}

		return null;
	}

	/**
	 * Null when there is no current page, so callers that chain calls on the result need a window
	 * on the stack.
	 */
	public static RelativeLayout getCurrentPageLayout() {
		RelativeLayout relativeLayout = null;
		WebPageVO webPageVO = getCurrentWebPage();
		if (null != webPageVO) {
			relativeLayout = webPageVO.getRelativeLayout();
		}

		return relativeLayout;
	}

	public static WebView getCurrentWebView() {
		WebView webView = null;
		WebPageVO webPageVO = getCurrentWebPage();
		if (null != webPageVO) {
			webView = webPageVO.getWebView();
		}
		return webView;
	}

	/**
	 * An empty windowName means the current page; a name not in webViewMap yields a null page, and
	 * getPopoverByWebPage then throws.
	 */
	public static WebView getPopover(String windowName, String popoverName) {
		WebPageVO webPage = TextUtils.isEmpty(windowName) ? getCurrentWebPage()
				: webViewMap.get(windowName);

		PopoverVO popover = getPopoverByWebPage(popoverName, webPage);
		return popover == null ? null : popover.popWebView;
	}

	/**
	 * Counterpart to the skipped branch in onPageFinished: with index_finish_loading_notify set to
	 * "1", it shows the current window's WebView and drops the activity's page layout, with any
	 * removal exception ignored.
	 */
	public void finishLoadIndexData(){
		LogUtil.d(TAG, "enter-----finishloading");
		if("1".equalsIgnoreCase(JSConfigJson.getConfigValue(context, "www/MDMConfig.json", "index_finish_loading_notify"))){
			WebPageVO webinfo=webViewMap.get(currentWindowName);
			if(webinfo!=null)
				webinfo.getWebView().setVisibility(View.VISIBLE);
			try {
				MDMActivity.mGlobalLayout.removeView(MDMActivity.mPageLayout);
			} catch (Exception e) {
			}
		}
		LogUtil.d(TAG, "after-----finishloading");
	}
	
	/**
	 * Removes the child at idx only when it is in range, then clears entry idx-1 of the page's
	 * child record, one below the layout index; a current page must exist.
	 */
	public static void hideCurrentPageChildView(int idx){
		RelativeLayout currentLayout = getCurrentPageLayout();
		if (currentLayout.getChildCount() > 0 ) {
			if (idx < currentLayout.getChildCount()) {
				currentLayout.removeViewAt(idx);
			}	
		}
		getCurrentWebPage().clearChildView(idx-1);
	}
	
	public static void hideCurrentTopChildView() {
		// The top child is the last one added, so its index is count minus 1.
		int topIdx = getCurrentPageLayout().getChildCount() - 1;
		hideCurrentPageChildView(topIdx);
	}
	
}
