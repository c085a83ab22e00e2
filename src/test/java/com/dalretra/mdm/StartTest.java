/*
 * Launches MDMActivity under Robolectric and checks the root window it opens. The static start()
 * is the entry point the other test classes share. It waits out TmbWindow's one-second guard,
 * builds the activity and takes TmbWindow's current WebView. It then reports the page as finished
 * by hand and idles the main looper so the onload call runs. A second test checks that camera and
 * scanner activity results reach the page as JS callbacks.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.component.TmbWindow;

import java.io.File;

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
		// Without this pause, a start within 1 s of the previous test's start would be dropped.
		pause();
		Robolectric.buildActivity(MDMActivity.class).setup();
		WebView root = TmbWindow.getCurrentWebView();
		ShadowWebView page = shadowOf(root);
		// Robolectric does not load pages, so onPageFinished is called by hand with the URL that
		// was requested.
		page.getWebViewClient().onPageFinished(root, page.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	public static void pause() {
		try {
			// 1100 ms gives a 100 ms margin over TmbWindow's 1 s window.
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
		// The root window's name is on top of the window stack.
		assertEquals("root", TmbWindow.webViewStack.peek());
		ShadowWebView page = shadowOf(root);
		assertEquals("file:///android_asset/www/index.html", page.getLastLoadedUrl());
		// Every name in MDMLauncher.NAMES must be registered as an interface with the prefix
		// "uex".
		for (String name : MDMLauncher.NAMES) {
			assertNotNull(name, page.getJavascriptInterface("uex" + name));
		}

		page.getWebViewClient().onPageFinished(root, page.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// After the page finishes, onload is called with 0, the root view is visible and the
		// splash layer is detached.
		assertEquals("javascript:window.uexOnload(0)", page.getLastLoadedUrl());
		assertEquals(WebView.VISIBLE, root.getVisibility());
		assertNull("splash layer removed", MDMActivity.mPageLayout.getParent());
	}

	@Test
	public void resultsWithoutAPhotoOrWithAStrayPercentReachThePage() throws Exception {
		WebView root = start();
		Activity activity = (Activity) root.getContext();
		String path = CameraCallback.CAMERA_CAPTURE_SAVE_PATH;
		// Deleting the capture file means the result arrives with no photo, yet the page is still
		// expected to get cbOpen with this path.
		new File(path).delete();
		Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
		// Request codes 1 and 2 tie each faked result to its own request through receiveResult.
		activity.startActivityForResult(capture, 1);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		String expected = "javascript:uexCamera.cbOpen(0, 0, '" + path + "')";
		// The camera callback arrives later than the result, so the test polls up to 100 times
		// with 20 ms sleeps, about 2 s.
		for (int i = 0; i < 100 && !expected.equals(shadowOf(root).getLastLoadedUrl()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, shadowOf(root).getLastLoadedUrl());

		Intent scan = new Intent("scan");
		activity.startActivityForResult(scan, 2);
		// The scanner callback is checked right away. The stray "100%" must reach the JSON string
		// in the callback unchanged.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("type", "QR_CODE").putExtra("code", "100%"));
		assertEquals("javascript:uexScanner.cbOpen(0,1,'{\"type\":\"QR_CODE\",\"code\":\"100%\"}')",
				shadowOf(root).getLastLoadedUrl());
	}
}
