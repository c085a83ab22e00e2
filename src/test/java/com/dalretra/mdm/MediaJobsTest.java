/*
 * Drives the app's media features under Robolectric as the web page would. Each test builds the
 * main activity, takes the JavaScript interface objects the page sees (uexPlayer, uexVideo), calls
 * them, and checks the floating video window, the player state and the javascript: URLs sent back
 * to the page. runService turns the service start the page asked for into a running
 * FloatVideoService and returns the newest window view, so it has to follow every call that starts
 * the service. The service controller is kept across calls within one test, so later starts reach
 * the same service and window. Player state is read through VideoRelativeLayout's static members,
 * and stopPlayer tears the player down after each test.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** uexPlayer's floating window, its control from the page and the activity, uexVideo and the results. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	private MDMActivity activity;
	private WebView page;
	private PlayerCallback uexPlayer;
	/**
	 * Null until the first runService of a test. After that the same controller receives every
	 * later start command, which is how runService tells a first start from a repeat.
	 */
	private ServiceController<FloatVideoService> service;

	@Before
	public void startProgram() throws Exception {
		StartTest.pause();
		// The page's WebView exists only once the activity has been set up, so it is read
		// afterwards.
		activity = Robolectric.buildActivity(MDMActivity.class).setup().get();
		page = TmbWindow.getCurrentWebView();
		// This is the object registered on the WebView under the name uexPlayer, so calling its
		// methods is the same as the page's JavaScript calling them.
		uexPlayer = (PlayerCallback) shadowOf(page).getJavascriptInterface("uexPlayer");
	}

	@After
	public void stopPlayer() {
		// The player keeps its state in static members, so it is destroyed after every test to
		// stop one test's window or playback from leaking into the next.
		VideoRelativeLayout.destory();
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task due by then; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the service the page asked for; the host creates the window's surface. */
	private VideoRelativeLayout runService() {
		// getNextStartedService consumes the recorded start, so each call handles exactly one
		// start request, and the request must target FloatVideoService.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatVideoService.class.getName(), intent.getComponent().getClassName());
		boolean fresh = service == null;
		if (fresh)
			service = Robolectric.buildService(FloatVideoService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
		// The service adds its window through the window manager; the view added last is taken as
		// the current window.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
		VideoRelativeLayout layout = (VideoRelativeLayout) views.get(views.size() - 1);
		SurfaceView surface = (SurfaceView) find(layout, "video_view");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself, so on the first start the test calls
		// every registered surfaceCreated callback. Iterating an array copy keeps the loop
		// independent of any change the callbacks make to the list. Later starts reuse the surface
		// already created.
		if (fresh)
			for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
				cb.surfaceCreated(holder);
		// Runs the tasks the start command posted, so the window is in its new state before the
		// caller checks it.
		idle(0);
		return layout;
	}

	private static View find(View root, String id) {
		// View ids are looked up by resource name at run time through ResourcesUtil, not through
		// the generated R class.
		return root.findViewById(ResourcesUtil.getIDResIndentifier(id));
	}

	private static String text(View root, String id) {
		return ((android.widget.TextView) find(root, id)).getText().toString();
	}

	/** The media store: one row with the _data path for each content URI it is given; it takes new rows. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, so rows put by one test stay for the rest of the run. A URI with no entry yields
		 * a null _data value.
		 */
		static final Map<Uri, String> PATHS = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			// Even an unknown URI gets exactly one row, whose value is null in that case.
			cursor.addRow(new Object[] { PATHS.get(uri) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A new row's URI is the given URI with "1" appended; nothing is stored.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String lastJs() {
		// The page receives every result as a javascript: URL loaded into the WebView, and the
		// shadow keeps only the latest one.
		return shadowOf(page).getLastLoadedUrl();
	}

	@Test
	public void playSectionShowsTheWindowAndSwitchesToFullScreenAndBack() {
		// The arguments are the URL, then x, y, width and height as strings; the next assertion
		// shows they become the window's layout parameters unchanged.
		uexPlayer.playSection("http://127.0.0.1/v.mp4", "10", "20", "200", "100");
		VideoRelativeLayout layout = runService();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) layout.getLayoutParams();
		assertEquals("10,20 200x100", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
		assertEquals(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE, lp.type);
		assertTrue(VideoRelativeLayout.isPlayering());

		idle(300);
		find(layout, "bt_full_not").performClick();
		// peek leaves the full-screen request in place for runService to consume. It carries the
		// same URL, so playback continues with the same video.
		Intent full = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("http://127.0.0.1/v.mp4", full.getStringExtra("url"));
		// Second start in this test: the existing service and surface are reused.
		runService();
		assertTrue(full.getBooleanExtra("player_fullscreen", false));
		assertEquals(View.VISIBLE, find(layout, "rlayout_navigationbar").getVisibility());
		idle(300);
		// Starting from full screen, three clicks step through the modes in the listed order and
		// end on fit height.
		for (int i = 0; i < 3; i++, idle(300)) // full screen, original, fit width, fit height
			find(layout, "ibtn_resolution").performClick();
		ViewGroup.LayoutParams fit = find(layout, "video_view").getLayoutParams();
		assertEquals("640x360 fits the height, width clamped", "470x320", fit.width + "x" + fit.height);
		// Return sends another start request; after it the window goes back to the 200x100 frame
		// the page gave, and playback has not stopped.
		find(layout, "ibtn_return").performClick();
		runService();
		lp = (WindowManager.LayoutParams) layout.getLayoutParams();
		assertEquals("back to the page frame", "200x100", lp.width + "x" + lp.height);
		assertTrue(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void pageControlsThePlayer() {
		// A zero width and height make the window fall back to half the screen width as its
		// height.
		uexPlayer.playSection("http://127.0.0.1/v.mp4", "0", "0", "0", "0");
		VideoRelativeLayout layout = runService();
		assertEquals("screen width x width/2", layout.getResources().getDisplayMetrics().widthPixels / 2,
				layout.getLayoutParams().height);
		uexPlayer.pause();
		assertFalse(VideoRelativeLayout.isPlayering());
		uexPlayer.play();
		assertTrue(VideoRelativeLayout.isPlayering());

		// A seek is a start-tracking, progress and stop-tracking sequence. The progress is in
		// milliseconds, so 30000 shows as 00:30 once the label updates within 260 ms.
		uexPlayer.onStartTrackingTouch();
		uexPlayer.onProgressChanged(30000);
		uexPlayer.onStopTrackingTouch();
		idle(260);
		assertEquals("00:30", text(layout, "current_time"));

		// playerOnPause both hides the window and pauses; playerOnResume reverses both, each
		// taking effect only after the looper runs.
		uexPlayer.playerOnPause();
		idle(0);
		assertFalse(VideoRelativeLayout.isWindowShow());
		assertFalse(VideoRelativeLayout.isPlayering());
		uexPlayer.playerOnResume();
		idle(0);
		assertTrue(VideoRelativeLayout.isWindowShow());
		assertTrue(VideoRelativeLayout.isPlayering());

		// Destroying the player stops the service and starts no new one.
		uexPlayer.destoryPlayer();
		assertFalse(VideoRelativeLayout.isPlayering());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
	}

	@Test
	public void adInTheWindowIsSkippedByThePageThenContentPlays() {
		// Registers the ad URL with the test player before the page asks for it.
		TMPCPlayer.addStream("http://127.0.0.1/ad.mp4", 15000, 640, 360, "");
		// The overload takes the content URL, the ad URL, an ad id, then x, y, width and height.
		// The text after "***" is stripped before playback, as playUrl shows below.
		uexPlayer.playSection("http://127.0.0.1/movie.mp4***3000", "http://127.0.0.1/ad.mp4***2000", 7, "0", "0", "320",
				"160");
		VideoRelativeLayout layout = runService();
		assertEquals(View.VISIBLE, find(layout, "rlayout_ad_bg").getVisibility());
		idle(1000);
		assertTrue(text(layout, "remaning_ad_time").startsWith("广告时间:1"));
		find(layout, "know_detail").performClick();
		// The detail button reports the ad id that was passed as 7 back to the page.
		assertEquals("javascript:uexPlayer.jsOnADDetailClicked('7')", lastJs());
		idle(300);
		find(layout, "skip_ad").performClick();
		assertEquals("javascript:uexPlayer.jsOnSkipADClicked()", lastJs());

		// Clicking skip only tells the page. The ad ends when the page answers with onSkipAd, and
		// then the content URL plays with the controls shown and the ad layer hidden.
		uexPlayer.onSkipAd();
		idle(0);
		assertEquals("content started", "http://127.0.0.1/movie.mp4", VideoRelativeLayout.playUrl);
		assertEquals(View.INVISIBLE, find(layout, "rlayout_ad_bg").getVisibility());
		assertEquals(View.VISIBLE, find(layout, "ctrl_panel").getVisibility());
		assertTrue(VideoRelativeLayout.isPlayering());
		assertEquals("01:00", text(layout, "end_time"));
	}

	@Test
	public void adEndsByItselfAndLocalFilesPlayInTheWindow() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		File ad = File.createTempFile("adv", ".mp4");
		TMPCPlayer.addStream("files://" + ad.getAbsolutePath(), 5000, 640, 360, "");
		uexPlayer.playSection("file://" + file.getAbsolutePath(), "file://" + ad.getAbsolutePath(), 1, "0", "0", "320",
				"160");
		VideoRelativeLayout layout = runService();
		assertTrue("local file starts without a network handler", VideoRelativeLayout.isPlayering());
		assertEquals(View.VISIBLE, find(layout, "rlayout_ad_bg").getVisibility());
		// With no skip, waiting 5000 ms of looper time lets the ad finish by itself, and the
		// content follows.
		idle(5000);
		assertEquals(View.INVISIBLE, find(layout, "rlayout_ad_bg").getVisibility());
		assertEquals("files://" + file.getAbsolutePath(), VideoRelativeLayout.playUrl);
		assertTrue("content after the ad", VideoRelativeLayout.isPlayering());
	}

	@Test
	public void activityAndScreenEventsPauseAndResumeALiveStream() {
		TMPCPlayer.addStream("rtsp://127.0.0.1/live", 0, 640, 360, "");
		uexPlayer.playSection("rtsp://127.0.0.1/live", "0", "0", "320", "160");
		VideoRelativeLayout layout = runService();
		// Screen-off pauses the stream and screen-on starts it again, each after the broadcast's
		// receiver runs on the looper.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertFalse(VideoRelativeLayout.isPlayering());
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(0);
		assertTrue("a stopped live stream is resumed", VideoRelativeLayout.isPlayering());

		// Pausing a second instance of the main activity is enough to hide the window and pause
		// playback.
		Robolectric.buildActivity(MDMActivity.class).setup().pause();
		idle(0);
		assertFalse(VideoRelativeLayout.isWindowShow());
		assertFalse(VideoRelativeLayout.isPlayering());
		// The notification-bar broadcasts set and clear FLAG_FULLSCREEN on the first activity's
		// window.
		activity.sendBroadcast(new Intent("hide_notification_bar"));
		idle(0);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		activity.sendBroadcast(new Intent("show_notification_bar"));
		idle(0);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void videoRecordPickAndPlay() {
		VideoCallback uexVideo = (VideoCallback) shadowOf(page).getJavascriptInterface("uexVideo");
		uexVideo.startRecord();
		// startRecord launches the video capture intent for a result; peek leaves the request in
		// place so the result can be matched to it.
		Intent record = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("android.media.action.VIDEO_CAPTURE", record.getAction());
		Uri recorded = Uri.parse("content://media/external/video/media/4");
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MediaStoreProvider.PATHS.put(recorded, "/sdcard/DCIM/rec.mp4");
		// The result's data URI is turned into a file path through the provider's _data column and
		// passed to cbRecord.
		shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(recorded));
		idle(0);
		assertEquals("javascript:uexVideo.cbRecord('/sdcard/DCIM/rec.mp4')", lastJs());
		// A URI that resolves to no path still produces a callback, with null written into the
		// string.
		shadowOf(activity).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/4")));
		assertEquals("no media row, no path", "javascript:uexVideo.cbRecord('null')", lastJs());

		uexVideo.pick();
		Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", inner.getType());
		Uri picked = Uri.parse("content://media/external/video/media/5");
		MediaStoreProvider.PATHS.put(picked, "/sdcard/DCIM/it's.mp4");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		idle(0);
		// The apostrophe in the path is backslash-escaped so that the single-quoted JavaScript
		// string literal is not closed early.
		assertEquals("javascript:uexVideo.cbPick(0,0,'/sdcard/DCIM/it\\'s.mp4')", lastJs());

		uexVideo.play("/sdcard/DCIM/rec.mp4");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file:///sdcard/DCIM/rec.mp4", view.getDataString());
		assertEquals("video/mp4", view.getType());
	}

	@Test
	public void cameraAndScannerResultsReachThePage() throws Exception {
		File photo = new File(CameraCallback.CAMERA_CAPTURE_SAVE_PATH);
		// The capture result carries no data, and the callback reports the fixed
		// CAMERA_CAPTURE_SAVE_PATH, so a small 8x4 JPEG is written there before the result is
		// delivered.
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
		activity.startActivityForResult(capture, 1);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		// cbHandleResult arrives at once; cbOpen arrives later, so the loop polls up to 100 times,
		// sleeping 20 ms and running the looper each time, which gives about 2 seconds of real
		// time.
		assertEquals("javascript:uexCamera.cbHandleResult()", lastJs());
		String expected = "javascript:uexCamera.cbOpen(0, 0, '" + photo.getPath() + "')";
		for (int i = 0; i < 100 && !expected.equals(lastJs()); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals(expected, lastJs());

		Intent scan = new Intent("scan");
		activity.startActivityForResult(scan, 2);
		// The scanner's type and code extras are sent to the page as a JSON object, with the code
		// passed through unchanged.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("type", "QR_CODE").putExtra("code", "a%20b"));
		assertEquals("javascript:uexScanner.cbOpen(0,1,'{\"type\":\"QR_CODE\",\"code\":\"a%20b\"}')", lastJs());
	}
}
