/*
 * A single Robolectric test that boots the program with StartTest.start, then prints the current
 * page URL, the last URL loaded into the root WebView, each uex JavaScript object registered on it
 * and the tree of visible views. It asserts nothing, so it passes whenever startup does not throw.
 */
package com.dalretra.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.component.TmbWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric (the Android host here) and prints what it shows:
 * run with {@code mvn -B test -Dtest=MDMLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class MDMLauncher {

	/**
	 * Candidate plugin names, each looked up with a uex prefix; adding a name here adds it to the
	 * printout when it is registered.
	 */
	static final String[] NAMES = { "Window", "Widget", "WidgetOne", "Device", "Net", "XmlHttpMgr",
			"FileMgr", "DownloaderMgr", "UploaderMgr", "Audio", "Video", "Player", "Shake", "SVGKit", "Monitor",
			"Wechat", "WxPay", "Weibo", "Pay", "Alarm", "BaiduMap", "UmengShare" };

	@Test
	public void run() {
		WebView root = StartTest.start();
		System.out.println("Loaded URL: " + TmbWindow.getCurrentWebPage().getUrl());
		System.out.println("Last script: " + shadowOf(root).getLastLoadedUrl());
		for (String name : NAMES) {
			// A name that is not registered is simply left out of the output.
			if (shadowOf(root).getJavascriptInterface("uex" + name) != null) {
				System.out.println("JS object: uex" + name);
			}
		}
		// Printing starts at the root view of the window holding the global layout, not at the
		// layout itself.
		print(MDMActivity.mGlobalLayout.getRootView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + view.getClass().getSimpleName()
				);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
