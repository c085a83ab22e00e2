/*
 * Exercises the uexMonitor JavaScript interface against a shared in-process session. Accounts and
 * a tree of nodes and cameras are put on the session, then login, camera listing, the live view
 * with pan and tilt and the standalone camera screen are driven, and the javascript: answers the
 * page gets are compared. pageJs collects those answers by draining the main looper one task at a
 * time and recording each new last-loaded URL; it is called after every step whose answers matter,
 * and before one to discard older answers. Every test starts and ends with a logout, and the
 * camera tree is added only once per run because the session outlives the tests.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ancda.player.PlayerWidget;
import com.ancda.sdk.AncdaSession;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.activity.MyCameraShowActivity;
import com.dalretra.mdm.callback.MonitorCallback;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.view.MonitorLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** uexMonitor: login, camera list, live view with pan/tilt, and the camera demo screen. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
	/**
	 * One session for the whole run: accounts and cameras added by one test stay for the rest.
	 */
	private static final AncdaSession SESSION = AncdaSession.shareInstance();
	private ActivityController<MDMActivity> program;
	private WebView page;
	private MonitorCallback uexMonitor;
	/**
	 * Starts as the answer to setup's logout, so that answer is never reported to a test.
	 */
	private String seen;
	/**
	 * Static because the session is static; it stops the tree from being added a second time.
	 */
	private static boolean treeGiven;

	@Before
	public void startProgram() throws Exception {
		StartTest.pause();
		program = Robolectric.buildActivity(MDMActivity.class).setup();
		page = TmbWindow.getCurrentWebView();
		uexMonitor = (MonitorCallback) shadowOf(page).getJavascriptInterface("uexMonitor");
		// Logs out and drains the answers first, so each test starts logged out with nothing
		// pending.
		uexMonitor.logout();
		pageJs();
	}

	private static void idle() {
		// Runs every due task without collecting answers; those are left for the next pageJs,
		// which skips anything already seen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper task by task and returns each JavaScript the page got since the last
	 * call (every executeJS builds a new string, so a repeated answer is a new object).
	 */
	private List<String> pageJs() {
		List<String> fresh = new ArrayList<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			// The WebView keeps only its latest URL, so the check runs before every single task;
			// an answer that a later task would replace is still caught.
			String url = shadowOf(page).getLastLoadedUrl();
			if (url != seen) {
				fresh.add(url);
				seen = url;
			}
			if (looper.isIdle())
				return fresh;
			looper.runOneTask();
		}
	}

	@After
	public void logout() {
		uexMonitor.logout();
		pageJs();
	}

	private void loginToTree() {
		if (!treeGiven) // the session is shared by the whole run
			giveTree();
		treeGiven = true;
		// Drains older answers before logging in; callers drain again to drop the login answer
		// itself.
		pageJs();
		uexMonitor.login("127.0.0.1", "8116", "farm", "pw");
	}

	private static void giveTree() {
		SESSION.addAccount("127.0.0.1", 8116, "farm", "pw");
		SESSION.addCamera("", "Gate", "cam-gate", true);
		SESSION.addNode("", "Barn", "barn");
		SESSION.addCamera("barn", "Stall", "cam-stall", false);
		SESSION.addNode("barn", "Loft", "loft");
		SESSION.addCamera("loft", "Hay", "cam-hay", true);
		SESSION.addCamera("", "Pond", "cam-pond", true);
	}

	@Test
	public void loginAndLogoutAndReasonsForFailure() {
		uexMonitor.login("127.0.0.2", "8116", "farm", "pw");
		uexMonitor.login("127.0.0.2", "x", "farm", "pw");
		assertEquals(Arrays.asList("javascript:uexMonitor.cbLogin(0,'出现无法预知的错误，请和开发商联系。')",
				"javascript:uexMonitor.cbLogin(0,'无法连接到服务器，请检查网络是否工作正常。')"), pageJs());
		// With the account present, a wrong password gets a third, distinct failure message.
		SESSION.addAccount("127.0.0.1", 8116, "farm", "pw");
		uexMonitor.login("127.0.0.1", "8116", "farm", "wrong");
		assertEquals(Arrays.asList("javascript:uexMonitor.cbLogin(0,'用户名或者密码错误，请重新输入！')"), pageJs());
		uexMonitor.login("127.0.0.1", "8116", "farm", "pw");
		assertEquals("one answer per login", Arrays.asList("javascript:uexMonitor.cbLogin(1,'登录完成')"), pageJs());
		uexMonitor.logout();
		idle();
		// The login flag is cleared only after the logout's posted work runs on the looper.
		assertEquals(false, MonitorCallback.m_bLogin);
		uexMonitor.getMonitorList();
		// Once logged out, the list answer is status 0 with an empty array.
		assertEquals(Arrays.asList("javascript:uexMonitor.cbGetCameraList(0,'[]')"), pageJs());
	}

	@Test
	public void cameraListIsDepthFirst() {
		loginToTree();
		pageJs();
		uexMonitor.getMonitorList();
		// Cameras directly under the root come first (Gate, Pond), then the ones in Barn (Stall)
		// and then in Loft (Hay), with ids 0 to 3 in that order. Stall is listed even though it
		// was added offline, and the payload is a double-quoted escaped JSON string, unlike the
		// empty case.
		assertEquals(Arrays.asList("javascript:uexMonitor.cbGetCameraList(1,\"[{\\\"id\\\":0,\\\"name\\\":\\\"Gate\\\"},"
				+ "{\\\"id\\\":1,\\\"name\\\":\\\"Pond\\\"},{\\\"id\\\":2,\\\"name\\\":\\\"Stall\\\"},"
				+ "{\\\"id\\\":3,\\\"name\\\":\\\"Hay\\\"}]\")"), pageJs());
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Touch events are dispatched straight to the view, at (1,1) with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void liveViewPlaysPansAndComesBackAfterBack() {
		loginToTree();
		pageJs();
		// Id 3 is Hay in the list order, so the live view opens that camera.
		uexMonitor.openMonitorForID("3");
		assertEquals(Arrays.asList("javascript:uexMonitor.cbOpenMonitorForID(1)"), pageJs());
		// The live view is the child added last to the root layout.
		MonitorLayout view = (MonitorLayout) ComponentRegistry.getRootLayout()
				.getChildAt(ComponentRegistry.getRootLayout().getChildCount() - 1);
		assertEquals("Hay", ((TextView) find(view, "camName")).getText().toString());
		PlayerWidget widget = (PlayerWidget) find(view, "playerWidget");
		assertEquals("cam-hay", widget.getPlayingKey());
		// Each press sends a pan or tilt command and each release sends its Stop, so eight
		// commands are recorded in press order.
		for (String dir : new String[] { "left", "right", "up", "down" }) {
			touch(find(view, dir), MotionEvent.ACTION_DOWN);
			touch(find(view, dir), MotionEvent.ACTION_UP);
		}
		assertEquals(Arrays.asList("ptzLeft", "ptzLeftStop", "ptzRight", "ptzRightStop", "ptzUp", "ptzUpStop",
				"ptzDown", "ptzDownStop"), widget.getPtzCommands());

		// Id 2 is Stall, which was added offline, and id 4 is past the four listed cameras; both
		// answer 0, and after them the widget has no playing key.
		uexMonitor.openMonitorForID("2");
		assertEquals("offline camera", Arrays.asList("javascript:uexMonitor.cbOpenMonitorForID(0)"), pageJs());
		uexMonitor.openMonitorForID("4");
		assertEquals("no such camera", Arrays.asList("javascript:uexMonitor.cbOpenMonitorForID(0)"), pageJs());
		assertNull(widget.getPlayingKey());

		// The back button detaches the view, and opening a camera again attaches the same
		// instance.
		find(view, "back").performClick();
		assertNull(view.getParent());
		uexMonitor.openMonitorForID("0");
		assertEquals(Arrays.asList("javascript:uexMonitor.cbOpenMonitorForID(1)"), pageJs());
		assertSame("shown again", ComponentRegistry.getRootLayout(), view.getParent());
		// The back key through the activity's onKeyDown also detaches it.
		program.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull("back key removes it", view.getParent());
		uexMonitor.openMonitorForID("0");
		// This time the view is attached again only after the looper runs.
		idle();
		assertNotNull(view.getParent());
	}

	@Test
	public void cameraScreenLogsInPlaysAndTalks() {
		// openCamera starts the standalone camera screen as its own activity.
		uexMonitor.openCamera();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyCameraShowActivity.class.getName(), intent.getComponent().getClassName());
		MyCameraShowActivity screen = Robolectric.buildActivity(MyCameraShowActivity.class, intent).setup().get();
		View login = find(screen, "btnLogin");
		// Before the screen's account exists, login fails with the cannot-connect toast.
		login.performClick();
		idle();
		assertEquals("无法连接到服务器，请检查网络是否工作正常。", ShadowToast.getTextOfLatestToast());

		// Adds the account the screen logs in with; the tree is added only if no earlier test has
		// added it.
		SESSION.addAccount("d3.ancda.net", 8116, "demo", "PASSWORD_PLACEHOLDER");
		if (!treeGiven)
			giveTree();
		treeGiven = true;
		login.performClick();
		idle();
		assertEquals("登录完成...", ((TextView) find(screen, "txtState")).getText().toString());
		find(screen, "btnStartPlay").performClick();
		idle();
		assertEquals("正在播放...", ((TextView) find(screen, "txtState")).getText().toString());
		find(screen, "btnStartTalk").performClick();
		idle();
		assertEquals("开始通话...", ShadowToast.getTextOfLatestToast());
		// A second talk request while the channel is held gets a busy toast instead of starting
		// again.
		find(screen, "btnStartTalk").performClick();
		idle();
		assertEquals("对讲通道使用中，请稍候再试。", ShadowToast.getTextOfLatestToast());
		find(screen, "btnStopPlay").performClick();
		// Stopping play clears the widget's playing key at once, without running the looper.
		assertNull(((PlayerWidget) find(screen, "playerWidget")).getPlayingKey());
	}

	private static View find(View root, String id) {
		return root.findViewById(ResourcesUtil.getIDResIndentifier(id));
	}

	/**
	 * Same lookup by resource name, for views in an activity.
	 */
	private static View find(android.app.Activity a, String id) {
		return a.findViewById(ResourcesUtil.getIDResIndentifier(id));
	}
}
