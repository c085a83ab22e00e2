package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.component.TmbWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Starts MDMActivity as the launcher does and lets the index page finish loading. TmbWindow drops an
	 * open that comes less than 1 s after the previous one, the start's own included, hence the pause.
	 */
	public static WebView start() {
		pause();
		Robolectric.buildActivity(MDMActivity.class).setup();
		WebView root = TmbWindow.getCurrentWebView();
		ShadowWebView page = shadowOf(root);
		page.getWebViewClient().onPageFinished(root, page.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	public static void pause() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void launchOpensTheRootWindow() {
		pause();
		Robolectric.buildActivity(MDMActivity.class).setup();
		WebView root = TmbWindow.getCurrentWebView();
		assertEquals("root", TmbWindow.webViewStack.peek());
		ShadowWebView page = shadowOf(root);
		assertEquals("file:///android_asset/www/index.html", page.getLastLoadedUrl());
		for (String name : MDMLauncher.NAMES) {
			assertNotNull(name, page.getJavascriptInterface("uex" + name));
		}

		page.getWebViewClient().onPageFinished(root, page.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:window.uexOnload(0)", page.getLastLoadedUrl());
		assertEquals(WebView.VISIBLE, root.getVisibility());
		assertNull("splash layer removed", MDMActivity.mPageLayout.getParent());
	}
}
