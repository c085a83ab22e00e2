/*
 * Drives the player plugin through its JavaScript interface on a Robolectric-built main activity,
 * then checks the player activity's views, its player state and the javascript: URL the page last
 * loaded. Each test calls uexPlayer and picks up the started player activity with openPlayer. It
 * then fakes surface creation so playback starts and moves the main looper's clock with idle.
 * startProgram runs before every test and refills page and uexPlayer, which all tests share.
 * openPlayer must follow a uexPlayer call that starts an activity, because it reads the next
 * started intent.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.StartTest;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.ResourcesUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/** uexPlayer's full-screen jobs: PlayerActivity with TMPCPlayer, its controls, the ad, cbExit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	private WebView page;
	private PlayerCallback uexPlayer;

	@Before
	public void startProgram() throws Exception {
		StartTest.pause();
		// setup() takes the main activity through create, start and resume, so its web page exists
		// before the interface is looked up.
		Robolectric.buildActivity(MDMActivity.class).setup();
		page = TmbWindow.getCurrentWebView();
		// The object the page exposes to JavaScript as uexPlayer; tests call it directly, as page
		// script would.
		uexPlayer = (PlayerCallback) shadowOf(page).getJavascriptInterface("uexPlayer");
	}

	/**
	 * Runs every main-looper task due within the next ms milliseconds and moves the looper clock
	 * forward; idle(0) runs only tasks already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The host creates the activity's surface, which starts playback. */
	private PlayerActivity openPlayer() {
		// getNextStartedActivity consumes the intent and gives null when no activity was started,
		// which the first test relies on.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		PlayerActivity pa = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(pa.videoView).getFakeSurfaceHolder();
		// The callbacks are copied into an array first, so a callback that changes the holder's
		// list while being called does not break the loop.
		for (SurfaceHolder.Callback cb : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			cb.surfaceCreated(holder);
			// The surface gets the activity's own screen size, so the layout math in the size test
			// compares against pa.screenWidth and pa.screenHeight.
			cb.surfaceChanged(holder, 0, pa.screenWidth, pa.screenHeight);
		}
		idle(0);
		return pa;
	}

	private static View view(PlayerActivity pa, String id) {
		return pa.findViewById(ResourcesUtil.getIDResIndentifier(id));
	}

	@Test
	public void playFullScreenShowsTimesAndBackSendsCbExit() {
		uexPlayer.play("http://127.0.0.1/a.mp4");
		assertNull("closed module_dalretra_player_key gate", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity());

		uexPlayer.play("http://127.0.0.1/a.mp4", true);
		PlayerActivity pa = openPlayer();
		assertTrue(pa.player.isPlaying());
		// The URL was not declared with addStream, yet the end time reads one minute.
		assertEquals("01:00", ((TextView) view(pa, "end_time")).getText().toString());
		// 5300 ms of playback shows as 00:05, since the partial second is dropped.
		idle(5300);
		assertEquals("00:05", ((TextView) view(pa, "current_time")).getText().toString());

		pa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
		assertEquals("javascript:uexPlayer.cbExit(0, 1, "
				+ "'{\"playUrl\":\"http://127.0.0.1/a.mp4\",\"currentTime\":\"00:05\",\"videoPercent\":\"" + pa.percent + "\"}')",
				shadowOf(page).getLastLoadedUrl());
		// percent / 1000 == 5 means percent lies between 5000 and 5999 after 5300 ms of playback,
		// the same value sent as videoPercent above.
		assertEquals(5, pa.percent / 1000);
	}

	@Test
	public void adPlaysFirstThenTheParsedContent() {
		TMPCPlayer.addStream("http://127.0.0.1/ad.mp4", 15000, 640, 360, "");
		uexPlayer.setAdUrl("http://127.0.0.1/ad.mp4***2000", 7);
		uexPlayer.playByDisplayMode("rtsp://127.0.0.1/movie$wlan@@127.0.0.1:8554***3000", 3);
		PlayerActivity pa = openPlayer();
		assertEquals(View.VISIBLE, view(pa, "layout_ad_bg").getVisibility());
		assertEquals(View.GONE, view(pa, "ctrl_panel").getVisibility());
		// While the ad plays, the buffer time comes from the ad URL's ***2000 suffix, not from the
		// content's ***3000.
		assertEquals(2000, pa.shouldBufferTime);
		idle(4900);
		// The ad is 15000 ms long; after 4900 ms, (15000 - 4900) / 1000 = 10 seconds remain, with
		// the fraction dropped.
		assertEquals("广告时间:10", ((TextView) view(pa, "remaning_ad_time")).getText().toString());

		view(pa, "know_detail").performClick();
		// The detail click reports the 7 that was passed to setAdUrl.
		assertEquals("javascript:uexPlayer.jsOnADDetailClicked('7')", shadowOf(page).getLastLoadedUrl());
		idle(300);
		view(pa, "skip_ad").performClick();
		assertEquals("javascript:uexPlayer.jsOnSkipADClicked()", shadowOf(page).getLastLoadedUrl());

		// 4900 + 300 + 10000 = 15200 ms is past the 15000 ms ad, so the content must be playing by
		// now.
		idle(10000);
		assertEquals("content follows the ad, suffixes cut", "rtsp://127.0.0.1/movie", pa.playUrl);
		assertEquals("127.0.0.1", pa.proxyHost);
		assertEquals(8554, pa.proxyPort);
		assertTrue(pa.player.isPlaying());
		assertEquals(View.GONE, view(pa, "layout_ad_bg").getVisibility());
	}

	@Test
	public void sizeButtonCyclesModesAndFitHeightClampsTheWidth() {
		TMPCPlayer.addStream("http://127.0.0.1/wide.mp4", 60000, 1280, 720, "");
		uexPlayer.playByDisplayMode("http://127.0.0.1/wide.mp4", 2);
		PlayerActivity pa = openPlayer();
		int w = pa.screenWidth, h = pa.screenHeight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pa.videoView.getLayoutParams();
		assertEquals("fit height, width clamped to the screen", w + "x" + h, lp.width + "x" + lp.height);

		View size = view(pa, "ibtn_resolution");
		size.performClick(); // 3 -> 0: original, scaled down to the screen width
		idle(10);
		lp = (RelativeLayout.LayoutParams) pa.videoView.getLayoutParams();
		// The original 1280x720 frame scaled to the screen width keeps its ratio; for example, w =
		// 480 gives a height of 480 * 720 / 1280 = 270.
		assertEquals(w + "x" + (w * 720 / 1280), lp.width + "x" + lp.height);
		// The scaled frame is centred vertically: half of the leftover height goes above it.
		assertEquals((h - w * 720 / 1280) / 2, lp.topMargin);
		size.performClick(); // 1: fit width
		idle(10);
		lp = (RelativeLayout.LayoutParams) pa.videoView.getLayoutParams();
		// Fit width keeps the same ratio but never grows taller than the screen.
		assertEquals(w + "x" + Math.min(h, w * 720 / 1280), lp.width + "x" + lp.height);
	}

	@Test
	public void rateMenuListsProgramsAndLiveStreamsShowNoEnd() {
		// A length of 0 marks the stream as live; the last argument lists three programs separated
		// by $.
		TMPCPlayer.addStream("tmss://127.0.0.1/live", 0, 1280, 720, "640x360$1280x720$1920*1080$");
		uexPlayer.play("tmss://127.0.0.1/live", 0, true);
		PlayerActivity pa = openPlayer();
		// A live stream shows 直播 where a finite one shows its length.
		assertEquals("直播", ((TextView) view(pa, "end_time")).getText().toString());
		RadioGroup group = (RadioGroup) view(pa, "radioGroup1");
		assertEquals(3, group.getChildCount());
		String[] labels = { "流畅", "高清", "1080P" };
		for (int i = 0; i < 3; i++)
			assertEquals(labels[i], ((RadioButton) group.getChildAt(i).findViewById(i)).getText().toString());
		assertTrue(((RadioButton) group.getChildAt(0).findViewById(0)).isChecked());
		group.getChildAt(2).findViewById(2).performClick();
		assertEquals(2, pa.player.getCurProgramNum());
		// Choosing program 2 unchecks program 0, so only one program is checked at a time.
		assertFalse(((RadioButton) group.getChildAt(0).findViewById(0)).isChecked());

		pa.onPause(); // a live stream cannot pause: it stops, and a new surface plays it again
		// State 1 is the stopped state, compared with 4 for a paused player in the tests below.
		assertEquals(1, pa.player.getTPlayerState());
		assertEquals("播放停止", ((TextView) view(pa, "info_text")).getText().toString());
		TMPCPlayer stopped = pa.player;
		pa.surfaceCreated(shadowOf(pa.videoView).getFakeSurfaceHolder());
		idle(0);
		assertTrue(pa.player.isPlaying());
		// surfaceCreated builds a new player and releases the stopped one, whose State() then
		// reads 0.
		assertEquals("the stopped player is released", 0, stopped.State());
	}

	@Test
	public void missingFileFailsAndReturningFromPauseResumes() {
		uexPlayer.play("files:///nowhere.mp4", 0, false);
		PlayerActivity pa = openPlayer();
		assertEquals("missing local file", "初始化流失败", ((TextView) view(pa, "info_text")).getText().toString());

		uexPlayer.play("http://127.0.0.1/b.mp4", 20000, false);
		pa = openPlayer();
		idle(1000);
		pa.onPause();
		assertEquals(4, pa.player.getTPlayerState());
		int at = pa.player.getCurrentPosition();
		// The second argument starts playback at 20000 ms; one second of playback puts it at 21 s.
		assertEquals(21, at / 1000);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(pa.videoView).getFakeSurfaceHolder();
		pa.surfaceCreated(holder);
		// Resuming from pause needs no idle: play restarts at once, at the position where it
		// paused.
		assertTrue(pa.player.isPlaying());
		assertEquals(at, pa.player.getCurrentPosition());
	}

	@Test
	public void closeWithNoStreamSendsCbExitAndCloses() {
		uexPlayer.play("", true);
		PlayerActivity pa = openPlayer();
		// An empty URL never opens a stream; the info line reports the missing address.
		assertEquals("缺少播放地址", ((TextView) view(pa, "info_text")).getText().toString());
		view(pa, "button_close").performClick();
		idle(0);
		assertEquals("javascript:uexPlayer.cbExit(0, 1, "
				+ "'{\"playUrl\":\"\",\"currentTime\":\"00:00\",\"videoPercent\":\"0\"}')", shadowOf(page).getLastLoadedUrl());
		assertTrue(pa.isFinishing());
	}

	@Test
	public void firstPauseTapAfterTheAdPauses() {
		TMPCPlayer.addStream("http://127.0.0.1/ad3.mp4", 3000, 640, 360, "");
		uexPlayer.setAdUrl("http://127.0.0.1/ad3.mp4", 1);
		uexPlayer.playByDisplayMode("http://127.0.0.1/film.mp4", 3);
		PlayerActivity pa = openPlayer();
		// The 3000 ms ad has no *** suffix; after 3100 ms the film has replaced it.
		idle(3100);
		assertEquals("http://127.0.0.1/film.mp4", pa.playUrl);
		view(pa, "bt_playpause").performClick();
		// The first tap after the ad pauses the film (state 4), rather than being taken by the ad
		// controls.
		assertEquals(4, pa.player.getTPlayerState());
	}

	@Test
	public void seekBarFollowsThePlayerAfterASeek() {
		uexPlayer.play("http://127.0.0.1/a.mp4", true);
		PlayerActivity pa = openPlayer();
		pa.onStartTrackingTouch(pa.seekBar);
		// The seek goes through the same start, progress and stop calls a user drag would make,
		// ending at 42000 ms.
		pa.onProgressChanged(pa.seekBar, 42000, true);
		pa.onStopTrackingTouch(pa.seekBar);
		idle(1500);
		view(pa, "button_close").performClick();
		idle(0);
		// 42000 ms plus 1500 ms of play is 43500 ms, shown as 00:43 and reported as a percent
		// starting with 43.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("\"currentTime\":\"00:43\",\"videoPercent\":\"43"));
	}
}
