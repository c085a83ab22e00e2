/*
 * Robolectric tests and shared helpers for the window layer. They cover page WebViews kept in
 * TmbWindow's named stack, header and footer views, popovers, dialogs, link handling and URL
 * resolution. The widget tests also import the static helpers: idle() runs UI work posted to the
 * main thread, js() reads the last URL a WebView loaded (which is how bridge replies are
 * observed), and open() opens a window as a page would and finishes its load. Tests share static
 * state in TmbWindow and ComponentRegistry, and each begins with StartTest.start().
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.WindowCallback;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.model.PopoverVO;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.view.MDMDialog;
import com.dalretra.mdm.view.PullToRefreshWebView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {

	/**
	 * Opens, closes, dialog answers and onload callbacks are posted to the main looper and only
	 * run here, so tests idle before asserting on them.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String js(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Robolectric does not load pages, so onPageFinished is called directly with the last loaded
	 * URL; idling afterwards lets the onload reply it posts reach the page.
	 */
	static void finish(WebView webView) {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, js(webView));
		idle();
	}

	static WindowCallback window(WebView webView) {
		return (WindowCallback) shadowOf(webView).getJavascriptInterface("uexWindow");
	}

	/** Opens a window as a page does; opens closer than 1 s apart are dropped by design. */
	static WebView open(WebView from, String name, String url) {
		// This has to run before the open call; otherwise a quick second open is dropped and
		// getCurrentWebView still returns the caller.
		StartTest.pause();
		window(from).open(name, "0", url, "10", "", "", "", "");
		idle();
		// The new WebView only becomes current after idle, which is why it is read here and not
		// earlier.
		WebView page = TmbWindow.getCurrentWebView();
		finish(page);
		return page;
	}

	@Test
	public void windowsOpenCloseAndGoBackTo() throws Exception {
		WebView root = StartTest.start();
		WebView second = open(root, "second", "pages/second.html?id=7");
		// The stored page URL loses its query, but getUrlQuery still returns it; the relative path
		// resolves under the asset www folder.
		assertEquals("file:///android_asset/www/pages/second.html", TmbWindow.getCurrentWebPage().getUrl());
		assertEquals("javascript:window.uexOnload(0)", js(second));
		assertEquals("id=7", window(second).getUrlQuery());
		// From pages/second.html, ../third.html climbs one level and resolves to www/third.html.
		WebView third = open(second, "third", "../third.html");
		assertEquals("file:///android_asset/www/third.html", TmbWindow.getCurrentWebPage().getUrl());

		// Closing with -1 pops the top window, and the window that comes back receives onResume().
		window(third).close(-1);
		idle();
		assertEquals(Arrays.asList("root", "second"), TmbWindow.webViewStack);
		assertEquals("javascript:onResume()", js(second));
		// the page come back to opens its header
		window(second).openSlibing("1", "0", "index.html", "<p>head</p>", 0, 60);
		idle();
		assertNotNull(TmbWindow.getCurrentWebPage().getHeaderWebView());

		// A leading slash resolves from the www root, whatever the current page's folder.
		open(second, "third", "/third.html");
		// goBackTo pops every window above the named one and resumes it, while a name not in the
		// stack changes nothing.
		window(third).goBackTo("root");
		idle();
		assertEquals(Arrays.asList("root"), TmbWindow.webViewStack);
		assertEquals("javascript:onResume()", js(root));
		window(root).goBackTo("none");
		idle();
		assertEquals("a name not open keeps the windows", Arrays.asList("root"), TmbWindow.webViewStack);

		// reopening a name lower in the stack pops down to it
		open(root, "second", "second.html");
		// The stack is now root, second, third; reopening second pops third and leaves a single
		// entry for second.
		WebView again = open(TmbWindow.getCurrentWebView(), "third", "third.html");
		open(again, "second", "second.html");
		assertEquals(Arrays.asList("root", "second"), TmbWindow.webViewStack);
	}

	@Test
	public void backKeyPopsAWindowAndAsksAtTheRoot() throws Exception {
		WebView root = StartTest.start();
		MDMActivity activity = (MDMActivity) root.getContext();
		open(root, "second", "second.html");
		// On a window above the root, the back key pops it; at the root it shows the exit dialog,
		// whose positive button finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(1, TmbWindow.webViewStack.size());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void overlayIsRemovedBeforeTheWindow() throws Exception {
		WebView root = StartTest.start();
		open(root, "second", "second.html");
		// An extra view is added on the root layout and the component name monitorView is
		// registered, so that back() has an overlay to remove.
		RelativeLayout page = ComponentRegistry.getRootLayout();
		View overlay = new View(root.getContext());
		page.addView(overlay);
		ComponentRegistry.getInstance().addComponentName("monitorView");
		assertTrue(ComponentRegistry.getInstance().getComponentNames().contains("monitorView"));

		// The first back() only removes the overlay and its name and leaves both windows; the
		// second back() pops the window.
		ComponentRegistry.back();
		assertNull(overlay.getParent());
		assertFalse(ComponentRegistry.getInstance().getComponentNames().contains("monitorView"));
		assertEquals(2, TmbWindow.webViewStack.size());
		ComponentRegistry.back();
		idle();
		assertEquals(1, TmbWindow.webViewStack.size());
	}

	@Test
	public void headerFooterAndScripts() {
		WebView root = StartTest.start();
		// Type 1 creates a header WebView 60 high. Its HTML is a wrapped document whose body ends
		// with the given markup, and it gets its own uexWindow bridge.
		window(root).openSlibing("1", "0", "index.html", "<p>head</p>", 0, 60);
		idle();
		WebView header = TmbWindow.getCurrentWebPage().getHeaderWebView();
		assertTrue(shadowOf(header).getLastLoadDataWithBaseURL().data.endsWith("<p>head</p></body></html>"));
		assertNotNull(shadowOf(header).getJavascriptInterface("uexWindow"));
		// When the header finishes loading, the root page is told through uexOnload(1);
		// showSlibing later makes it visible and sends uexOnshow(1).
		shadowOf(header).getWebViewClient().onPageFinished(header, "file:///android_asset/www/index.html");
		idle();
		assertEquals("javascript:window.uexOnload(1)", js(root));
		window(root).showSlibing("1");
		idle();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("javascript:window.uexOnshow(1)", js(root));

		// An empty name with type 1 runs the script in the current page's header, while the name
		// root with type 0 runs it in the root window itself.
		window(root).evaluateScript("", "1", "go()");
		window(root).evaluateScript("root", "0", "run()");
		idle();
		assertEquals("javascript:go()", js(header));
		assertEquals("javascript:run()", js(root));
	}

	@Test
	public void popoversOpenMoveRunScriptsAndClose() {
		WebView root = StartTest.start();
		// Type 2 adds a footer 40 high; the two popovers are then placed at 10,20 sized 100 by
		// 200, and at 0,0 sized 50 by 50.
		window(root).openSlibing("2", "0", "index.html", "", 0, 40);
		window(root).openPopover("pop", "0", "pop.html", "", 10, 20, 100, 200, 0, "0");
		window(root).openPopover("other", "0", "other.html", "", 0, 0, 50, 50, 0, "0");
		idle();
		PopoverVO pop = TmbWindow.getPopoverByWebPage("pop", TmbWindow.getCurrentWebPage());
		assertEquals("file:///android_asset/www/pop.html", js(pop.popWebView));
		// Opening the second popover detaches the first, and the WebView sits inside a
		// pull-to-refresh container.
		assertNull("the other popover is detached", pop.pullToRefreshWebView.getParent());
		assertSame(pop.popWebView, pop.pullToRefreshWebView.getRefreshableView());

		// Reopening pop reattaches it to the root layout; in setPopoverFrame(5, 6, 70, 80) the
		// first value becomes the left margin and the last becomes the height.
		window(root).openPopover("pop", "0", "pop.html", "", 0, 0, 0, 0, 0, "0");
		window(root).setPopoverFrame("pop", 5, 6, 70, 80);
		idle();
		RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) pop.pullToRefreshWebView.getLayoutParams();
		assertEquals(5, frame.leftMargin);
		assertEquals(80, frame.height);
		assertSame(ComponentRegistry.getRootLayout(), pop.pullToRefreshWebView.getParent());
		assertNotNull("footer kept", TmbWindow.getCurrentWebPage().getFooterWebView().getParent());

		window(root).evaluatePopoverScript("", "pop", "hello()");
		idle();
		assertEquals("javascript:hello()", js(pop.popWebView));
		window(root).historyBack("", "none");

		WindowCallback popWindow = window(pop.popWebView);
		// Bounce mode and its parameters enable pulling and set the header labels; the scale made
		// between beginAnimition and commitAnimition becomes an animation on the container.
		popWindow.setBounce("1");
		popWindow.setBounceParams("0", "{\"pullToReloadText\":\"pull\",\"releaseToReloadText\":\"let go\",\"loadingText\":\"wait\",\"textColor\":\"#ff0000\"}");
		popWindow.bringToFront();
		popWindow.beginAnimition();
		popWindow.makeScale(2f, 2f, 1f);
		popWindow.commitAnimition();
		assertNotNull(pop.pullToRefreshWebView.getAnimation());
		idle();
		assertTrue(pop.pullToRefreshWebView.isAllowForPull);
		assertEquals("pull", pop.pullToRefreshWebView.headerLayout.pullLabel);

		// Closing pop detaches it and drops it from the page's list, leaving only the other
		// popover.
		window(root).closePopover("pop");
		idle();
		assertNull(pop.pullToRefreshWebView.getParent());
		assertEquals(1, TmbWindow.getCurrentWebPage().getPopoverList().size());
	}

	@Test
	public void dialogsAnswerThePage() {
		WebView root = StartTest.start();
		// The negative button is reported as index 1 in cbConfirm.
		window(root).confirm("t", "m", new String[] { "yes", "no" });
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("javascript:uexWindow.cbConfirm(0, 0, 1)", js(root));

		// Clicking item 1 answers '1' with 2 as the second argument, and because the first
		// argument is an http URL, an ACTION_VIEW activity is also started.
		window(root).actionSheet("http://127.0.0.1/x", "cancel", new String[] { "a", "b" });
		AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sheet).clickOnItem(1);
		idle();
		assertEquals("javascript:uexWindow.cbActionSheet('', 2, '1')", js(root));
		Activity activity = (Activity) root.getContext();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		window(root).alert("hello");
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// The toast is shown as an MDMDialog, and closeToast dismisses it.
		window(root).toast("saved", 0, "5", 0);
		idle();
		Dialog toast = ShadowDialog.getLatestDialog();
		assertTrue(toast instanceof MDMDialog);
		assertTrue(toast.isShowing());
		window(root).closeToast();
		idle();
		assertFalse(toast.isShowing());
	}

	@Test
	public void linksAndLoadErrors() throws Exception {
		WebView root = StartTest.start();
		// Port 0 lets the system choose a free port; /ok answers 200 and /missing answers 404,
		// both with no body (the -1 length).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// A 404 makes the client load its load-failure page instead of the link, while a 200
			// loads the link itself.
			shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, base + "/missing");
			assertTrue(shadowOf(root).getLastLoadDataWithBaseURL().data.contains("页面加载失败"));
			shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, base + "/ok");
			assertEquals(base + "/ok", js(root));
		} finally {
			server.stop(0);
		}
		// a dead link after a live one is judged by its own HEAD
		shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, base + "/ok");
		// With the server stopped, the same link fails and the error page is loaded with that link
		// as its base URL; onReceivedError does the same with the failing URL.
		assertEquals(base + "/ok", shadowOf(root).getLastLoadDataWithBaseURL().baseUrl);
		shadowOf(root).getWebViewClient().onReceivedError(root, -2, "down", "file:///x.html");
		assertEquals("file:///x.html", shadowOf(root).getLastLoadDataWithBaseURL().baseUrl);

		// mailto links become an email intent of type message/rfc822, with the address put in
		// EXTRA_EMAIL.
		shadowOf(root).getWebViewClient().shouldOverrideUrlLoading(root, "mailto:a@b.c");
		Intent mail = shadowOf((Activity) root.getContext()).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void notificationBarEventsToggleFullScreen() {
		WebView root = StartTest.start();
		Activity activity = (Activity) root.getContext();
		// the receiver MDMActivity registered, handed the activity as its context as Android does
		BroadcastReceiver receiver = null;
		// The search finds the receiver by its hide_notification_bar action, and that same
		// receiver also handles show_notification_bar; if none is registered, receiver stays null
		// and the call below throws.
		for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction("hide_notification_bar")) {
				receiver = wrapper.getBroadcastReceiver();
			}
		}
		receiver.onReceive(activity, new Intent("hide_notification_bar"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		receiver.onReceive(activity, new Intent("show_notification_bar"));
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void urlPathRules() {
		StartTest.start();
		// Relative paths resolve against the current page's folder a/b: a leading slash goes to
		// the www root and each ../ climbs one level. handleParamString drops the query and keeps
		// the full URL in ComponentRegistry.originalUrl.
		TmbWindow.getCurrentWebPage().setUrl("file:///android_asset/www/a/b/page.html");
		assertEquals("file:///android_asset/www/a/b/c.html", TmbWindow.generateUrlPath("c.html"));
		assertEquals("file:///android_asset/www/x.html", TmbWindow.generateUrlPath("/x.html"));
		assertEquals("file:///android_asset/www/a/y.html", TmbWindow.generateUrlPath("../y.html"));
		assertEquals("file:///android_asset/www/z.html", TmbWindow.generateUrlPath("../../z.html"));
		assertEquals("file:///android_asset/www/p.html", StringUtil.handleParamString("file:///android_asset/www/p.html?a=1"));
		assertEquals("file:///android_asset/www/p.html?a=1", ComponentRegistry.originalUrl);
	}
}
