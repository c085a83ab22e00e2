/*
 * Full-screen video player built around TMPCPlayer, which can play an ad before the main stream.
 * onCreate reads the URL and settings from the launching Intent, and parseSourceUrl strips
 * buffer-time, proxy and network suffixes from the URL. Playback then starts from surfaceCreated,
 * either directly through startPlayback or through retryConnection, which waits until
 * networkHelper reports a connection. Ad playback is recognised by reference equality of playUrl
 * and adUrl, and onCompletion switches to originalUrl when the ad ends. Player callbacks update
 * the info text, seek bar and time labels, while handler loops refresh progress every 250 ms and
 * fade the info text in 35 ms ticks.
 */
package com.dalretra.mdm.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.activity.BaseActivity;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * The activity registers itself as the surface, click, seek-bar and player listener, so every
 * callback below runs on this one instance and shares its fields.
 */
@SuppressLint({"HandlerLeak", "ParserError"}) public class PlayerActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, TMPCPlayer.OnBufferingUpdateListener, TMPCPlayer.OnCompletionListener,
		TMPCPlayer.OnErrorListener, TMPCPlayer.OnPreparedListener, TMPCPlayer.OnSeekCompleteListener,
		TMPCPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "PlayerActivity.class";

	// Status texts passed to showInfo: MSG_NO_URL when there is nothing to play, MSG_LOADING_MEDIA
	// while starting, resuming or switching from the ad, and the others for the matching player
	// events.
	private static final String MSG_NO_URL = "缺少播放地址";
	private static final String MSG_LOADING_MEDIA = "正在获取媒体信息...";
	private static final String MSG_PLAYING = "播放中...";
	private static final String MSG_BUFFERING = "缓冲中...";
	private static final String MSG_PAUSED = "播放暂停";
	private static final String MSG_STOPPED = "播放停止";
	private static final String MSG_FINISHED = "播放结束";
	private static final String MSG_ERROR = "播放出错";
	private static final long defaultDelay = 2000;

	// Used both as the info-text timeout after buffering completes and as the controls timeout in
	// full screen.
	private static final long HIDE_DELAY_MS = 2000;
	// As an info timeout it makes fadeTick mark the text done at once without hiding it, so the
	// text stays on screen until the next showInfo or hideInfo.
	private static final long NO_TIMEOUT = -1;

	public static final String RENDER_JAVA = "JAVA_RENDER";

	public static final String RENDER_PUBLIC_SURFACE = "PUBLIC_SURFACE";

	public static final String RENDER_PUBLIC_SURFACE_REALTIME_TCP = "PUBLIC_SURFACE_REALTIME_TCP";

	public static final String RENDER_PUBLIC_SURFACE_REALTIME_UDP = "PUBLIC_SURFACE_REALTIME_UDP";

	// The order of these values matters, because the resolution button steps through them with
	// resolutionIndex + 1 and wraps from MODE_FULL back to MODE_ORIGINAL.
	public static final int MODE_UNSET = -1;

	public static final int MODE_ORIGINAL = 0;

	public static final int MODE_EXPAND_WIDTH = 1;

	public static final int MODE_EXPAND_HEIGHT = 2;

	public static final int MODE_FULL = 3;

	// These static fields are read from Intent extras in onCreate and shared by every instance; a
	// missing extra reads as 0, and a value of 1 here turns on fixedDisplayFlag.
	public static int displayMode = 0;

	public static int monitorMode = 0;

	public static int linkType = 0;

	// A bufferTime of 0, which is also what a missing extra gives, is replaced by 6000 in
	// startPlayback before it reaches the player.
	public static int bufferTime = 6000;

	public static final String resolutionTable[][] = {
			{ RENDER_JAVA, RENDER_JAVA, "PUSH_BUFFER" },
			{ RENDER_PUBLIC_SURFACE, RENDER_PUBLIC_SURFACE, "PIXEL_FORMAT_RGB_565" },
			{ RENDER_PUBLIC_SURFACE_REALTIME_TCP, RENDER_PUBLIC_SURFACE_REALTIME_TCP, "PIXEL_FORMAT_RGB_565" },
			{ RENDER_PUBLIC_SURFACE_REALTIME_UDP, RENDER_PUBLIC_SURFACE_REALTIME_UDP, "PIXEL_FORMAT_RGB_565" } };

	// Holds the play/pause button state: cleared on pause and on completion, set on resume, on a
	// seek and when the ad hands over. Being static, it is shared across instances.
	private static boolean playing = true;

	long lastProgressTime;

	// showInfo sets this to 10, and each 35 ms fade tick after the timeout takes one off, so the
	// text disappears about 350 ms after its timeout runs out.
	int hideCountdown;

	boolean proxyEnabled;

	int screenWidth;

	int screenHeight;

	int videoWidth;

	int videoHeight;

	int surfaceWidth;

	int surfaceHeight;

	// Set only by user drags on the seek bar and by a fresh start from zero; onStopTrackingTouch
	// sends it to the player.
	int seekPosition;

	int lastPosition;

	int duration;

	// The current full-screen state; it is only changed inside setFullScreen, which does nothing
	// until buffering has begun.
	boolean fullScreen;

	// Debounce flag for onClick; clickUnlockHandler clears it shortly after each accepted click.
	boolean buttonBusy;

	TMPCPlayer player;

	RelativeLayout videoScreen;

	RelativeLayout navigationBar;

	TextView infoText;

	SurfaceView videoView;

	ImageView closeButton;

	LinearLayout controlPanel;

	SeekBar seekBar;

	ProgressBar liveProgressBar;

	TextView currentTimeText;

	// The URL being played. It starts as the ad URL when one is given and is replaced by
	// originalUrl once the ad completes.
	String playUrl;

	// After onCreate this points to the same String object as playUrl during the ad, which is what
	// every playUrl == adUrl check relies on.
	String adUrl;

	String fixedDisplayFlagUnused;

	// Filled from an "@@host:port" part of the URL; it stays null and proxyPort stays 0 when that
	// part is absent or has no colon.
	String proxyHost;

	int proxyPort;

	ConnectivityManager connectivityManager;

	SurfaceHolder surfaceHolder;

	long startTime;

	TextView endTimeText;

	ImageView playPauseImage;

	ImageButton resolutionButton;
	// Starts at MODE_FULL so that the first press of the resolution button wraps to MODE_ORIGINAL:
	// 3 + 1 = 4, which is above MODE_FULL, so the index becomes 0.
	public int resolutionIndex =MODE_FULL;
	// From the "play_display_mode" extra; onVideoSizeChanged uses it to pick the first layout, and
	// MODE_UNSET means a centred view at the video's native size.
	public int playDisplayMode=MODE_UNSET;//播放的默认模式

	// Set in onPause so that a later surfaceCreated reattaches the display and resumes the paused
	// player instead of rebuilding it.
	boolean pausedByUser = false;

	// Holds the last seek-bar progress, which is in milliseconds because the bar's max is the
	// duration. A non-zero value is passed to player.start(int), and the value is returned in the
	// back message.
	int percent = 0;

	boolean surfaceGone = true;

	Time timeHolder = new Time();

	// When true, startPlayback passes true to SetDisplayOutside, the surface type is not forced to
	// normal, and the standard-screen branch of setFullScreen builds no layout params.
	boolean fixedDisplayFlag = false;

	int timeoutState = 0;

	// After parseSourceUrl this decides the byte passed to createPlayer: 1 for "cmwap" and 0 for
	// anything else.
	String networkType = "internet";

	String proxyFullUrl = null;

	// setFullScreen is a no-op until this is true; onBufferingBegin and onBufferingComplete set
	// it.
	boolean bufferingFlag = false;

	int retryCount = 0;

	int maxRetry = 20;

	// Default buffer target passed to SetShouldBufferTime; a "***" part of the URL overrides it.
	int shouldBufferTime = 6000;

	boolean finishedFlag = false;

	private int adId;

	// Captured once in onCreate from the global PlayerCallback; the skip-ad and detail buttons
	// forward to it.
	private AdClickListener playerCallbackRef;

	// True from the first buffering of the ad until it completes; showAdLayout shows the ad
	// background only while this is set.
	private boolean adShowingFlag = false;

	boolean ready;
	boolean seekable;
	boolean released;

	// The fade loop keeps rescheduling itself while either the info text or the control panel is
	// still marked visible.
	boolean infoGone;
	boolean panelGone;
	boolean seekDragging;

	long infoTimeout;
	long controlsTimeout;
	long infoStartTime;

	String defaultNetworkType = "mobile";

	// Runs the progress loop: each updateProgress call schedules the next one 250 ms later.
	private ProgressUpdateHandler updateHandler = new ProgressUpdateHandler();

	// Bound to the main looper, so the debounce reset always runs on the UI thread.
	private ClickUnlockHandler clickUnlockHandler = new ClickUnlockHandler(Looper.getMainLooper());

	// Continues the fade loop: each message calls scheduleFading again while something is still
	// visible.
	private HideControlsHandler hideControlsHandler = new HideControlsHandler(Looper.getMainLooper());

	// Used to post the layout-fit runnables, the delayed hide of the controls, and the 500 ms
	// connection poll that calls retryConnection.
	private StartHandler startHandler = new StartHandler();

	class FadingHandler extends Handler {

		public FadingHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			if (!infoGone || !panelGone) {
				scheduleFading();
			}
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class ClickTimeHandler extends Handler {

		public ClickTimeHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			buttonBusy = false;
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class TimerHandler extends Handler {

		public TimerHandler() {
		}

		public void handleMessage(Message message) {
			openDataConnection();
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	class TimingHandler extends Handler {

		public TimingHandler() {
		}

		public void handleMessage(Message message) {
			updateProgress();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private class StartPlayHandler extends Handler {
		public void handleMessage(Message message) {
			retryConnection();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	protected void openDataConnection() {
	}

	// The early return also ends the loop, because the next tick is only scheduled after it.
	// onBufferingComplete restarts it. The seek bar is left alone while the user drags so the
	// thumb is not pulled back.
	private void updateProgress() {
		if ((player == null) || (player.State() <= 1))
			return;
		int curTime = player.getCurrentPosition();
		currentTimeText.setText(formatTime(curTime));
		timeHolder.setToNow();
		if (!seekDragging) {
			seekBar.setProgress(curTime);
		}
		updateHandler.sleep(250);
		if ((remainingAdTimeText != null) && (playUrl == adUrl)) {
			// Whole seconds left in the ad, for example (15000 - 4200) / 1000 = 10.
			int remainingTime = (player.getDuration() - curTime) / 1000;

			remainingAdTimeText.setText("广告时间:" + remainingTime);
		}
	}

	private StringBuffer formatTime(int msec) {
		// Hours appear only when non-zero and are not padded; minutes and seconds always take two
		// digits. For example, 3725000 ms gives "1:02:05" and 65000 ms gives "01:05".
		int sec = msec / 1000;
		int min = sec / 60;
		sec = sec % 60;
		int hr = min / 60;
		min = min % 60;
		StringBuffer timeSB = new StringBuffer();
		if (hr > 0)
			timeSB.append(hr).append(':');
		if (min < 10) {
			timeSB.append(0).append(min);
		} else {
			timeSB.append(min);
		}
		timeSB.append(':');
		if (sec < 10) {
			timeSB.append(0).append(sec);
		} else {
			timeSB.append(sec);
		}
		return timeSB;
	}

	/**
	 * 修改地址端口号
	 * 
	 * @param url
	 * @param port
	 * @return
	 */
	public static String replacePort(String url, int port) {
		int colonIndex = url.lastIndexOf(":");
		String fromColon = url.substring(colonIndex);
		String portPart = url.substring(colonIndex, fromColon.indexOf("/") + colonIndex + 1);
		url = url.replace(portPart, ":" + port + "/");
		return url;
	}// replacePort

	/**
	 * 解析URL
	 */
	private void parseSourceUrl() {
		if (this.playUrl.startsWith("file:///")) {
			// local file URLs are handed to the player with the "files:///" scheme
			this.playUrl = "files:///" + this.playUrl.substring(8);
		}
		if (this.playUrl.startsWith("tmss://") || this.playUrl.startsWith("file://")
				|| this.playUrl.startsWith("rtsp://") || this.playUrl.startsWith("http://")
				|| this.playUrl.startsWith("tmvs://")) {
			// Both indexes come from the untouched URL. That is only valid because "@@" must come
			// before "***", which keeps proxyTagIndex unchanged after the "***" part is cut off.
			int proxyTagIndex = this.playUrl.indexOf("@@");
			int streammerTagIndex = this.playUrl.indexOf("***");
			if (streammerTagIndex > -1) {
				// 只读取数字,例如：4000
				shouldBufferTime = Integer.parseInt(this.playUrl.substring(streammerTagIndex + 3));
				this.playUrl = this.playUrl.substring(0, streammerTagIndex);
			}
			if (proxyTagIndex > -1) {
				String proxyAddress;
				if (streammerTagIndex > -1) {
					proxyAddress = this.playUrl.substring(proxyTagIndex + 2, streammerTagIndex);
				} else {
					proxyAddress = this.playUrl.substring(proxyTagIndex + 2);
				}
				// Spaces are removed before the colon split, so "h : 80" becomes host "h" and port
				// 80.
				proxyAddress = proxyAddress.replaceAll(" ", "");
				LogUtil.d("demo", "proxy = " + proxyAddress);
				this.playUrl = this.playUrl.substring(0, proxyTagIndex);
				int proxyColonIndex = proxyAddress.indexOf(':');
				if (proxyColonIndex > -1) {
					proxyHost = proxyAddress.substring(0, proxyColonIndex);
					proxyPort = Integer.parseInt(proxyAddress.substring(proxyColonIndex + 1));
				}
			}
			// The suffixes "$cmwap" and "$cmnet" are 6 characters long and "$wlan" is 5. Each
			// named network gets its own NetworkHandler, and playback then waits in
			// retryConnection until that handler reports connected.
			if (playUrl.endsWith("$cmwap")) {
				playUrl = playUrl.substring(0, playUrl.length() - 6);
				networkType = "cmwap";
				networkHelper = new NetworkHandler(this, networkType);
				networkHelper.connect();
				showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
			} else if (playUrl.endsWith("$wlan")) {
				playUrl = playUrl.substring(0, playUrl.length() - 5);
				networkType = "WIFI";
				networkHelper = new NetworkHandler(this, networkType);
				networkHelper.connect();
				showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
			} else if (playUrl.endsWith("$cmnet")) {
				playUrl = playUrl.substring(0, playUrl.length() - 6);
				networkType = "cmnet";
				networkHelper = new NetworkHandler(this, networkType);
				networkHelper.connect();
				showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
			} else {
				// When no active network is found, connected is not set here, so retryConnection
				// keeps polling. Otherwise the helper gets the raw network name, and networkType
				// is narrowed below.
				networkType = "default";
				networkHelper = new NetworkHandler(this, networkType);
				String defaultNetwork = networkHelper.getActiveNetworkType();
				if ((defaultNetwork == null) || networkHelper.apnEnabled) {
				} else {
					networkType = defaultNetwork;
					networkHelper.setNetworkType(networkType);
				}
				if (defaultNetwork == null) {
					showInfo("当前无激活接入点", NO_TIMEOUT);
				} else {
					// Only "cmwap" keeps the cmwap setting; WIFI and any other name map to
					// "cmnet". For example, WIFI gives byte 0 in createPlayer.
					if (defaultNetwork.equalsIgnoreCase("WIFI")) {
						networkType = "cmnet";
					} else {
						if (defaultNetwork.equalsIgnoreCase("cmwap"))
							networkType = "cmwap";
						else {
							networkType = "cmnet";
						}
					}
					// Marking the helper connected lets retryConnection start playback on its
					// first call instead of waiting.
					networkHelper.connected = true;
					showInfo("使用默认网络" + defaultNetwork, NO_TIMEOUT);
				}
			}
		}
	}// parseSourceUrl

	// The order is: views and listeners first, then Intent data, then URL parsing, and finally the
	// surface callback. Playback only starts once surfaceCreated fires, by which time the URL and
	// networkHelper are settled.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourcesUtil.getLayoutResIndentifier("video_view"));

		WindowManager windowManager = this.getWindowManager();
		// The screen size is read once here; every layout fit and margin later uses these values.
		this.screenWidth = windowManager.getDefaultDisplay().getWidth();
		this.screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (Proxy.getHost(this) != null) {
			proxyEnabled = true;
		}

		if (PlayerCallback.playerCallback != null)
			playerCallbackRef = PlayerCallback.playerCallback;

		Log.d(TAG, "onCreate-->onCreate90");
		
		controlPanelLayout = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("layout_control_panel"));
		adBackgroundLayout = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("layout_ad_bg"));
		videoScreen = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("video_screen"));
		videoScreen.gatherTransparentRegion(new Region(0, 0, screenWidth, screenHeight));

		infoText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("info_text"));
		videoView = (SurfaceView) findViewById(ResourcesUtil.getIDResIndentifier("video_view"));

		closeButton = (ImageView) findViewById(ResourcesUtil.getIDResIndentifier("button_close"));
		navigationBar = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("rlayout_navigationbar"));
		controlPanel = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("ctrl_panel"));

		// Shows the loading text and marks the panel visible, which also starts the fade loop.
		showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
		showControls(NO_TIMEOUT);

		seekBar = (SeekBar) findViewById(ResourcesUtil.getIDResIndentifier("video_prg"));
		
		liveProgressBar = (ProgressBar) findViewById(ResourcesUtil.getIDResIndentifier("video_prg_live"));
		
		currentTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("current_time"));

		endTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("end_time"));

		playPauseImage = (ImageView) findViewById(ResourcesUtil.getIDResIndentifier("bt_playpause"));
		resolutionButton = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("ibtn_resolution"));
		skipAdButton = (Button) findViewById(ResourcesUtil.getIDResIndentifier("skip_ad"));
		knowDetailButton = (Button) findViewById(ResourcesUtil.getIDResIndentifier("know_detail"));
		remainingAdTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("remaning_ad_time"));
		findRateViews();
		
		controlPanel.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		closeButton.setOnClickListener(this);
		playPauseImage.setOnClickListener(this);
		resolutionButton.setOnClickListener(this);
		skipAdButton.setOnClickListener(this);
		knowDetailButton.setOnClickListener(this);
		videoScreen.setOnTouchListener(new TouchRevealListener(this));
		currentTimeText.setText("00:00");
		endTimeText.setText("00:00");

		proxyHost = null;
		Intent intent = getIntent();
		// originalUrl keeps the unparsed main URL so it can be restored after the ad and reported
		// on back.
		originalUrl = playUrl = intent.getStringExtra("player_url");
		adUrl = intent.getStringExtra("adUrl");
		adId = intent.getIntExtra("adid", -1);
		fullScreen = intent.getBooleanExtra("player_fullscreen", false);
		percent = intent.getIntExtra("video_percent", 0);
		
		playDisplayMode = intent.getIntExtra("play_display_mode", MODE_UNSET);
		
		// Falls back to the Intent's data URI when the "player_url" extra is absent.
		if (playUrl == null)
			playUrl = intent.getData().toString();

		if (adUrl != null)
			playUrl = adUrl;

		// Without an ad the controls hide after 4 s. With an ad, showAdLayout hides the panel and
		// navigation bar at once; the ad background stays hidden until buffering begins.
		if ((playUrl != null) && (adUrl == null))
			scheduleHideControls(4000L);
		else if ((playUrl != null) && (adUrl != null))
			showAdLayout();

		// getInt returns 0 for any missing key, so absent extras give displayMode 0 and a
		// bufferTime that startPlayback later turns into 6000.
		displayMode = intent.getExtras().getInt("display_mode");
		monitorMode = intent.getExtras().getInt("moniter_mode");
		linkType = intent.getExtras().getInt("link_type");
		bufferTime = intent.getExtras().getInt("buffer_time");

		LogUtil.d("demo", "DISPLAY_MODE=" + displayMode);

		if (displayMode == 1) {
			fixedDisplayFlag = true;
		}

		parseSourceUrl();
		// The ad is recognised by reference, so adUrl follows the parsed URL.
		if (adUrl != null)
			adUrl = playUrl;
		buttonBusy = false;

		if (!fixedDisplayFlag) {
			videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
		videoView.getHolder().addCallback(this);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * @param mode
	 *            0 - original, 1 - expand width, 2 - expand height, 3 - full
	 */
	private void setDisplayMode(int mode) {
		// Does nothing until the player has reported a positive video size, which also keeps the
		// fit methods from dividing by zero. Modes 0 to 2 are posted, so their layout is applied
		// on a later message-loop turn and reads the video size current at that time.
		if ((videoWidth <= 0) || (videoHeight <= 0))
			return;
		Log.d("jackey_log", "displayMode:" + mode + " w:" + videoWidth + " h:" + videoHeight);

		switch (mode) {
		case MODE_ORIGINAL:
			resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("original_btn_bg"));
			startHandler.post(new OriginalSizeRunnable(this));
			break;
		case MODE_EXPAND_WIDTH:
			resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_width_bg"));
			startHandler.post(new ExpandWidthRunnable(this));
			break;
		case MODE_EXPAND_HEIGHT:
			resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_height_bg"));
			startHandler.post(new ExpandHeightRunnable(this));
			break;
		case MODE_FULL:
			resetVideoLayout();
			break;
		}
	}

	private void resetVideoLayout() {
		// Used for MODE_FULL: the view fills its parent, so the video is stretched to the screen.
		resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("btn_full_bg"));
		videoScreen.updateViewLayout(videoView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		hideRateMenu();
	}

	// Only scales down when the video is wider than the screen. On an 800x480 screen, 1280x720
	// becomes 800x450 with margins 0 and 15, while 320x240 keeps its size with margins 240 and
	// 120. The surface buffer stays at the video's native size.
	void fitVideoToScreen(final int v_w, final int v_h) {
		int dest_w = 0, dest_h = 0, margin_left = 0, margin_top = 0;
		Log.d("jackey_log", "v_w:" + v_w + " v_h:" + v_h + " screenWidth:" + screenWidth + " - screenHeight:"
				+ screenHeight);
		if (v_w > screenWidth) {
			dest_w = screenWidth;
			dest_h = screenWidth * v_h / v_w;
		} else {
			dest_w = v_w;
			dest_h = v_h;
		}
		videoView.getHolder().setFixedSize(v_w, v_h);
		RelativeLayout.LayoutParams params = null;
		if (params == null) {
			params = new RelativeLayout.LayoutParams(dest_w, dest_h);
		}
		margin_left = (screenWidth - dest_w) / 2;
		margin_top = (screenHeight - dest_h) / 2;
		params.leftMargin = margin_left;
		params.topMargin = margin_top;
		Log.d("jackey_log", "params.leftMargin:" + params.leftMargin + " params.topMargin:" + params.topMargin);
		videoView.setLayoutParams(params);
		videoScreen.updateViewLayout(videoView, params);
	}

	// Fills the screen width and clamps the height, which gives up the aspect ratio when clamped.
	// On 800x480, 1280x720 gives 800x450 with a top margin of 15, while 640x480 would need 600 and
	// is clamped to 800x480.
	final void fitVideoToWidth(final int v_w, final int v_h) {
		int dest_w = 0, dest_h = 0, margin_left = 0, margin_top = 0;
		Log.d("jackey_log", "w v_w:" + v_w + " v_h:" + v_h + " screenWidth:" + screenWidth + " - screenHeight:"
				+ screenHeight);
		dest_w = screenWidth;
		dest_h = screenWidth * v_h / v_w;
		if (dest_h > screenHeight) {
			dest_h = screenHeight;
		}

		videoView.getHolder().setFixedSize(v_w, v_h);
		RelativeLayout.LayoutParams params = null;
		if (params == null) {
			params = new RelativeLayout.LayoutParams(dest_w, dest_h);
		}

		margin_left = (screenWidth - dest_w) / 2;
		margin_top = (screenHeight - dest_h) / 2;
		params.leftMargin = margin_left;
		params.topMargin = margin_top;
		Log.d("jackey_log", "w params.leftMargin:" + params.leftMargin + " params.topMargin:" + params.topMargin);
		videoView.setLayoutParams(params);
		videoScreen.updateViewLayout(videoView, params);
	}

	// Fills the screen height and clamps the width. On 800x480, 640x480 gives 640x480 with a left
	// margin of 80, while 1280x720 would need 853 and is clamped to 800x480.
	final void fitVideoToHeight(final int v_w, final int v_h) {
		int dest_w = 0, dest_h = 0, margin_left = 0, margin_top = 0;
		Log.d("jackey_log", "h v_w:" + v_w + " v_h:" + v_h + " screenWidth:" + screenWidth + " - screenHeight:"
				+ screenHeight);
		dest_h = screenHeight;
		dest_w = screenHeight * v_w / v_h;
		if (dest_w > screenWidth) {
			dest_w = screenWidth;
		}

		videoView.getHolder().setFixedSize(v_w, v_h);
		RelativeLayout.LayoutParams params = null;
		if (params == null) {
			params = new RelativeLayout.LayoutParams(dest_w, dest_h);
		}

		margin_left = (screenWidth - dest_w) / 2;
		margin_top = (screenHeight - dest_h) / 2;
		params.leftMargin = margin_left;
		params.topMargin = margin_top;
		Log.d("jackey_log", "h params.leftMargin:" + params.leftMargin + " params.topMargin:" + params.topMargin);
		videoView.setLayoutParams(params);
		videoScreen.updateViewLayout(videoView, params);
	}

	private void startPlayback(SurfaceHolder holder) {
		// A null or blank URL shows MSG_NO_URL and creates no player, so the play controls then
		// act on nothing.
		if ((playUrl == null) || (playUrl.trim().length() < 1)) {
			showInfo(MSG_NO_URL, NO_TIMEOUT);
			return;
		}
		TMPCPlayer.IS_DEBUG_MODE = true;
		TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;

		try {
			// A player left from the ad or a stopped stream is released before the new one.
			if (player != null)
				player.release();
			// The APN name is passed only when a network helper exists and reports apnEnabled;
			// otherwise null is passed.
			player = TMPCPlayer.createPlayer(this.getApplicationContext().getPackageName(), null,
					(byte) (networkType.equals("cmwap") ? 1 : 0), proxyHost, proxyPort,
					((networkHelper != null) && networkHelper.apnEnabled) ? networkHelper.apnName : null, holder);
			if (fixedDisplayFlag) {
				player.SetDisplayOutside(true);
			} else {
				player.SetDisplayOutside(false);
			}
			if (bufferTime == 0) {
				bufferTime = 6000;
			}
			player.set_BufferTime(bufferTime);
			player.set_moniter(monitorMode);
			player.set_LinkType(linkType);
			player.setDataSource(playUrl);

			player.setDisplay(holder);
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setScreenOnWhilePlaying(true);
			player.setOnSeekCompleteListener(this);
			player.setOnPreparedListener(this);
			player.SetShouldBufferTime(shouldBufferTime);
			startTime = System.currentTimeMillis();
			// A non-zero percent restarts at the stored seek-bar position. A fresh start resets
			// percent and seekPosition and clears the surface.
			if (percent != 0) {
				player.start(percent);
			} else {
				percent = 0;
				seekPosition = 0;
				player.start();
				player.ClearVideoSurface();
			}
			buttonBusy = false;
			// Seekable streams show the seek bar; live streams get a fixed label in place of the
			// end time.
			if (player.isSeekable()) {
				seekBar.setVisibility(View.VISIBLE);
			} else {
				endTimeText.setText("直播");
			}
		} catch (TMPCPlayer.ParamaterFormatException e) {
			showInfo(MSG_ERROR, NO_TIMEOUT);
			LogUtil.e("ParamaterFormatException", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			showInfo(MSG_ERROR, NO_TIMEOUT);
			e.printStackTrace();
		}
	}

	// Locks the whole surface, paints a screen-sized blue rectangle and posts it.
	public void drawBlankSurface(SurfaceHolder holder) {
		Canvas canvas = null;
		try {
			canvas = holder.lockCanvas(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		RectF rectF = new RectF(0f, 0f, screenWidth, screenHeight);
		canvas.drawRect(rectF, paint);
		holder.unlockCanvasAndPost(canvas);
	}

	// The buffering text stays until replaced. Setting bufferingFlag here lets setFullScreen take
	// effect from the first buffering on. During the ad this is also where the ad background
	// appears.
	public void onBufferingBegin(TMPCPlayer player) {
		showInfo(MSG_BUFFERING, NO_TIMEOUT);
		bufferingFlag = true;
		if (playUrl == adUrl) {
			adShowingFlag = true;
			showAdLayout();
		}
	}

	// The duration is in milliseconds, matching getCurrentPosition, so seek-bar progress and max
	// share one unit. A live stream gets max 0. seekDragging is reset and updateProgress restarts
	// the 250 ms loop.
	public void onBufferingComplete(TMPCPlayer player) {
		showInfo(MSG_PLAYING, HIDE_DELAY_MS);
		if (player.isSeekable()) {
			duration = player.getDuration();
			endTimeText.setText(formatTime(duration));
			seekBar.setMax(duration);
		} else {
			seekBar.setMax(0);
			endTimeText.setText("直播");
		}

		if (fullScreen) {
			showControls(HIDE_DELAY_MS);
		}
		if (controlsTimeout == NO_TIMEOUT) {
		}
		seekDragging = false;
		bufferingFlag = true;
		updateProgress();
		setFullScreen(fullScreen);
	}

	// The parameter shadows the percent field, so buffering progress never changes the stored seek
	// position.
	public void onBufferingUpdate(TMPCPlayer player, int percent) {
		showInfo("缓冲中..." + percent + "%", NO_TIMEOUT);
	}

	// When the ad ends, the ad background is hidden and playUrl is reset to originalUrl and parsed
	// again. The main stream then starts either through the connection poll or directly on the
	// saved surface. After that, playUrl no longer matches adUrl by reference.
	public void onCompletion(TMPCPlayer player) {
		if (playUrl == adUrl)
			showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
		else
			showInfo(MSG_FINISHED, NO_TIMEOUT);
		playPauseImage.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
		playing = false;
		currentTimeText.setText(formatTime(0));
		seekBar.setProgress(0);
		if (playUrl == adUrl) {
			adShowingFlag = false;
			showAdLayout();
			playUrl = originalUrl;
			parseSourceUrl();
			if (networkHelper != null)
				retryConnection();
			else
				startPlayback(surfaceHolder);
			playPauseImage.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
			playing = true;
		}
	}

	// Codes 0 to 10 each get a message, and any other code leaves the info text unchanged.
	// Returning true in every case reports the error as handled.
	public boolean onError(TMPCPlayer player, int what, int extra) {
		switch (what) {
		case 0:
			showInfo("内存不足!", NO_TIMEOUT);
			break;
		case 1:
			showInfo("初始化设备出错！", NO_TIMEOUT);
			break;
		case 2:
			showInfo("播放器库文件不存在！", NO_TIMEOUT);
			break;
		case 3:
			showInfo("初始化流失败", NO_TIMEOUT);
			break;
		case 4:
			showInfo("网络连接失败", NO_TIMEOUT);
			break;
		case 5:
			showInfo("无网络连接权限！", NO_TIMEOUT);
			break;
		case 6:
			showInfo("网络连接超时", NO_TIMEOUT);
			break;
		case 7:
			showInfo("媒体格式错误", NO_TIMEOUT);
			break;
		case 8:
			showInfo("文件格式不支持！", NO_TIMEOUT);
			break;
		case 9:
			showInfo("未知错误", NO_TIMEOUT);
			break;
		case 10:
			showInfo("播放对象不存在！", NO_TIMEOUT);
			break;
		default:
			break;
		}
		return true;
	}

	// Explicit modes 0 to 2 go through setDisplayMode. MODE_FULL also fixes the buffer size.
	// MODE_UNSET centres the view at native size.
	public void onVideoSizeChanged(TMPCPlayer player, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		if (playDisplayMode != MODE_UNSET && playDisplayMode != MODE_FULL) {
			setDisplayMode(playDisplayMode);
		} else if (playDisplayMode == MODE_FULL) {
			videoView.getHolder().setFixedSize(videoWidth, videoHeight);
			setDisplayMode(playDisplayMode);
		} else {
			RelativeLayout.LayoutParams params = null;
			if (params == null) {
				params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
			}
			params.leftMargin = (screenWidth - videoWidth) / 2;
			params.topMargin = (screenHeight - videoHeight) / 2;
			videoView.setLayoutParams(params);
			videoView.getHolder().setFixedSize(videoWidth, videoHeight);
		}
		// This is applied synchronously, so the posted fit runnables of modes 0 to 2 run after it
		// and their layout wins. In the unset case it replaces the centred params just set,
		// leaving only the fixed buffer size.
		videoScreen.updateViewLayout(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		Log.i("demo", "program number:" + player.getProgramNum());
		// The rate menu is built only once: when the group is still empty and the stream reports
		// at least one program.
		if (rateRadioGroup.getChildCount() <= 0 && player.getProgramNum() > 0) {
			buildRateMenu();
		}
	}

	// Stops the fade loop, releases the player and network helper, and clears the global callback
	// so it is not reused by a later screen.
	protected void onDestroy() {
		hideControlsHandler.removeMessages(0);
		if (connectivityManager != null)
			connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, networkType);
		if (player != null) {
			releasePlayer();
		}
		if (PlayerCallback.playerCallback != null) {
			PlayerCallback.playerCallback = null;
		}
		super.onDestroy();
	}

	// pausedByUser is set even when nothing was playing, so the next surfaceCreated checks the
	// player before choosing to resume.
	protected void onPause() {
		pausePlayback();
		pausedByUser = true;
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is split across key events: key-down reports progress to the caller through
		// MessageHandler, and key-up releases the player and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBackMessage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Sends the original URL, the formatted current position ("00:00" when there is no player) and
	// the stored seek-bar position.
	private void sendBackMessage() {
		Message message = MessageHandler.getInstance().obtainMessage();

		message.what = Constants.PLAYER_BACK_KEY_PROGRESSED;
		Bundle data = new Bundle();
		data.putString("player_url", originalUrl);
		data.putString("current_time", formatTime(player == null ? 0 : player.getCurrentPosition()).toString());
		// send the progress of the video back to the caller
		data.putInt("video_percent", percent);
		message.setData(data);
		message.sendToTarget();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releasePlayer();
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onClick(View view) {
		// Debounce: buttonBusy is cleared by clickUnlockHandler 5 ms later. Clicks in between are
		// logged and dropped.
		if (!buttonBusy) {
			clickUnlockHandler.sleep(5);
			buttonBusy = true;

			if (view.getId() == ResourcesUtil.getIDResIndentifier("bt_playpause")) {
				// Icon, player and the static playing flag are updated together, so they only stay
				// in step while every toggle goes through here or the other places that set
				// playing.
				if (playing) {
					playPauseImage.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
					pausePlayback();
					playing = false;
				} else {
					playPauseImage.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
					resumePlayback();
					playing = true;
				}
			} else if (view.getId() == ResourcesUtil.getIDResIndentifier("bt_full_not")) {
				setFullScreen(fullScreen ? false : true);
			} else if (view.getId() == ResourcesUtil.getIDResIndentifier("button_close")) {
				// The back message is sent before releasePlayer, while the player can still report
				// its position.
				sendBackMessage();
				releasePlayer();
				finish();
			} else if (view.getId() == ResourcesUtil.getIDResIndentifier("ibtn_resolution")) {
				resolutionIndex = (resolutionIndex + 1);
				if(resolutionIndex>MODE_FULL) {
					resolutionIndex = MODE_ORIGINAL;
				}
				setDisplayMode(resolutionIndex);
			} else if (ResourcesUtil.getIDResIndentifier("btn_resolution") == view.getId()) {
				// Toggles the rate menu; the button stays unclickable until buildRateMenu has
				// added entries.
				if (rateMenu.getVisibility() == View.VISIBLE) {
					Log.i("demo","onclick hideRateMenu");
					hideRateMenu();
				} else {
					Log.i("demo", "onclick showRateMenu");
					showRateMenu();
				}
			} else if (ResourcesUtil.getIDResIndentifier("skip_ad") == view.getId()) {
				if (playerCallbackRef != null)
					playerCallbackRef.onSkipADClicked();
			} else if (ResourcesUtil.getIDResIndentifier("know_detail") == view.getId()) {
				if (playerCallbackRef != null)
					playerCallbackRef.onADDetailClicked(adId);
			}
		} else {
			LogUtil.w("demo", "button is busy");
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no child view handled toggles full screen; before buffering starts,
		// setFullScreen ignores it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if ((controlsTimeout != NO_TIMEOUT) && (!panelGone)) {
				cancelHideTimer();
			}
			setFullScreen(fullScreen ? false : true);
		}
		return super.onTouchEvent(event);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// percent follows every progress change, including the setProgress calls from
		// updateProgress every 250 ms, while seekPosition only follows the user's drag.
		percent = progress;
		if ((seekBar == this.seekBar) && (fromUser))
			seekPosition = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar == this.seekBar) {
			seekDragging = true;
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if ((seekBar == this.seekBar) && (player != null)) {
			// A drop at the very end is moved back one minute, for example from 600000 ms to
			// 540000 ms.
			if (seekPosition == player.getDuration()) {
				seekPosition -= 60000;
			}

			try {
				// The seek is issued by seekTo or start only for the player states tested here.
				// The icon, playing flag and buffering text are updated whatever the state, and
				// seekDragging stays set until onBufferingComplete clears it.
				if (player.getTPlayerState() == 6) {
					player.seekTo(seekPosition);
				} else if ((player.getTPlayerState() == 4) || (player.getTPlayerState() == 1)) {
					player.start(seekPosition);
				}
				playPauseImage.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
				playing = true;
				showInfo(MSG_BUFFERING, NO_TIMEOUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// One fade tick: updates the info text, then schedules the next tick 35 ms later.
	// HideControlsHandler only calls back while the info text or the panel is still marked
	// visible.
	private void scheduleFading() {
		if (!infoGone) {
			fadeTick();
		}
		hideControlsHandler.sleep(35);
	}

	// The timeout counts from infoStartTime; after that, hideCountdown must reach zero before the
	// text is hidden.
	private void fadeTick() {
		if (infoTimeout == NO_TIMEOUT)
			infoGone = true;
		else if (System.currentTimeMillis() - infoStartTime > infoTimeout) {
			hideCountdown -= 1;
			if (hideCountdown <= 0) {
				infoGone = true;
				infoText.setVisibility(View.GONE);
			}
		}
	}

	// Each call posts its own runnable and earlier ones are not cancelled, so every scheduled hide
	// fires.
	void scheduleHideControls(long hideDelayMs) {
		startHandler.postDelayed(new HideControlsRunnable(this), hideDelayMs);
	}

	private void showAdLayout() {
		// Only acts when an ad URL exists. It keeps the panel and navigation bar hidden during the
		// ad and shows the ad background only while adShowingFlag is set.
		if ((adUrl != null) && (!adUrl.equals(""))) {
			if (controlPanel.getVisibility() == View.VISIBLE) {
				controlPanel.setVisibility(View.GONE);
			}

			if (navigationBar.getVisibility() == View.VISIBLE) {
				navigationBar.setVisibility(View.GONE);
			}

			if (adShowingFlag)
				adBackgroundLayout.setVisibility(View.VISIBLE);
			else
				adBackgroundLayout.setVisibility(View.GONE);
		}
	}

	public void setFullScreen(boolean flag) {
		// Has no effect until buffering has begun.
		if (bufferingFlag) {
			RelativeLayout.LayoutParams params = null;
			boolean full = false;
			// Entering full screen locks landscape orientation, shows the controls with a 2 s
			// timeout and closes the rate menu. Leaving it shows the controls with no timeout.
			if (flag) {
				LogUtil.d("TMPLAYER_demo", "set FullScreen");
				if (params == null) {
					LogUtil.d("holder", ">>>>>>>>>>>11>>>>>>>>>>>>>>>>>>>>>");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
				}
				cancelHideTimer();
				showControls(HIDE_DELAY_MS);
				hideRateMenu();
				full = true;
			} else {
				LogUtil.d("TMPLAYER_demo", "set to standard Screen");
				if (!fixedDisplayFlag) {
					if (params == null) {
						params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
					}
				}

				if (params != null) {
					params.leftMargin = (screenWidth - videoWidth) / 2;
					params.topMargin = (screenHeight - videoHeight) / 2;
				}
				showControls(NO_TIMEOUT);
				full = false;
			}
			if (params != null) {
				LogUtil.d("demo", "params.width=" + params.width);
				LogUtil.d("demo", "params.height=" + params.height);
			}
			fullScreen = full;
		}
	}

	private void showInfo(String info, long timeoutMs) {
		// Restarts the fade countdown. For example, with HIDE_DELAY_MS the text goes about 2000 +
		// 10 × 35 = 2350 ms after this call.
		this.infoTimeout = timeoutMs;
		this.infoStartTime = System.currentTimeMillis();
		this.infoText.setText(info);
		this.infoText.setVisibility(View.VISIBLE);
		this.infoGone = false;
		this.hideCountdown = 10;
		scheduleFading();
	}

	private void hideInfo() {
		infoGone = true;
		infoText.setVisibility(View.GONE);
	}

	// Does not change the panel's visibility; it only records the timeout and keeps the fade loop
	// alive by clearing panelGone.
	private void showControls(long timeoutMs) {
		controlsTimeout = timeoutMs;
		lastProgressTime = System.currentTimeMillis();
		panelGone = false;
		scheduleFading();
	}

	private void cancelHideTimer() {
		// 0 differs from NO_TIMEOUT, so onTouchEvent still sees a timeout on later touches.
		controlsTimeout = 0;
	}

	private void resumePlayback() {
		// Does nothing without a player or while it is already playing. For the low player states
		// tested, a new player is built through startPlayback; otherwise start() resumes the
		// current one.
		if ((player == null) || (player.isPlaying()))
			return;
		if (player.getTPlayerState() <= 1) {
			startPlayback(surfaceHolder);
		} else {
			try {

				player.start();
				showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
			} catch (Exception e) {
				showInfo(MSG_ERROR, NO_TIMEOUT);
				e.printStackTrace();
			}
		}
	}

	private void pausePlayback() {
		// Does nothing unless the player is playing. A player that can't pause is stopped, and
		// later resumePlayback decides from its state whether to rebuild it.
		if ((player == null) || (!player.isPlaying()))
			return;
		try {
			if (player.isPausable()) {
				player.pause();
				showInfo(MSG_PAUSED, NO_TIMEOUT);
			} else {
				player.stop();
				showInfo(MSG_STOPPED, NO_TIMEOUT);
			}
			playPauseImage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			showInfo(MSG_ERROR, NO_TIMEOUT);
			e.printStackTrace();
		}
	}

	private void releasePlayer() {
		// Errors from stop are swallowed so release always runs. Setting player to null makes
		// repeated calls, from back, close and onDestroy, skip the player part.
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}

		retryCount = maxRetry;
		released = false;
		if (networkHelper != null)
			networkHelper.release();
	}

	public void onSeekComplete(TMPCPlayer player) {
	}

	public void onPrepared(TMPCPlayer player) {
		// Logs the time from startPlayback to prepared.
		LogUtil.d(TAG, ".................... prepared time = " + (System.currentTimeMillis() - startTime));
	}

	private void retryConnection() {
		// Polls every 500 ms through startHandler until networkHelper reports connected. Once
		// connected it starts playback only if a surface already exists.
		try {
			if (networkHelper.connected) {
				showInfo("连接网络成功！视频加载中...", NO_TIMEOUT);
				if (surfaceHolder != null)
					startPlayback(surfaceHolder);
			} else {
				startHandler.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Clears the video surface on every size or format change; the player keeps its display.
		if (player != null)
			player.ClearVideoSurface();

		LogUtil.d("holder", "----------------------> PlayerActivity.surfaceChanged to" + holder + "; width: " + width
				+ "; height: " + height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// This is the normal start point for playback. After a pause with a pausable player, the
		// display is reattached and playback resumed. Any other case with a URL starts from
		// scratch, waiting for the network helper when one exists.
		surfaceGone = false;
		LogUtil.e("holder", "----------------------> PlayerActivity.surfaceCreaeted: " + holder);
		this.surfaceHolder = holder;
		if ((pausedByUser) && (player != null) && (player.isPausable())) {
			// The playing text is set and then hidden at once, so the info area ends up hidden on
			// resume.
			showInfo(MSG_PLAYING, NO_TIMEOUT);
			hideInfo();
			player.setDisplay(holder);
			resumePlayback();
			pausedByUser = false;
		} else if (playUrl != null) {
			LogUtil.e("surfaceCreated", "======================>surfaceCreated:" + playUrl);
			if (networkHelper != null)
				retryConnection();
			else {
				startPlayback(holder);
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only records the loss of the surface; the player keeps its display reference until
		// surfaceCreated sets it again.
		surfaceGone = true;
		LogUtil.d("holder", "----------------------> PlayerActivity.surfaceDestroyed: " + holder);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	class ClickUnlockHandler extends Handler {
		public ClickUnlockHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			buttonBusy = false;
		}

		/**
		 * Removing any pending message first keeps at most one tick queued, so a new call restarts
		 * the delay instead of adding another.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	public Button skipAdButton;
	public Button knowDetailButton;
	public TextView remainingAdTimeText;
	
	public RelativeLayout topPanel;
	public TextView topTitleText;
	public ImageButton backButton;
	public ImageButton fullScreenButton;
	public RelativeLayout controlPanelLayout;
	public TextView playTimeText;
	public TextView liveTimeText;
	public SeekBar volumeSeekBar;
	public ImageButton previousButton;
	public ImageButton nextButton;
	public ImageButton stopButton;

	public RelativeLayout adBackgroundLayout;

	public LinearLayout rateMenu;
	public RadioGroup rateRadioGroup;
	public ImageButton rateMenuButton;
	public Animation hideMenuAnimation;
	public Animation showMenuAnimation;
	
	// Non-null once parseSourceUrl has chosen a network; playback then goes through
	// retryConnection instead of starting directly.
	NetworkHandler networkHelper;
	String originalUrl;

	class specialHandler extends Handler {

		public void handleMessage(Message message) {
			openDataConnection();
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
	// Each message runs updateProgress, which queues the next message itself.
	class ProgressUpdateHandler extends Handler {

		public void handleMessage(Message message) {
			updateProgress();
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	// Its messages only drive the connection poll; runnables posted to it run their own code.
	private class StartHandler extends Handler {

		public void handleMessage(Message message) {
			retryConnection();
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	// Bound to the main looper; it re-enters scheduleFading while info or panel is still marked
	// visible, which keeps the 35 ms loop going.
	class HideControlsHandler extends Handler {

		public HideControlsHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			if (!infoGone || !panelGone)
				scheduleFading();

		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private void findRateViews() {
		// The rate button starts unclickable; buildRateMenu enables it once the stream reports
		// programs.
		rateMenuButton = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("btn_resolution"));
		rateMenu = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("rateMenu"));
		rateRadioGroup = (RadioGroup) findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
		rateMenuButton.setOnClickListener(this);
		rateMenuButton.setClickable(false);
	}

	//构造清晰度菜单的代码
	private void buildRateMenu() {
		// The tag holds one '$'-terminated entry per program, for example "A$B$" gives "A" and
		// "B". It must contain at least programNum '$' characters, or substring fails.
		int programNum = player.getProgramNum();
		int curProgram = player.getCurProgramNum();
		String tag = player.getProgramsTag();
		if (programNum > 0) {
			rateRadioGroup = (RadioGroup) rateMenu.findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
			LayoutInflater layInflater = getLayoutInflater();
			RadioButton rb;
			RelativeLayout rbLayout;
			
			RateItemClickListener listener = new RateItemClickListener(this);
			// i and count move together, so each radio button's id equals its program index, which
			// is what selectProgram and RateItemClickListener depend on.
			for (int i = 0, pos = 0, count = 0; i < programNum; i++) {

				// Each button sits inside its own inflated RelativeLayout, so it is not a direct
				// child of the RadioGroup, and selectProgram unchecks the other buttons itself.
				rbLayout = (RelativeLayout) layInflater.inflate(ResourcesUtil.getLayoutResIndentifier("ratebutton"), null);
				rb = (RadioButton) rbLayout.findViewById(ResourcesUtil.getIDResIndentifier("rate_button"));
				int end = tag.indexOf('$', pos);
				String str = tag.substring(pos, end);
				int[] wh = DisplayMetricsUtil.getWHFromVideoTag(str);
				rb.setText(DisplayMetricsUtil.parserDisplayHD(this, wh[0], wh[1]));
				pos = end + 1;
				rb.setId(count++);
				
				rb.setOnClickListener(listener);
				if (curProgram == i) {
					rb.setChecked(true);
				}
				rateRadioGroup.addView(rbLayout);
			}
			
			rateMenuButton.setClickable(true);
		}
	}
	
	//选择清晰度菜单里的视频源选项
	final void selectProgram(int rbID) {
		// Switches the player to program rbID and unchecks every other button by looking up id i
		// inside child i. The clicked button keeps the check its own click gave it.
		int count = rateRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == rbID) {
				player.setCurProgramNum(i);//call the core module to switch to a new program in streaming.
			} else {
				((RadioButton) rateRadioGroup.getChildAt(i).findViewById(i)).setChecked(false);
			}
		}
	}

	private void showRateMenu() {
		Log.i("demo","showRateMenu");
		// Shows the menu only when it is hidden; the animation is loaded on first use and reused.
		if (rateMenu.getVisibility() != View.VISIBLE) {
			rateMenu.setVisibility(View.VISIBLE);
			if(showMenuAnimation == null){
				showMenuAnimation =  AnimationUtils.loadAnimation(this, ResourcesUtil.getAnimResIndentifier("showmenu"));
			}
			rateMenu.startAnimation(showMenuAnimation);
		}

	}

	 final void hideRateMenu() {
		 Log.i("demo","hideRateMenu");
		// Uses INVISIBLE rather than GONE, so the menu keeps its layout space. The hide animation
		// plays only when the menu was visible, which makes repeated calls from timers and layout
		// changes harmless.
		if(rateMenu.getVisibility() == View.VISIBLE){
			rateMenu.setVisibility(View.INVISIBLE);
			 if(hideMenuAnimation == null){
				 hideMenuAnimation =  AnimationUtils.loadAnimation(this, ResourcesUtil.getAnimResIndentifier("hidemenu"));
			 }
			rateMenu.startAnimation(hideMenuAnimation);
		}
		
	}
}
