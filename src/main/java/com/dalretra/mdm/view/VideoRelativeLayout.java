/*
 * An embeddable video player view: it inflates a layout holding a SurfaceView, a control panel, an
 * ad overlay and a rate menu, and drives a TMPCPlayer through them. A constructor sets the static
 * playUrl, choosing the ad URL first when one is given. init then wires the views and parses
 * suffixes on the URL into a buffer time, a proxy and network settings. It registers for surface
 * callbacks, and surfaceCreated starts playback at once or after the NetworkHandler reports
 * connected. Player callbacks update the info text, the seek bar and the video size; when the ad
 * ends or is skipped, onCompletion switches playUrl to the content and starts again. The player,
 * msgHandler, holder and most flags are static, so static methods such as pause, play, destory and
 * skipAd act on whichever instance last ran init.
 */
package com.dalretra.mdm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.player.AdClickListener;
import com.dalretra.mdm.player.NetworkHandler;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * 内嵌的视频播放器界面，包含播放控制、广告和码率选择。
 */
public class VideoRelativeLayout extends RelativeLayout implements
		SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		TMPCPlayer.OnBufferingUpdateListener, TMPCPlayer.OnCompletionListener, TMPCPlayer.OnErrorListener,
		TMPCPlayer.OnPreparedListener, TMPCPlayer.OnSeekCompleteListener, TMPCPlayer.OnVideoSizeChangedListener {

	/**
	 * Replaced by each init; the static control methods post to it so that view changes run on the
	 * thread whose Looper it was created on.
	 */
	public static MsgHandler msgHandler;
	boolean init = false;

	/**
	 * Seek target in milliseconds, since the seek bar's max is the duration in ms; it is set only
	 * by user drags and read when a drag ends.
	 */
	static int video_seek_prg;
	/**
	 * Holder from the latest surfaceCreated; start is later called with it from onCompletion, the
	 * message handler and netConnectedAndOpen.
	 */
	static SurfaceHolder myholder;
	private ImageView button_play;
	private ImageView button_full;
	private ImageButton ibtn_return;
	private ImageButton ibtn_resolution;
	private Button skip_ad;
	private Button know_detail;
	private TextView remaning_ad_time;

	static SurfaceView video_view;
	static LinearLayout ctrl_panel;
	static RelativeLayout global_video_view;
	private SeekBar video_prg;
	private TextView current_time;
	private TextView end_time;
	// 播放/暂停按钮的状态
	private static boolean isPlaying = true;
	/**
	 * While true, freshTime leaves the seek bar's progress alone so the thumb is not pulled back
	 * during a drag; onBufferingComplete resets it.
	 */
	static boolean isSeeking = false;
	public static String playUrl = "rtsp://203.0.113.10:554/sample.mp4";
	/**
	 * Holds the latest seek bar progress and is reset to 0 on completion; when it is nonzero,
	 * start calls player.start(video_percent) to begin at that position instead of from zero.
	 */
	public static int video_percent = 0;
	static int count = 0;
	static int Max = 20;
	static TMPCPlayer player;
	/**
	 * play() does nothing unless this is true; the surface callbacks set and clear it.
	 */
	public static boolean mSurfaceCreated = false;
	/**
	 * Set by pause() whether the player paused or stopped; surfaceCreated and play() use it to
	 * resume rather than start a new player.
	 */
	public static boolean isPause = false;
	/**
	 * 广告和内容的播放参数。播放过程中有一个广告，跳过广告后播放内容。
	 * 1. mContentUrl:内容的url地址，mAdUrl:广告的url地址
	 * 2. 播放时先判断广告地址，如果为空，直接播放内容，如果不为空，先播广告，再播内容。
	 */
	private static String mContentUrl;
	private static String mAdUrl;
	static boolean mPlayingAd = false; // 正在播放广告为true，播放内容或者没有广告
										// 直接播放内容，这个参数为false
	private int mAdId; // 广告ID,mAdUrl不为空时，该参数才有意义
						// （mPlayingAd为true）
	private static final String STR_PREPARE = "正在获取媒体信息...";
	private static final String STR_BUFFERING = "缓冲中...";
	private static final String STR_ERROR = "播放出错";
	private static final String STR_STOPED = "播放停止";
	private static final String STR_PAUSED = "播放暂停";
	private static final String STR_COMPLETE = "播放结束";
	/**
	 * With this duration infoFade marks the info as done at once but leaves the text visible, so
	 * it stays until something hides it directly.
	 */
	private static final long TIME_FOREVER = -1; // 信息永久显示
	TextView info_text;
	boolean panelGone;

	static boolean infoGone;
	/**
	 * Fade counter: setInfo resets it to 10 and each later infoFade call after the display time
	 * has passed lowers it by one, hiding the text at 0.
	 */
	static int infoFadeAlphaLevel;
	static boolean watching;

	long panelTime;
	static long callInfoTime;

	long beginPrepare;
	Context mContext;
	String mobileType;
	// 屏幕分辨率的宽高
	public int screenWidth;
	public int screenHeight;
	
	// 视频的宽高
	public int rawWidth;
	public int rawHeight;

	RelativeLayout rlayout_navigationbar;
	private static RelativeLayout rlayout_ad_bg;
	/**
	 * Click debounce: onClick sets it and ignores clicks while it is true; clickTimeHandler clears
	 * it 300 ms later and start clears it too.
	 */
	boolean buttonBusy;
	long callPanelTime;
	boolean isProxy;
	String proxy_addr;
	int proxy_port;
	boolean displayOutside = false;
	/**
	 * Overwritten by parsePlayUrl; start passes proxy type 1 to the player only when this is
	 * "cmwap".
	 */
	String apn_type = "internet";
	/**
	 * Re-runs netConnectedAndOpen every 500 ms until the network is connected, and also carries
	 * the delayed panel-hide and background runnables.
	 */
	private StartPlayHandler spHandler = new StartPlayHandler();
	static NetworkHandler netHandler;
	Time time = new Time();

	public final static String MODE_JAVA = "JAVA_RENDER";
	public final static String MODE_DALRETRA = "PUBLIC_SURFACE";
	public final static String MODE_DALRETRA_REALTIME_TCP = "PUBLIC_SURFACE_REALTIME_TCP";
	public final static String MODE_DALRETRA_REALTIME_UDP = "PUBLIC_SURFACE_REALTIME_UDP";

	// 专用编码数组,key == mobileType,格式：mobileType,编码模式,显示模式
	public final static String[][] Mobile_List = {
			{ MODE_JAVA, MODE_JAVA, "PUSH_BUFFER" },
			{ MODE_DALRETRA, MODE_DALRETRA, "PIXEL_FORMAT_RGB_565" },
			{ MODE_DALRETRA_REALTIME_TCP, MODE_DALRETRA_REALTIME_TCP,
					"PIXEL_FORMAT_RGB_565" },
			{ MODE_DALRETRA_REALTIME_UDP, MODE_DALRETRA_REALTIME_UDP,
					"PIXEL_FORMAT_RGB_565" } };

	/**
	 * 全屏属性自定义
	 */
	public static boolean is_full_screen = false;
	/**
	 * Sent to FloatVideoService as the small window's size and position when leaving full screen.
	 */
	public static int v_width = 0;
	public static int v_height = 0;
	public static int v_x = 0;
	public static int v_y = 0;

	/**
	 * 视频比例切换
	 */
	public RadioGroup mRadioGroup;
	public ImageButton resolutionBtn;
	/*视频分辨率的弹出菜单*/
	public LinearLayout mRateMenu;
	public Animation menuShowAnimation;
	public Animation menuHideAnimation;
	/**
	 * The resolution button cycles through modes 0 to 3 in order; DISPLAY_DEFAULT is resolved to
	 * width or height fit in onVideoSizeChanged.
	 */
	public static final int DISPLAY_ORIGINAL = 0;
	public static final int DISPLAY_WIDTH = 1;
	public static final int DISPLAY_HEIGHT = 2;
	public static final int DISPLAY_FULLSCREEN = 3;
	public static final int DISPLAY_DEFAULT = -1;// 默认的按照分辨率等比例填充

	/**
	 * 广告界面点击监听
	 */
	private AdClickListener mOnADClickListener;

	/**
	 * Built from XML: playUrl and the ad fields keep whatever static values they already hold.
	 */
	public VideoRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Plays a single URL with no ad; percent becomes the start position passed to the player.
	 */
	public VideoRelativeLayout(Context context, String url, int percent) {
		super(context);
		playUrl = url;
		video_percent = percent;
		mPlayingAd = false;
		init(context);
	}

	public VideoRelativeLayout(Context context, String contentUrl, String adUrl, int adId, int percent) {
		super(context);
		mContentUrl = contentUrl;
		mAdUrl = adUrl;
		mAdId = adId;
		// A null or empty ad URL plays the content directly; otherwise the ad plays first and
		// onCompletion later switches to mContentUrl.
		if (TextUtils.isEmpty(mAdUrl)) {
			playUrl = mContentUrl;
			mPlayingAd = false;
		} else {
			playUrl = mAdUrl;
			mPlayingAd = true;
		}
		video_percent = percent;
		init(context);

	}

	private void init(Context context) {
		this.mContext = context;
		// The handler binds to the Looper of the thread constructing the view, and replaces the
		// static one any other instance created.
		msgHandler = new MsgHandler();

		global_video_view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(ResourcesUtil.getLayoutResIndentifier("webview_video_view"), null);
		
		info_text = (TextView) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("info_text"));
		video_view = (SurfaceView) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("video_view"));
		// Added before initVideoRateChoice runs, because that method looks the rate menu up
		// through this view's own findViewById.
		addView(global_video_view);

		current_time = (TextView) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("current_time"));
		end_time = (TextView) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("end_time"));
		button_play = (ImageView) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("bt_playpause"));
		button_full = (ImageView) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("bt_full_not"));
		ctrl_panel = (LinearLayout) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("ctrl_panel"));
		rlayout_navigationbar = (RelativeLayout) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("rlayout_navigationbar"));
		video_prg = (SeekBar) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("video_prg"));

		ibtn_return = (ImageButton) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("ibtn_return"));
		ibtn_resolution = (ImageButton) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("ibtn_resolution"));
		rlayout_ad_bg = (RelativeLayout) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("rlayout_ad_bg"));
		skip_ad = (Button) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("skip_ad"));
		skip_ad.setOnClickListener(this);
		know_detail = (Button) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("know_detail"));
		know_detail.setOnClickListener(this);
		remaning_ad_time = (TextView) global_video_view
				.findViewById(ResourcesUtil
				.getIDResIndentifier("remaning_ad_time"));

		// 监听事件

		callPanel(TIME_FOREVER);
		
		initVideoRateChoice();
		// During the ad the skip and detail buttons stay disabled until onBufferingComplete
		// enables them, and the control panel is hidden.
		if (mPlayingAd) {
			skip_ad.setClickable(false);
			know_detail.setClickable(false);
			rlayout_ad_bg.setVisibility(View.VISIBLE);
			ctrl_panel.setVisibility(View.GONE);
		}
		ibtn_return.setOnClickListener(this);
		ibtn_resolution.setOnClickListener(this);
		video_prg.setOnSeekBarChangeListener(this);
		button_play.setOnClickListener(this);
		button_full.setOnClickListener(this);
		// Enabled again in onBufferingComplete, once the video has a size.
		button_full.setClickable(false);
		// A tap shows the hidden panel (and the navigation bar in full screen), consumes the event
		// and schedules a hide 4000 ms later; during the ad, or with the panel already shown, the
		// tap is not consumed.
		global_video_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mPlayingAd) {
					if (ctrl_panel.getVisibility() == View.GONE) {
						ctrl_panel.setVisibility(View.VISIBLE);
						if (is_full_screen) {
							rlayout_navigationbar.setVisibility(View.VISIBLE);
						}
						setcontrolPanel(4000);
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
		});

		current_time.setText("00" + ":" + "00");
		end_time.setText("00" + ":" + "00");

		// Only sets the isProxy flag; the proxy the player uses comes from the "@@" suffix parsed
		// next.
		if (Proxy.getHost(mContext) != null) {
			isProxy = true;
		}
		parsePlayUrl();
		// The ad is recognised by reference, so mAdUrl follows the parsed URL.
		if (mPlayingAd)
			mAdUrl = playUrl;

		// This literal equals none of the mode constants, so the last branch below runs:
		// mobileType becomes MODE_DALRETRA and isRealtimeMode stays 0.
		mobileType = "mobile_type";
		if (mobileType == null)
			mobileType = MODE_DALRETRA;
		buttonBusy = false;
		if (!displayOutside) {
			// Each branch uses a normal surface; the TCP and UDP variants also set isRealtimeMode
			// to 1 or 2, which start turns into SetInstantMode(true, 5) or (true, 4).
			if (mobileType.equals(MODE_DALRETRA)) {
				video_view.getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_NORMAL);
			} else if (mobileType.equals(MODE_DALRETRA_REALTIME_TCP)) {
				mobileType = MODE_DALRETRA;
				isRealtimeMode = 1;// 实时模式
				video_view.getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_NORMAL);
			} else if (mobileType.equals(MODE_DALRETRA_REALTIME_UDP)) {
				mobileType = MODE_DALRETRA;
				isRealtimeMode = 2;// 实时模式
				video_view.getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_NORMAL);
			} else {
				mobileType = MODE_DALRETRA;
				video_view.getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}
		// Registered last, so surfaceCreated sees the parsed URL and network handler when it
		// starts playback.
		video_view.getHolder().addCallback(this);
	}

	/**
	 * Cuts the suffixes off playUrl (buffer time, proxy, network) and sets up the network handler.
	 */
	private void parsePlayUrl() {
		if (playUrl.startsWith("file:///")) {
			playUrl = "files:///" + playUrl.substring(8);
		}
		if (playUrl.startsWith("tmss://") || playUrl.startsWith("file://")
				|| playUrl.startsWith("rtsp://")
				|| playUrl.startsWith("http://")
				|| playUrl.startsWith("tmvs://")) {
			// 切割地址后缀中的缓冲时间和proxy（ip+端口）。格式：rtsp：//xxxxxxx@@ip：port***缓冲时间【空格忽略】。
			int proxyTagIndex = playUrl.indexOf("@@");
			int bufferTagIndex = playUrl.indexOf("***");
			if (bufferTagIndex > -1) {
				// A non-numeric tail, including one with spaces, makes Integer.parseInt throw, and
				// this method does not catch it.
				buffertime = Integer.parseInt(playUrl
						.substring(bufferTagIndex + 3));
				playUrl = playUrl.substring(0, bufferTagIndex);
			}
			if (proxyTagIndex > -1) {
				String proxyAddress = null;
				if (bufferTagIndex > -1) {
					// The end index is the "***" taken before the cut above, still valid because
					// "@@" comes before "***"; spaces are dropped.
					proxyAddress = playUrl.substring(proxyTagIndex + 2, bufferTagIndex)
							.replaceAll(" ", "");
				} else {
					proxyAddress = playUrl.substring(proxyTagIndex + 2).replaceAll(" ", "");
				}
				Log.d("demo", "proxy = " + proxyAddress);
				playUrl = playUrl.substring(0, proxyTagIndex);
				// Without a colon, proxy_addr and proxy_port keep their earlier values.
				int colonIndex = proxyAddress.indexOf(':');
				if (colonIndex > -1) {
					proxy_addr = proxyAddress.substring(0, colonIndex);
					proxy_port = Integer.parseInt(proxyAddress.substring(colonIndex + 1));
				}

			}
			// 带特定的网络设置，cmwap接入点
			if (playUrl.endsWith("$cmwap")) {
				playUrl = playUrl.substring(0, playUrl.length() - 6);
				apn_type = "cmwap";
				// An explicit APN leaves connected to the handler, so surfaceCreated waits in
				// netConnectedAndOpen until it reports connected.
				netHandler = new NetworkHandler(mContext, apn_type);
				netHandler.connect();
				setInfo("初始化网络... " + apn_type, TIME_FOREVER);
			} else if (playUrl.endsWith("$wlan")) // WIFI
			{
				playUrl = playUrl.substring(0, playUrl.length() - 5);
				apn_type = "WIFI";
				netHandler = new NetworkHandler(mContext, apn_type);
				netHandler.connect();
				setInfo("初始化网络... " + apn_type, TIME_FOREVER);
			} else if (playUrl.endsWith("$cmnet")) // cmnet接入点
			{
				playUrl = playUrl.substring(0, playUrl.length() - 6);
				apn_type = "cmnet";
				netHandler = new NetworkHandler(mContext, apn_type);
				netHandler.connect();
				setInfo("初始化网络... " + apn_type, TIME_FOREVER);
			} else {
				// 使用当前激活的网络
				apn_type = "default";
				netHandler = new NetworkHandler(mContext, apn_type);
				String netInf = netHandler.getActiveNetwork();
				if (netInf != null) {
					if ((!netHandler.useLocalAddress)) {
						apn_type = netInf;
						netHandler.setApn(apn_type);
					}
				}
				// With no active network connected is never set here, so netConnectedAndOpen keeps
				// retrying every 500 ms.
				if (netInf == null) {
					setInfo("当前无激活接入点", TIME_FOREVER);
				} else {
					if (netInf.equalsIgnoreCase("WIFI"))
						apn_type = "cmnet";
					else if (netInf.equalsIgnoreCase("cmwap"))
						apn_type = "cmwap";
					else
						apn_type = "cmnet";
					// Forcing connected lets netConnectedAndOpen start playback on its first call.
					netHandler.connected = true;
					setInfo("使用默认网络" + netInf, TIME_FOREVER);
				}
			}
		}
	}

	int totalTime;

	/**
	 * Shows msg and restarts its fade; every caller in this class passes TIME_FOREVER, so the text
	 * stays until onBufferingComplete hides it or another message replaces it.
	 */
	private void setInfo(String msg, long time) {
		infoTime = time;
		callInfoTime = System.currentTimeMillis();
		info_text.setText(msg);
		info_text.setVisibility(View.VISIBLE);
		infoGone = false;
		infoFadeAlphaLevel = 10;
		fade();
	}

	/**
	 * Records when the panel was called and runs the info fade; hiding the panel itself is done by
	 * setcontrolPanel.
	 */
	private void callPanel(long time) {
		panelTime = time;
		callPanelTime = System.currentTimeMillis();
		panelGone = false;
		fade();
	}

	private void fade() {
		if (!infoGone) {
			infoFade();
		}
	}

	static long infoTime;

	/**
	 * Example with a finite time: once time ms have passed since setInfo, each call lowers the
	 * level from 10, so the tenth such call hides the text.
	 */
	private void infoFade() {
		if (infoTime == TIME_FOREVER) {
			infoGone = true;
			return;
		}
		if (System.currentTimeMillis() - callInfoTime > infoTime) {
			infoFadeAlphaLevel--;
			if (infoFadeAlphaLevel <= 0) {
				infoGone = true;
				info_text.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Null-safe; false when no player exists.
	 */
	public static boolean isPlayering() {
		if (player != null)
			return player.isPlaying();
		else
			return false;
	}

	public static boolean isPauseing() {
		return isPause;
	}

	/**
	 * Needs init to have run, since msgHandler is used without a check; a player that cannot pause
	 * is stopped instead, and either way isPause becomes true so a later play() or surfaceCreated
	 * resumes.
	 */
	public static void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				try {
					if (player.isPausable()) {
						player.pause();
						msgHandler.sendEmptyMessage(MsgHandler.MSG_PAUSE);
					} else {
						player.stop();
						msgHandler.sendEmptyMessage(MsgHandler.MSG_STOP);
					}
					isPause = true;
				} catch (Exception e) {
					// Code 99 is handled by MsgHandler as the error message.
					msgHandler.sendEmptyMessage(99);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Acts only with a live surface and a prior pause; isPause is cleared even when there is no
	 * player or it is already playing.
	 */
	public static void play() {
		if (mSurfaceCreated) {
			if (isPause) {
				if (player != null) {
					if (!player.isPlaying()) {
						try {
							player.start();
							msgHandler.sendEmptyMessage(MsgHandler.MSG_PLAY);
						} catch (Exception e) {
							msgHandler.sendEmptyMessage(99);
							e.printStackTrace();
						}
					}
				}
				isPause = false;
			}
		}
	}

	/**
	 * release runs even when stop throws; the player and network handler are dropped so the next
	 * surfaceCreated builds new ones.
	 */
	public static void destory() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
		count = Max;
		watching = false;
		isPause = false;
		if (netHandler != null) {
			netHandler.release();
			netHandler = null;
		}
	}

	/**
	 * 隐藏播放窗口（窗口浮在其他界面上）
	 */
	public static void hideWindow() {
		// Posts rather than changing visibility directly, so a call from another thread is applied
		// on the handler's thread; before any init this does nothing.
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(MsgHandler.MSG_HIDE_WINDOW);
		}
	}
	
	/**
	 * 播放窗口是否可见
	 * @return
	 */
	public static boolean isWindowShow() {
		// Checks the inflated inner layout, which hideWindow makes invisible while this view
		// becomes GONE.
		return global_video_view != null && global_video_view.getVisibility() == View.VISIBLE;
	}

	/**
	 * 显示播放窗口（窗口浮在其他界面上）
	 */
	public static void showWindow() {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(MsgHandler.MSG_SHOW_WINDOW);
		}
	}

	/**
	 * Runs player state messages and window changes on its Looper; code 99 from pause and play
	 * shows the error text.
	 */
	public class MsgHandler extends Handler {

		private static final int MSG_START_PLAY = 1;
		private static final int MSG_PLAY = 101;
		private static final int MSG_PAUSE = 102;
		private static final int MSG_STOP = 100;

		private static final int MSG_HIDE_WINDOW = 1000 + 1;
		private static final int MSG_SHOW_WINDOW = 1000 + 2;
		private static final int MSG_SKIP_AD = 1000 + 3;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			//处理播放逻辑
			case MSG_START_PLAY:
				start(myholder);
				break;
			case MSG_PLAY:
				ibtn_resolution.setClickable(true);
				setInfo(STR_PREPARE, TIME_FOREVER);
				break;
			case MSG_PAUSE:
				setInfo(STR_PAUSED, TIME_FOREVER);
				break;
			case MSG_STOP:
				setInfo(STR_STOPED, TIME_FOREVER);
				break;
			case 99:
				setInfo(STR_ERROR, TIME_FOREVER);
				break;
			
			// 窗口操作
			case MSG_HIDE_WINDOW:
				if (video_view != null)
					video_view.setVisibility(View.INVISIBLE);
				if (global_video_view != null)
					global_video_view.setVisibility(View.INVISIBLE);
				if (VideoRelativeLayout.this != null) 
					VideoRelativeLayout.this.setVisibility(View.GONE);
					
				break;
			case MSG_SHOW_WINDOW:
				if (video_view != null)
					video_view.setVisibility(View.VISIBLE);
				if (global_video_view != null)
					global_video_view.setVisibility(View.VISIBLE);
				if (VideoRelativeLayout.this != null)
					VideoRelativeLayout.this.setVisibility(View.VISIBLE);
				break;
			case MSG_SKIP_AD:
				// The ad player is stopped and released, then the ad-finished branch of
				// onCompletion starts the content while playUrl is still the ad URL.
				if (mPlayingAd && player != null) {
					try {
						player.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					player.release();
					onCompletion(player);
				}
				break;
			}
		}
	}

	/**
	 * Stores the video size, then in full screen resolves DISPLAY_DEFAULT by comparing aspect
	 * ratios through cross-multiplication: 1280x720 on an 800x480 screen gives 1280*480=614400 >
	 * 800*720=576000, so the video is wider and width fit is chosen; outside full screen the video
	 * fills the view.
	 */
	public void onVideoSizeChanged(TMPCPlayer tmpcplayer, int width, int height) {
		rawWidth = width;
		rawHeight = height;
		clearSurface();
		if (is_full_screen) {
			if (mDisplayMode == DISPLAY_DEFAULT) {
				if (rawWidth * screenHeight > screenWidth * rawHeight) {
					mDisplayMode = DISPLAY_WIDTH;
				} else {
					mDisplayMode = DISPLAY_HEIGHT;
				}
			}
			setDisplayMode(mDisplayMode);
		} else {
			setDisplayMode(DISPLAY_FULLSCREEN);
		}
		Log.i("demo", "program number:" + VideoRelativeLayout.player.getProgramNum());
		
		// The rate buttons are built only once, when the group is still empty and the player
		// reports programs.
		if (mRadioGroup.getChildCount() <= 0 && VideoRelativeLayout.player.getProgramNum() > 0) {
			setVideoRateChoice();
		}
	}

	public boolean onError(TMPCPlayer player, int what, int extra) {
		return false;
	}
	
	 /**
	  * Needs a player; every caller reaches this after one has been created.
	  */
	 private void clearSurface() {
		 player.ClearVideoSurface();
	 }

	public void onCompletion(final TMPCPlayer tmpcplayer) {
		current_time.setText(formatTime(0));
		video_prg.setProgress(0);
		video_percent = 0;
		
		// A reference comparison: init set mAdUrl to the very string object parsed into playUrl,
		// so this branch runs only while the ad's URL is current.
		if (playUrl == mAdUrl) {
			end_time.setText(formatTime(0));
			mPlayingAd = false;
			ctrl_panel.setVisibility(View.VISIBLE);
			rlayout_ad_bg.setVisibility(View.INVISIBLE);
			playUrl = mContentUrl;
			// Parsed again because the content URL can carry its own buffer, proxy and network
			// suffixes, which may replace netHandler.
			parsePlayUrl();
			clearSurface();
			
			if (netHandler != null) {
				netConnectedAndOpen();
			} else {
				start(myholder);
			}
			setcontrolPanel(4000);
			setInfo("连接网络成功！视频加载中...", TIME_FOREVER);
		} else {
			button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
			isPlaying = false;
			setInfo(STR_COMPLETE, TIME_FOREVER);
			ibtn_resolution.setClickable(false);
		}
	}

	/**
	 * 毫秒转时间字符串
	 * @param time
	 * @return
	 */
	private StringBuffer formatTime(final int time) {
		final int second = (time / 1000) % 60;
		final int minute = (time / 1000) / 60;
		final int hour = minute / 60;
		final int minute2 = minute % 60;
		final StringBuffer formatTime = new StringBuffer();
		if (hour > 0) {
			formatTime.append(hour).append(':');
		}
		if (minute2 < 10) {
			formatTime.append(0).append(minute2);
		} else {
			formatTime.append(minute2);
		}
		formatTime.append(':');
		if (second < 10) {
			formatTime.append(0).append(second);
		} else {
			formatTime.append(second);
		}
		return formatTime;
	}

	@Override
	public void onBufferingBegin(final TMPCPlayer player) {
		setInfo(STR_BUFFERING, TIME_FOREVER);
		// 设置进度条
		if (video_prg.getMeasuredWidth() > 0) {
			bufferDistance = Math.round(player.getDuration() * 24
					/ video_prg.getMeasuredWidth());
		}
		// TrafficStats exists from API level 8; a value of -1 means the device does not report
		// totals, so no traffic polling starts.
		if ((Build.VERSION.SDK_INT >= 8) && (isFirstMonitor)) {
			currentRx = TrafficStats.getTotalRxBytes();
			if (currentRx != -1) {
				freshTimeHandler.sleepForTraffic(0);
			}
		}
	}

	@Override
	public void onBufferingComplete(TMPCPlayer player) {
		if (mPlayingAd) {
			skip_ad.setClickable(true);
			know_detail.setClickable(true);
		}
		info_text.setVisibility(View.INVISIBLE);

		// 调整surfaceview大小
		video_view.getHolder().setFixedSize(player.getVideoWidth(),
				player.getVideoHeight());
		button_full.setClickable(true);
		if (player.isSeekable()) {
			totalTime = player.getDuration();
			end_time.setText(formatTime(totalTime));
			video_prg.setMax(totalTime);
		} else {
			video_prg.setMax(0);
			end_time.setText("直播");
		}

		isSeeking = false;
		init = true;

		freshTime();
		// The surface's background is made transparent 1500 ms later, after frames have had time
		// to appear.
		spHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				video_view.setBackgroundColor(0x00000000);
			}
		}, 1500);
	}

	/**
	 * Reschedules itself every 250 ms through freshTimeHandler and stops once the player is gone
	 * or its state is 1 or below.
	 */
	private void freshTime() {

		if (player == null || player.State() <= 1) {
			return;
		}
		int currentTime = player.getCurrentPosition();
		current_time.setText(formatTime(currentTime));
		time.setToNow();

		int bf = player.getAlreadyBufferTime();
		if (!isSeeking) {
			video_prg.setProgress(currentTime);
			// The secondary bar shows the current position plus buffered time plus bufferDistance.
			video_prg.setSecondaryProgress(bf + currentTime + bufferDistance);
		}
		freshTimeHandler.sleep(250);

		// 刷新广告剩余时间
		if (null != remaning_ad_time) {
			// The int cast applies before the division, so whole seconds result: 15000 - 4300 =
			// 10700 gives 10.
			String remaningTime = "广告时间:"
					+ (int) (player.getDuration() - currentTime) / 1000;
			remaning_ad_time.setText(remaningTime);
		}
	}

	int bufferDistance = 0;

	public void onBufferingUpdate(TMPCPlayer tmpcplayer, int percent) {
		setInfo(STR_BUFFERING + percent + "%", TIME_FOREVER);
	}

	public void onSeekComplete(TMPCPlayer player) {
	}

	public void onPrepared(TMPCPlayer player) {
	}

	/**
	 * When connected it starts playback if a surface exists, else surfaceCreated will call again;
	 * when not connected it reschedules itself through spHandler in 500 ms.
	 */
	private void netConnectedAndOpen() {
		try {
			if (netHandler.connected == true) {
				setInfo("连接网络成功！视频加载中...", TIME_FOREVER);
				if (myholder != null) {
					Log.e("9song", "home netConnectedAndOpen-->start");
					start(myholder);
				}
			} else {
				spHandler.sleep(500);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int format,
			int width, int height) {
        if (player != null) {
            player.ClearVideoSurface();
        }
        Log.d("jackey_log", "surfaceChanged width:" + width + " height:" + height);
	}

	/**
	 * Default buffer time for SetShouldBufferTime, replaced by a "***" suffix.
	 */
	int buffertime = 6000;

	/**
	 * Builds a fresh player each time, releasing any old one, and wires all callbacks to this
	 * view.
	 */
	private void start(SurfaceHolder holder) {
		if (playUrl == null || playUrl.trim().length() < 1)
			return;
		// 将debug模式打开
		TMPCPlayer.IS_DEBUG_MODE = true;
		TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;
		try {
			if (player != null) {
				player.release();
			}
			byte proxytype = 0;
			if (apn_type.equals("cmwap"))
				proxytype = 1;
			String localAddress = null;
			if (netHandler != null && netHandler.useLocalAddress) {
				localAddress = netHandler.localAddress;
			}
			player = TMPCPlayer.createPlayer(mContext.getApplicationContext().getPackageName(), null, proxytype, proxy_addr, proxy_port, localAddress,holder);
			player.setDataSource(playUrl);
			player.setDisplay(holder);
			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setScreenOnWhilePlaying(true);
			player.setOnSeekCompleteListener(this);
			player.setOnPreparedListener(this);
			
			player.SetShouldBufferTime(buffertime);
			// Realtime modes set instant mode; otherwise only URLs starting with "rtsp" get
			// SetInstantMode(false, 1). A URL shorter than four characters throws here and lands
			// in the catch below.
			if (isRealtimeMode > 0) {
				if (isRealtimeMode == 1) {
					player.SetInstantMode(true, 5);
				} else if (isRealtimeMode == 2) {
					player.SetInstantMode(true, 4);
				}
			} else if (playUrl.substring(0, 4).compareTo("rtsp") == 0) {
				player.SetInstantMode(false, 1);
			}
			beginPrepare = System.currentTimeMillis();
			int playmode = 0;
			for (playmode = 0; playmode < Mobile_List.length; playmode++) {
				if (mobileType != null && mobileType.length() > 0 && mobileType.equals(Mobile_List[playmode][0])) {
					Log.i("demo", Mobile_List[playmode][1] + "==>" + Mobile_List[playmode][2]);
					break;
				}
			}
			// A nonzero seek bar value resumes at that position; otherwise playback starts from
			// zero and the seek state is reset.
			if (video_percent != 0) {
				player.start(video_percent);
			} else {
				video_percent = 0;
				video_seek_prg = 0;
				player.start();
				player.ClearVideoSurface();
			}
			buttonBusy = false;
		} catch (TMPCPlayer.ParamaterFormatException e) {
			setInfo(STR_ERROR, TIME_FOREVER);
			Log.e("ParamaterFormatException", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			setInfo(STR_ERROR, TIME_FOREVER);
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the player's state is 4 or 1: at state 1 a new player is built through start,
	 * at state 4 the existing one is started again.
	 */
	public void doPlay() {
		if (player != null) {
			if (player.getTPlayerState() == 4
					|| player.getTPlayerState() == 1) {
				if (player != null) {
					if (!player.isPlaying()) {
						if (player.getTPlayerState() <= 1) {
							start(myholder);
						} else {
							try {
								player.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Static mirror of the seek bar listener for callers outside the view; only user changes set
	 * the seek target.
	 */
	public static void onProgressChanged(int progress, boolean fromUser) {
		video_percent = progress;
		if (fromUser)
			video_seek_prg = progress;
	}

	public static void onStartTrackingTouch() {
	}

	/**
	 * Seeks only while the player is playing.
	 */
	public static void onStopTrackingTouch() {
		if (player != null) {
			if (player.isPlaying()) {
				try {
					player.seekTo(video_seek_prg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* 重载SurfaceHolder.Callback */

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A paused session resumes through doPlay; otherwise playback waits for the network
		// handler when there is one, or starts at once.
		myholder = holder;
		mSurfaceCreated = true;
		if (isPause) {
			isPause = false;
			doPlay();
		} else {
			if (netHandler != null) {
				netConnectedAndOpen();
			} else {
				start(holder);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player keeps running; only play() is blocked until a new surface arrives.
		mSurfaceCreated = false;
	}

	/**
	 * 实现View.OnClickListener
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		// Each accepted click blocks further clicks for 300 ms.
		if (!buttonBusy) {
			clickTimeHandler.sleep(300);
			buttonBusy = true;
			int id = v.getId();
			if (id == ResourcesUtil.getIDResIndentifier("bt_playpause")) {
				// The icon toggles before the player is checked, so it changes even when no player
				// exists.
				if (isPlaying) {
					button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
					isPlaying = false;
				} else {
					button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
					isPlaying = true;
				}
				if (player != null) {
					// States 4 or 1 resume through doPlay and state 6 pauses.
					if (player.getTPlayerState() == 4 || player.getTPlayerState() == 1) {
						this.doPlay();
					} else if (player.getTPlayerState() == 6) {
						this.pause();
					}
				}
			} else if (id == ResourcesUtil.getIDResIndentifier("bt_full_not")) {
				opVedioFullOrNot();
			} else if (id == ResourcesUtil.getIDResIndentifier("ibtn_return")) {
				opVedioFullOrNot();
			} else if (id == ResourcesUtil.getIDResIndentifier("ibtn_resolution")) {
				if (rawWidth != 0 && rawHeight != 0) {
					// Cycles 0 to 3 and wraps: 3 goes to 4, which resets to DISPLAY_ORIGINAL; from
					// DISPLAY_DEFAULT the next mode is 0. It only runs once the video size is
					// known.
					mDisplayMode++;
					if (mDisplayMode > DISPLAY_FULLSCREEN) {
						mDisplayMode = DISPLAY_ORIGINAL;
					}
					setDisplayMode(mDisplayMode);
				}
			} else if (id == ResourcesUtil.getIDResIndentifier("skip_ad")) {
				// 跳过广告
				if (null != mOnADClickListener) {
					// The view only reports the click; the ad is skipped only if the listener
					// calls skipAd.
					mOnADClickListener.onSkipADClicked();
				}
			} else if (id == ResourcesUtil.getIDResIndentifier("know_detail")) {
				// 查看广告详情
				if (null != mOnADClickListener) {
					mOnADClickListener.onADDetailClicked(mAdId);
				}
			} else if (id == ResourcesUtil.getIDResIndentifier("btn_resolution")) {
				if (mRateMenu.getVisibility() == View.VISIBLE) {
					Log.i("demo", "onclick hideRateMenu");
					hideRateMenu();
				} else {
					Log.i("demo", "onclick showRateMenu");
					showRateMenu();
				}
			}
		}
	}
	
	/**
	 * Starts filling the view; onVideoSizeChanged and the resolution button change it.
	 */
	public int mDisplayMode = DISPLAY_FULLSCREEN;
	
	/**
	 * Any other value, including DISPLAY_DEFAULT, leaves the layout unchanged.
	 */
	private void setDisplayMode(int mode) {
		switch(mode) {
		case DISPLAY_ORIGINAL:
			ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("original_btn_bg"));
			setVideoLayoutParams(rawWidth, rawHeight);
			break;
		case DISPLAY_WIDTH:
			ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_width_bg"));
			expandVideoLayoutWidth(rawWidth, rawHeight);
			break;
		case DISPLAY_HEIGHT:
			ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_height_bg"));
			expandVideoLayoutHeight(rawWidth, rawHeight);
			break;
		case DISPLAY_FULLSCREEN:
			setFullScreen();
			break;
		}
	}
	
	private void setFullScreen() { 
		ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("btn_full_bg"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        global_video_view.updateViewLayout(video_view, layoutParams);
		
		hideRateMenu();
	}
	
	/**
	 * Keeps the original size, scaling down to the screen width when wider, and centers with
	 * margins: 640x360 on a 1280x720 screen gives margins 320 and 180. The surface buffer stays at
	 * the video's own size.
	 */
	private void setVideoLayoutParams(int width, int height) {
		int toX = 0, toY = 0;
		if (width > screenWidth) {
			toX = screenWidth;
			toY = screenWidth * height / width;
		} else {
			toX = width;
			toY = height;
		}
		video_view.getHolder().setFixedSize(width, height);
	    RelativeLayout.LayoutParams sr = null;
		if (sr == null) {
			sr = new RelativeLayout.LayoutParams(toX, toY);
		}
		sr.leftMargin = (screenWidth - toX) / 2;
		sr.topMargin = (screenHeight - toY) / 2;
		video_view.setLayoutParams(sr);
        global_video_view.updateViewLayout(video_view, sr);
	}
	
	/**
	 * Fills the screen width and scales the height, clamping it to the screen: 640x480 on 1280x720
	 * gives 960, clamped to 720.
	 */
	private void expandVideoLayoutWidth(int width, int height) {
		int toX = screenWidth;
		int toY = screenWidth * height / width;
		if (toY > screenHeight) {
			toY = screenHeight;
		}
		video_view.getHolder().setFixedSize(width, height);
	    RelativeLayout.LayoutParams sr = null;
		if (sr == null) {
			sr = new RelativeLayout.LayoutParams(toX, toY);
		}
		sr.leftMargin = (screenWidth - toX) / 2;
		sr.topMargin = (screenHeight - toY) / 2;
		video_view.setLayoutParams(sr);
        global_video_view.updateViewLayout(video_view, sr);
	}
	
	/**
	 * Fills the screen height and scales the width, clamping it to the screen width.
	 */
	private void expandVideoLayoutHeight(int width, int height) {
		int toY = screenHeight;
		int toX = screenHeight * width / height;
		if (toX > screenWidth) {
			toX = screenWidth;
		}
		video_view.getHolder().setFixedSize(width, height);
	    RelativeLayout.LayoutParams sr = null;
		if (sr == null) {
			sr = new RelativeLayout.LayoutParams(toX, toY);
		}
		sr.leftMargin = (screenWidth - toX) / 2;
		sr.topMargin = (screenHeight - toY) / 2;
		video_view.setLayoutParams(sr);
        global_video_view.updateViewLayout(video_view, sr);
	}

	/**
	 * Flips is_full_screen and asks FloatVideoService to update, passing the URL and progress,
	 * plus the small window's bounds when leaving full screen; the receiver must read the keys
	 * exactly as spelled here.
	 */
	private void opVedioFullOrNot() {
		// 做点击缩放效果
		Intent videoIntent = new Intent(mContext, FloatVideoService.class);
		// 添加播放地址和进度
		videoIntent.putExtra("url", playUrl);
		videoIntent.putExtra("video_percent", video_percent);
		videoIntent.putExtra("is_update", true);

		// 根据配置决定是否广播显示/隐藏通知栏
		String isShowNotificationBar = PropertiesUtil.readValue("show_notification_bar");
		// Boolean.valueOf is true only for "true" in any case; a missing value gives false, so no
		// broadcast is sent.
		Boolean showNotificationBar = Boolean.valueOf(isShowNotificationBar);

		if (!is_full_screen) {
			is_full_screen = true;
			if (showNotificationBar) {
				Intent intent = new Intent("hide_notification_bar");
				mContext.sendBroadcast(intent);
			}
		} else {
			is_full_screen = false;
			videoIntent.putExtra("sectionWidth", v_width);
			videoIntent.putExtra("sectionHeight", v_height);
			videoIntent.putExtra("xCoordinate", v_x);
			videoIntent.putExtra("yCooridnate", v_y);
			if (showNotificationBar) {
				Intent intent = new Intent("show_notification_bar");
				mContext.sendBroadcast(intent);
			}
			hideRateMenu();
		}
		Log.d("jackey_log", "is_full_screen:" + is_full_screen);
		videoIntent.putExtra("player_fullscreen", is_full_screen);
		mContext.startService(videoIntent);
	}

	/**
	 * Each call posts another delayed hide without cancelling earlier ones, so the panel hides at
	 * the earliest pending time.
	 */
	final void setcontrolPanel(final long time) {
		if (ctrl_panel != null) {
			spHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ctrl_panel.setVisibility(View.GONE);
					rlayout_navigationbar.setVisibility(View.GONE);
					hideRateMenu();
				}

			}, time);
		}
	}

	public void setFullVideoWindow() {// 设置全屏播放
		setFullScreen();
		if (button_full != null) {
			button_full.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomout_btn_bg"));
		}
		if (rlayout_navigationbar != null) {
			rlayout_navigationbar.setVisibility(View.VISIBLE);
		}
		setcontrolPanel(4000);
	}

	public void setNotFullVideoWindow() {// 取消全屏播放
		setFullScreen();
		if (button_full != null) {
			button_full.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomin_btn_bg"));
		}
		if (rlayout_navigationbar != null) {
			rlayout_navigationbar.setVisibility(View.GONE);
		}
		// The panel is shown again only outside the ad.
		if (ctrl_panel != null && ctrl_panel.getVisibility() == View.GONE && !mPlayingAd) {
			ctrl_panel.setVisibility(View.VISIBLE);
		}
		setcontrolPanel(4000);
	}

	// OnSeekBarChangeListener
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {
		// Runs for the freshTime updates too, so video_percent follows playback; only user drags
		// change the seek target.
		video_percent = progress;
		if (seekbar == video_prg) {
			if (fromUser)
				video_seek_prg = progress;
		}
	}

	public void onStartTrackingTouch(SeekBar seekbar) {
		if (seekbar == video_prg)
			isSeeking = true;
	}

	public void onStopTrackingTouch(SeekBar seekbar) {
		// isSeeking stays true after the drag until onBufferingComplete resets it, so progress
		// updates stay frozen until then.
		if (seekbar == video_prg) {
			if (player != null) {
				if (video_seek_prg == player.getDuration()) {
					// A drag to exactly the end is moved back 60000 ms.
					video_seek_prg -= 60 * 1000;
				}
				try {
					// State 6 seeks in place; states 4 and 1 start the player at the target
					// position.
					if (player.getTPlayerState() == 6) {
						player.seekTo(video_seek_prg);
					} else {
						if (player.getTPlayerState() == 4
								|| player.getTPlayerState() == 1)
							player.start(video_seek_prg);
					}
					button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
					isPlaying = true;
					setInfo(STR_BUFFERING, TIME_FOREVER);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class StartPlayHandler extends Handler {

		/**
		 * Each message re-runs netConnectedAndOpen; sleep drops pending retries so at most one is
		 * queued.
		 */
		public void handleMessage(Message msg) {
			netConnectedAndOpen();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	@SuppressLint("HandlerLeak")
	class ClickTimeHandler extends Handler {

		/**
		 * Bound to the main Looper, so buttonBusy is cleared on the UI thread whatever thread the
		 * view was built on.
		 */
		public ClickTimeHandler(Looper mainLooper) {
			super(mainLooper);
		}

		public void handleMessage(Message msg) {
			buttonBusy = false;
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private ClickTimeHandler clickTimeHandler = new ClickTimeHandler(
			Looper.getMainLooper());

	/**
	 * 首次监控流量
	 */
	public boolean isFirstMonitor = true;

	/**
	 * 当前流量值
	 */
	public long currentRx = 0;

	/**
	 * 上一次的流量值
	 */
	public long oldStartRX = 0;

	/**
	 * 实时直播模式：1为TCP，2为UDP
	 */
	int isRealtimeMode = 0;

	/**
	 * freshTime触发
	 */
	public FreshTimeHandler freshTimeHandler = new FreshTimeHandler();

	/**
	 * 负责刷新播放进度和流量统计
	 */
	@SuppressLint("HandlerLeak")
	public class FreshTimeHandler extends Handler {

		/**
		 * MSG_FRESH drives the freshTime loop and MSG_TRAFFIC the traffic sampling, which runs
		 * only while mRefreshTraffic is set; stopTrafficRefresh ends it at the next message.
		 */
		private static final int MSG_TRAFFIC = 1;
		private static final int MSG_FRESH = 2;
		private boolean mRefreshTraffic;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TRAFFIC:
				if (mRefreshTraffic) {
					refreshTrafficStatus();
				}
				break;
			case MSG_FRESH:
				freshTime();
				break;
			}
		}
		
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			Message msg = new Message();
			msg.what = MSG_FRESH;
			sendMessageDelayed(msg, delayMillis);
		}

		public void sleepForTraffic(long delayMillis) {
			this.removeMessages(0);
			Message msg = new Message();
			msg.what = MSG_TRAFFIC;
			sendMessageDelayed(msg, delayMillis);
			mRefreshTraffic = true;
		}

		public void stopTrafficRefresh() {
			mRefreshTraffic = false;
		}
	}

	/**
	 * Samples received bytes, reposting itself at once while no kilobytes were counted and every
	 * 1000 ms otherwise.
	 */
	protected final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			currentRx = TrafficStats.getTotalRxBytes();
			if (isFirstMonitor) {
				isFirstMonitor = false;
			} else {
				long rxBytes = currentRx - oldStartRX;
				rxKBytes = (int) rxBytes / 1000;
			}
			oldStartRX = currentRx;
			if (rxKBytes == 0) {
				freshTimeHandler.post(mRunnable);
			} else {
				freshTimeHandler.postDelayed(mRunnable, 1000);
			}
		}
	};

	int rxKBytes = 0;

	/**
	 * 刷新流量
	 */
	private void refreshTrafficStatus() {
		// The first sample only records a baseline; later ones store kilobytes since the previous
		// sample, e.g. 5000000 to 5250000 bytes gives 250, and a result of 0 reschedules without
		// delay.
		currentRx = TrafficStats.getTotalRxBytes();
		if (isFirstMonitor) {
			isFirstMonitor = false;
		} else {
			long rxBytes = currentRx - oldStartRX;
			rxKBytes = (int) rxBytes / 1000;
		}
		oldStartRX = currentRx;
		if (rxKBytes == 0) {
			freshTimeHandler.sleepForTraffic(0);
		} else {
			freshTimeHandler.sleepForTraffic(1000);
		}
	}

	/**
	 * 设置广告View的点击监听
	 */
	public void setADClickListener(AdClickListener listener) {
		// The listener gets skip and detail clicks from the ad overlay.
		this.mOnADClickListener = listener;
	}

	/**
	 * Ends the ad on the view's thread: msgHandler stops it and starts the content.
	 */
	public static void skipAd() {
		if (msgHandler != null) {
			msgHandler.sendEmptyMessage(MsgHandler.MSG_SKIP_AD);
		}
	}
	
	 /**
	  * The rate button stays disabled until setVideoRateChoice adds the program choices.
	  */
	 private void initVideoRateChoice() {
		 resolutionBtn = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("btn_resolution"));
		 mRateMenu = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("rateMenu"));
		 mRadioGroup = (RadioGroup) findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
			
		 resolutionBtn.setOnClickListener(this);
		 /*该控件不可点击，获得视频列表后，可点击*/
		 resolutionBtn.setClickable(false);
	 }
	
	 /**
	  * programsTag holds one tag per program, each ending in '$'; every tag is parsed for width
	  * and height to label its button. Fewer '$' than programs makes indexOf return -1 and the
	  * substring throw.
	  */
	 private void setVideoRateChoice() {
		 // 设置码率选项
		 int programCount = player.getProgramNum();
		 int curProgram = player.getCurProgramNum();
		 String programsTag = player.getProgramsTag();
		 if (programCount > 0) {											
		 	 mRadioGroup = (RadioGroup) mRateMenu.findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
			 View.OnClickListener listener = new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ratebuttonOnClick(v.getId());
					 hideRateMenu();
				 }
			 };
			 int offset = 0, offset2 = 0;
			 for(int i = 0; i < programCount; i++) {
				 RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						ResourcesUtil.getLayoutResIndentifier("ratebutton"), null);
				 //获得控件 
				 RadioButton button = (RadioButton) relativeLayout.findViewById(ResourcesUtil.getIDResIndentifier("rate_button"));
				 offset2 = programsTag.indexOf('$', offset);
				 String videoTag = programsTag.substring(offset, offset2);
				 int[] wh = DisplayMetricsUtil.getWHFromVideoTag(videoTag);
				 String hd = DisplayMetricsUtil.parserDisplayHD(mContext, wh[0], wh[1]);
				 button.setText(hd);
				 offset = offset2 + 1;
				 // The button's id is its program index, which ratebuttonOnClick relies on to find
				 // and uncheck it.
				 button.setId(i);
				 button.setOnClickListener(listener);
				 if (curProgram == i) {
					 button.setChecked(true);
				 }
				 mRadioGroup.addView(relativeLayout);
			 }
			 resolutionBtn.setClickable(true);
		 }
	}	
	 
	/**
	 * Switches the player to program id and unchecks every other row's button, found by its index
	 * id.
	 */
	final void ratebuttonOnClick(int id) {
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i == id) {
				player.setCurProgramNum(i);
			} else {
				RadioButton button = (RadioButton) ((RelativeLayout) mRadioGroup.getChildAt(i)).findViewById(i);
				button.setChecked(false);
			}
		}
	}
	    
	 /* 功能: 显示码率选择界面 */
    private void showRateMenu() {
    	Log.i("demo", "showRateMenu");
    	// The animation is loaded on first use and reused afterwards.
    	if (mRateMenu.getVisibility() != View.VISIBLE) {
    		mRateMenu.setVisibility(View.VISIBLE);
    		if (null == menuShowAnimation) {
    			menuShowAnimation = AnimationUtils.loadAnimation(mContext, 
    					ResourcesUtil.getAnimResIndentifier("showmenu"));
    		}
    		mRateMenu.startAnimation(menuShowAnimation);
    	}
    }
	    
	 /* 功能: 隐藏码率选择界面 */
    final void hideRateMenu() {
    	Log.i("demo", "hideRateMenu");
    	// The menu becomes INVISIBLE, not GONE, and does nothing when it is already hidden.
    	if (mRateMenu.getVisibility() == View.VISIBLE) {
    		mRateMenu.setVisibility(View.INVISIBLE);
    		if (null == menuHideAnimation) {
    			menuHideAnimation = AnimationUtils.loadAnimation(mContext,
    					ResourcesUtil.getAnimResIndentifier("hidemenu"));
    		}
    		mRateMenu.startAnimation(menuHideAnimation);
    	}
    }
}
