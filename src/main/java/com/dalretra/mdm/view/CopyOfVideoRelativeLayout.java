/*
 * Embeds a video player in a RelativeLayout: it inflates a layout holding a SurfaceView, a control
 * bar, a navigation bar and an ad overlay, then drives a single TMPCPlayer through them. The
 * constructors store the URLs in static fields. init parses optional suffixes out of playUrl
 * (buffer time, proxy, APN) and sets up a NetworkHandler. When the surface appears, surfaceCreated
 * opens playback directly, through the network retry loop, or by resuming after a pause. Player
 * callbacks then update the UI: buffering shows status text, buffering complete starts a 250 ms
 * progress loop, and completion switches from the ad to the content URL. Much of the state
 * (player, holder, handlers, key views, URLs, flags) is static, so the static
 * pause/play/destory/skipAd methods act on whatever the most recently built instance left there.
 */
package com.dalretra.mdm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.player.AdClickListener;
import com.dalretra.mdm.player.NetworkHandler;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * The view registers itself as the surface callback, the click and seek bar listener, and every
 * player listener it implements, so all events arrive on these methods.
 */
public class CopyOfVideoRelativeLayout extends RelativeLayout implements
        SurfaceHolder.Callback, android.view.View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TMPCPlayer.OnBufferingUpdateListener,
        TMPCPlayer.OnCompletionListener, TMPCPlayer.OnErrorListener, TMPCPlayer.OnPreparedListener,
        TMPCPlayer.OnSeekCompleteListener, TMPCPlayer.OnVideoSizeChangedListener {
    private static final String TAG = CopyOfVideoRelativeLayout.class
            .getSimpleName();
    /**
     * Static and shared: the constructors and init's suffix parsing overwrite it, onCompletion and
     * playVideo swap it, and start reads it when opening the player. The AttributeSet constructor
     * keeps whatever value is already here.
     */
    public static String playUrl = "rtsp://203.0.113.10:554/demo.mp4";
    /**
     * Nonzero values are passed to player.start(int) as a start position. onProgressChanged
     * overwrites it on every progress change, so it follows video_prg, whose max
     * onBufferingComplete sets to the player's duration.
     */
    public static int video_percent = 0;
    static int count = 0;
    static int Max = 20;
    /**
     * pause sets this flag; play, destory and surfaceCreated clear it. surfaceCreated uses it to
     * resume the existing player instead of opening a new one.
     */
    public static boolean isPause = false;
    public static final String MODE_JAVA = "JAVA_RENDER";
    public static final String MODE_DALRETRA = "PUBLIC_SURFACE";
    public static final String MODE_DALRETRA_REALTIME_TCP = "PUBLIC_SURFACE_REALTIME_TCP";
    public static final String MODE_DALRETRA_REALTIME_UDP = "PUBLIC_SURFACE_REALTIME_UDP";
    /**
     * Each row holds a mode key in column 0; start logs columns 1 and 2 of the row whose key
     * equals mobileType.
     */
    public static final String[][] Mobile_List = {
            { MODE_JAVA, MODE_JAVA, "PUSH_BUFFER" },
            { MODE_DALRETRA, MODE_DALRETRA, "PIXEL_FORMAT_RGB_565" },
            { MODE_DALRETRA_REALTIME_TCP, MODE_DALRETRA_REALTIME_TCP,
                    "PIXEL_FORMAT_RGB_565" },
            { MODE_DALRETRA_REALTIME_UDP, MODE_DALRETRA_REALTIME_UDP,
                    "PIXEL_FORMAT_RGB_565" } };
    public static boolean is_full_screen = false;
    private static final String STR_STOPED = "播放停止";
    private static final String STR_PAUSED = "播放暂停";
    private static final String STR_COMPLETE = "播放结束";
    private static final String STR_ERROR = "播放出错";
    private static final String STR_BUFFERING = "缓冲中...";
    private static final String STR_PREPARE = "正在获取媒体信息...";
    private static String mContentUrl;
    private static String mAdUrl;
    /**
     * Modes 0 to 3 are cycled in order by the resolution button. DISPLAY_DEFAULT lets
     * onVideoSizeChanged choose width or height fitting from the aspect ratio.
     */
    public static final int DISPLAY_ORIGINAL = 0;
    public static final int DISPLAY_WIDTH = 1;
    public static final int DISPLAY_HEIGHT = 2;
    public static final int DISPLAY_FULLSCREEN = 3;
    public static final int DISPLAY_DEFAULT = -1;

    /**
     * Set by surfaceCreated. start, clearSurface and the NEED_START message all read it, so
     * clearSurface needs a surface to have been created first.
     */
    static SurfaceHolder myholder;
    Context mContext;
    static boolean mPlayingAd;
    private static RelativeLayout rlayout_ad_bg;
    String proxy_addr;
    int proxy_port;
    /**
     * Only one player exists at a time: start releases the previous one before creating a new one,
     * and destory releases it and sets this to null.
     */
    static TMPCPlayer player;
    private Button know_detail;
    private Button skip_ad;
    private TextView remaning_ad_time;
    static RelativeLayout global_video_view;// 为了存放播放布局
    private SeekBar video_prg;
    private TextView end_time;
    private TextView current_time;
    private ImageView button_play;
    private ImageView button_full;
    static boolean isSeeking;
    /**
     * The seek target, set only by user drags in onProgressChanged and used by both
     * onStopTrackingTouch methods.
     */
    static int video_seek_prg;
    TextView info_text;
    static SurfaceView video_view;
    /**
     * Tracks the play/pause button icon, not the player. onClick flips it and onCompletion sets it
     * false.
     */
    private static boolean isPlaying = true;// 标记播放状态
    static NetworkHandler netHandler;
    String apn_type = "internet";
    /**
     * Codes handled by MsgHandler. They differ from MSG_SHOW_WINDOW, MSG_HIDE_WINDOW and
     * NEED_START, which share the same switch.
     */
    static final int MSGI_START_SUCCESS = 101;
    static final int MSGE_START_FAILED = 99; // 开始播放出错
    static final int MSGI_STOP_SUCCESS = 100;
    static final int MSGI_PAUSE_SUCCESS = 102;
    /**
     * Base alpha for the info text at fade level 10; setInfoAlpha lowers it by 18 for each level
     * lost.
     */
    private static final int infotextColor = 0xbf;
    Time time = new Time();
    boolean init = false;
    boolean displayOutside = false;

    /**
     * Traffic counters: the first refresh only records a baseline, and each later refresh takes
     * the byte delta since oldStartRX.
     */
    public boolean isFirstMonitor = true;// 统计流量的第一次标志
    public long currentRx = 0; // 当前接收到的字节数
    public long oldStartRX = 0; // 开始接收到的字节数

    /**
     * Starts at DISPLAY_FULLSCREEN, so onVideoSizeChanged only chooses by aspect ratio if
     * something sets DISPLAY_DEFAULT first.
     */
    public int mDisplayMode = DISPLAY_FULLSCREEN;
    public int rawWidth;// 视频宽度
    public int rawHeight;// 视频高度
    /**
     * This class only reads these. With both at 0, setVideoLayoutParams clamps the width to 0 and
     * the derived height to 0.
     */
    public int screenWidth;// 手机屏幕宽度
    public int screenHeight;// 手机屏幕高度
	RelativeLayout rlayout_navigationbar;//导航栏布局
	private ImageButton ibtn_return;//返回按钮
	private ImageButton ibtn_resolution;//分辨率改变按钮
	/**
	 * Static window geometry that opVedioFullOrNot sends to FloatVideoService when leaving full
	 * screen.
	 */
	public static int v_width = 0;// 窗口宽度
	public static int v_height = 0;// 窗口高度
	public static int v_x = 0;// x坐标
	public static int v_y = 0;// y坐标


    /**
     * Recreated by each init. The static methods post to it, so the most recently built instance
     * handles their messages.
     */
    public static MsgHandler msgHandler;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; play does nothing while it is false.
     */
    public static boolean mSurfaceCreated = false;
    static boolean watching;
    static int infoFadeAlphaLevel;
    boolean panelGone;
    static boolean infoGone;
    static LinearLayout ctrl_panel;
    long panelTime;
    static long infoTime;
    long callPanelTime;
    static long callInfoTime;
    /**
     * Sentinel duration: setInfo and callPanel treat it as "no timeout", so infoFade marks the
     * text done at once without fading it.
     */
    private static final long TIME_FOREVER = -1;
    /**
     * Debounce flag: onClick sets it, and ClickTimeHandler clears it 300 ms later. start also
     * clears it after opening the player.
     */
    boolean buttonBusy;
    String mobileType;
    // 是否设置了系统代理
    boolean isProxy;
    long beginPrepare;

    /**
     * Keeps the current static playUrl, video_percent and mPlayingAd, so a layout-inflated view
     * plays whatever an earlier constructor or call left behind.
     */
    public CopyOfVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CopyOfVideoRelativeLayout(Context context, String playUrl,
            int video_percent) {
        super(context);
        CopyOfVideoRelativeLayout.playUrl = playUrl;
        CopyOfVideoRelativeLayout.video_percent = video_percent;
        mPlayingAd = false;
        init(context);
    }

    /**
     * An empty or null adUrl plays the content directly. Otherwise the ad plays first and
     * onCompletion switches to mContentUrl.
     */
    public CopyOfVideoRelativeLayout(Context context, String contentUrl,
            String adUrl, int adId, int video_percent) {
        super(context);
        CopyOfVideoRelativeLayout.mContentUrl = contentUrl;
        CopyOfVideoRelativeLayout.mAdUrl = adUrl;
        mAdId = adId;
        if (TextUtils.isEmpty(mAdUrl)) {
            playUrl = mContentUrl;
            mPlayingAd = false;
        } else {
            playUrl = mAdUrl;
            mPlayingAd = true;
        }
        CopyOfVideoRelativeLayout.video_percent = video_percent;
        init(context);
    }

    /**
     * Order matters: views must be found before callPanel and setInfo touch them, and the surface
     * callback is added last, so surfaceCreated cannot run against missing fields.
     */
    private void init(Context context) {
        mContext = context;
        msgHandler = new MsgHandler();
        global_video_view = (RelativeLayout) LayoutInflater.from(context)
                .inflate(
                        ResourcesUtil.getLayoutResIndentifier("webview_video_view"),
                        null);
        info_text = (TextView) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("info_text"));
        video_view = (SurfaceView) global_video_view
                .findViewById(ResourcesUtil.getIDResIndentifier("video_view"));
        addView(global_video_view);
        current_time = (TextView) global_video_view
                .findViewById(ResourcesUtil.getIDResIndentifier("current_time"));
        end_time = (TextView) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("end_time"));
        button_play = (ImageView) global_video_view
                .findViewById(ResourcesUtil.getIDResIndentifier("bt_playpause"));
        button_full = (ImageView) global_video_view
                .findViewById(ResourcesUtil.getIDResIndentifier("bt_full_not"));
        ctrl_panel = (LinearLayout) global_video_view.findViewById(ResourcesUtil
				.getIDResIndentifier("ctrl_panel"));
        rlayout_navigationbar=(RelativeLayout)global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("rlayout_navigationbar"));
        video_prg = (SeekBar) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("video_prg"));
        ibtn_return=(ImageButton)global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("ibtn_return"));
		ibtn_resolution=(ImageButton)global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("ibtn_resolution"));
        rlayout_ad_bg = (RelativeLayout) global_video_view
                .findViewById(ResourcesUtil.getIDResIndentifier("rlayout_ad_bg"));
        skip_ad = (Button) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("skip_ad"));
        skip_ad.setOnClickListener(this);
        know_detail = (Button) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("know_detail"));
        know_detail.setOnClickListener(this);
        remaning_ad_time = (TextView) global_video_view.findViewById(ResourcesUtil.getIDResIndentifier("remaning_ad_time"));
        // Shows the control panel with no timeout; in ad mode callPanel leaves it untouched and
        // the block below hides it.
        callPanel(TIME_FOREVER);
        if (is_full_screen) {
        	rlayout_navigationbar.setVisibility(View.VISIBLE);
        }
        if (mPlayingAd) {
            rlayout_ad_bg.setVisibility(View.VISIBLE);
            ctrl_panel.setVisibility(View.GONE);
        }
        ibtn_return.setOnClickListener(this);
		ibtn_resolution.setOnClickListener(this);
        video_prg.setOnSeekBarChangeListener(this);
        button_play.setOnClickListener(this);
        button_full.setOnClickListener(this);
        // In full screen with the panel hidden, a touch shows the panel and navigation bar,
        // schedules them to hide after 3000 ms, and consumes the event. Any other touch passes
        // through.
        global_video_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (is_full_screen&&ctrl_panel.getVisibility() == View.GONE) {
                    ctrl_panel.setVisibility(View.VISIBLE);
                    rlayout_navigationbar.setVisibility(View.VISIBLE);
                    setcontrolPanel(3000);
                    return true;
                } else {
                    return false;
                }

            }

        });
        current_time.setText("00:00");
        end_time.setText("00:00");
        if (Proxy.getHost(mContext) != null) {
            isProxy = true;
        }
        if (playUrl.startsWith("file:///")) {
            playUrl = "files:///" + playUrl.substring(8);
        }
        if (playUrl.startsWith("tmss://") || playUrl.startsWith("file://")
                || playUrl.startsWith("rtsp://")
                || playUrl.startsWith("http://")
                || playUrl.startsWith("tmvs://")) {
            // The expected layout is url@@host:port***millis, with the proxy part before the
            // buffer part. Both indices are taken from the untouched URL, so the proxy slice below
            // ends at the original sPos. A non-numeric buffer time or port makes parseInt throw
            // out of the constructor.
            int proxy_pos = playUrl.indexOf("@@");// url@@代理地址:端口
            int sPos = playUrl.indexOf("***");// url***缓冲时长
            if (sPos > -1) {
                buffertime = Integer.parseInt(playUrl.substring(sPos + 3));
                playUrl = playUrl.substring(0, sPos);
            }
            if (proxy_pos > -1) {
                String proxy;
                if (sPos > -1) {
                    proxy = playUrl.substring(proxy_pos + 2, sPos);
                } else {
                    proxy = playUrl.substring(proxy_pos + 2);
                }
                // Spaces are stripped before the colon is looked up, so "p : 80" parses like
                // "p:80".
                proxy = proxy.replaceAll(" ", "");
                Log.d("demo", "proxy = " + proxy);
                playUrl = playUrl.substring(0, proxy_pos);
                // Without a colon, proxy_addr and proxy_port keep their defaults (null and 0), and
                // start passes those to createPlayer.
                int port_pos = proxy.indexOf(':');
                if (port_pos > -1) {
                    proxy_addr = proxy.substring(0, port_pos);
                    proxy_port = Integer
                            .parseInt(proxy.substring(port_pos + 1));
                }
            }
            // APN suffixes are checked after the proxy and buffer parts are removed, so the suffix
            // must end the URL part before "@@" or "***". "$cmwap" is 6 characters, hence the
            // length minus 6.
            if (playUrl.endsWith("$cmwap")) {
                Log.i("net", "-------------------> CMWAP Playurl!!!!");
                playUrl = playUrl.substring(0, playUrl.length() - 6);
                apn_type = "cmwap";
                netHandler = new NetworkHandler(context, apn_type);
                netHandler.activateApn();
                setInfo("初始化网络... " + apn_type, TIME_FOREVER);
            } else if (playUrl.endsWith("$wlan")) {
                Log.i("net", "-------------------> WLAN Playurl!!!!");
                playUrl = playUrl.substring(0, playUrl.length() - 5);
                apn_type = "WIFI";
                netHandler = new NetworkHandler(context, apn_type);
                netHandler.activateApn();
                setInfo("初始化网络... " + apn_type, TIME_FOREVER);
            } else if (playUrl.endsWith("$cmnet")) {
                Log.i("net", "-------------------> cmnet Playurl!!!!");
                playUrl = playUrl.substring(0, playUrl.length() - 6);
                apn_type = "cmnet";
                netHandler = new NetworkHandler(context, apn_type);
                netHandler.activateApn();
                setInfo("初始化网络... " + apn_type, TIME_FOREVER);
            } else {
                apn_type = "default";
                netHandler = new NetworkHandler(context, apn_type);
                String activeApn = netHandler.getActiveApn();// 获取APN
                if (activeApn != null && !netHandler.apnSpecified) {
                    apn_type = activeApn;
                    netHandler.setApn(apn_type);
                }
                if (activeApn == null) {
                    setInfo("当前无激活接入点", TIME_FOREVER);
                } else {
                    if (activeApn.equalsIgnoreCase("WIFI")) {
                        apn_type = "cmnet";
                    } else if (activeApn.equalsIgnoreCase("cmwap")) {
                        apn_type = "cmwap";
                    } else {
                        apn_type = "cmnet";
                    }
                    // Marking the handler connected lets netConnectedAndOpen start at once instead
                    // of polling every 500 ms.
                    netHandler.connected = true;
                    setInfo("使用默认网络" + activeApn, TIME_FOREVER);
                }
            }
        }
        // The ad is recognised by reference, so mAdUrl follows the parsed URL.
        if (mPlayingAd)
            mAdUrl = playUrl;
        // mobileType is a fixed literal, so the null check never fires. The chain below always
        // ends in the last else: MODE_DALRETRA, with isRealtimeMode left at 0.
        mobileType = "mobile_type";
        if (mobileType == null) {
            mobileType = MODE_DALRETRA;
        }
        Log.i("demo", "mobileType:" + mobileType);
        buttonBusy = false;

        // Every branch sets SURFACE_TYPE_NORMAL. The realtime branches also fold mobileType back
        // to MODE_DALRETRA and record 1 (TCP) or 2 (UDP) in isRealtimeMode for start.
        if (!displayOutside) {
            if (mobileType.equals(MODE_DALRETRA)) {
                video_view.getHolder().setType(
                        SurfaceHolder.SURFACE_TYPE_NORMAL);
            } else if (mobileType.equals(MODE_DALRETRA_REALTIME_TCP)) {
                mobileType = MODE_DALRETRA;
                isRealtimeMode = 1;
                video_view.getHolder().setType(
                        SurfaceHolder.SURFACE_TYPE_NORMAL);
            } else if (mobileType.equals(MODE_DALRETRA_REALTIME_UDP)) {
                mobileType = MODE_DALRETRA;
                isRealtimeMode = 2;
                video_view.getHolder().setType(
                        SurfaceHolder.SURFACE_TYPE_NORMAL);
            } else {
                mobileType = MODE_DALRETRA;
                video_view.getHolder().setType(
                        SurfaceHolder.SURFACE_TYPE_NORMAL);
            }
        }

        video_view.getHolder().addCallback(this);
    }

    /**
     * Records the timeout and call time, resets the fade to full level 10, and runs one fade step.
     * With TIME_FOREVER that step sets infoGone at once, so the text stays visible and later fade
     * calls skip it.
     */
    private void setInfo(String text, long millis) {
        infoTime = millis;
        callInfoTime = System.currentTimeMillis();
        info_text.setText(text);
        info_text.setVisibility(View.VISIBLE);
        infoGone = false;
        infoFadeAlphaLevel = 10;
        fade();
    }

    /**
     * Records the panel timeout; the panel is only made visible when no ad is playing.
     */
    private void callPanel(long millis) {
        panelTime = millis;
        callPanelTime = System.currentTimeMillis();
        if (!mPlayingAd) {
            ctrl_panel.setVisibility(View.VISIBLE);
        }
        panelGone = false;
        fade();
    }

    /**
     * Subtraction binds tighter than the shift, so the alpha byte is 0xbf minus (10 - level) * 18.
     * For level 5: 191 - 90 = 101, giving 0x65ffffff, white at that alpha.
     */
    private void setInfoAlpha(int level) {
        info_text.setTextColor((infotextColor - (10 - level) * 18 << 24)
                | 0x00ffffff);
    }

    private void fade() {
        if (!infoGone)
            infoFade();
    }

    /**
     * Once the timeout has passed, each call lowers the level by one. Reaching 0 hides the text
     * and sets infoGone so fade stops calling here.
     */
    private void infoFade() {
        if (infoTime == TIME_FOREVER) {
            infoGone = true;
        } else {
            if (System.currentTimeMillis() - callInfoTime > infoTime) {

                infoFadeAlphaLevel--;
                if (infoFadeAlphaLevel > 0)
                    setInfoAlpha(infoFadeAlphaLevel);
                else {
                    infoGone = true;
                    info_text.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Both queries return false when there is no player, for example after destory.
     */
    public static boolean isPlayering() {
        return player != null ? player.isPlaying() : false;
    }

    public static boolean isPauseing() {
        return player != null ? player.isPausable() : false;
    }

    /**
     * Acts only while playing. A pausable player is paused; otherwise it is stopped. isPause is
     * set either way so that play or surfaceCreated can resume later. Status text is posted to
     * msgHandler rather than set directly.
     */
    public static void pause() {
        if (null != player && player.isPlaying()) {
            try {
                if (player.isPausable()) {
                    player.pause();
                    Log.e("player_trace", "home pause()-->layer.pause();");
                    msgHandler.sendEmptyMessage(MSGI_PAUSE_SUCCESS);
                } else {
                    player.stop();
                    Log.e("player_trace", "home pause()-->layer.stop();");
                    msgHandler.sendEmptyMessage(MSGI_STOP_SUCCESS);
                }
                isPause = true;
            } catch (Exception e) {
                msgHandler.sendEmptyMessage(MSGE_START_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs both a live surface and a prior pause. isPause is cleared even when there is no
     * player, so a second call does nothing.
     */
    public static void play() {
        if (mSurfaceCreated && isPause) {
            if (null != player && !player.isPlaying()) {
                try {
                    player.start();
                    Log.e("player_trace", "home play()-->layer.start();");
                    msgHandler.sendEmptyMessage(MSGI_START_SUCCESS);
                } catch (Exception e) {
                    msgHandler.sendEmptyMessage(MSGE_START_FAILED);
                    e.printStackTrace();
                }
            }
            isPause = false;
        }
    }

    // 主动destroy播放，回收资源
    public static void destory() {
        // Stop failures are caught so that release and the null assignment always run. netHandler
        // is also released, so a later surfaceCreated starts directly without the network loop.
        if (null != player) {
            try {
                player.stop();
                Log.e("player_trace", "destory-->player.stop()");
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        count = Max;
        watching = false;
        isPause = false;
        if (null != netHandler) {
            netHandler.release();
            netHandler = null;
        }
    }

    // 用于隐藏视频播放窗口，保留Surface,只出现声音
    public static void hideWindow() {
        // Visibility changes go through msgHandler; before any instance has run init there is no
        // handler and the call does nothing.
        if (msgHandler != null) {
            msgHandler.sendEmptyMessage(MSG_HIDE_WINDOW);
        }
    }

    public static boolean isWindowShow() {
        if (global_video_view != null) {
            if (global_video_view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    // 用于显示出视频播放窗口
    public static void showWindow() {
        if (msgHandler != null) {
            msgHandler.sendEmptyMessage(MSG_SHOW_WINDOW);
        }
    }

    /**
     * Inner (non-static) handler: it calls setInfo and start on the view that created it, on the
     * thread that built that view.
     */
    public class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SHOW_WINDOW:
                if (video_view != null) {
                    video_view.setVisibility(View.VISIBLE);
                }
                if (global_video_view != null) {
                    global_video_view.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_HIDE_WINDOW:
                if (video_view != null) {
                    video_view.setVisibility(View.INVISIBLE);
                }
                if (global_video_view != null) {
                    global_video_view.setVisibility(View.INVISIBLE);
                }
                break;
            case MSGE_START_FAILED:
                setInfo(STR_ERROR, TIME_FOREVER);
                break;
            case MSGI_STOP_SUCCESS:
                setInfo(STR_STOPED, TIME_FOREVER);
                break;
            case MSGI_PAUSE_SUCCESS:
                setInfo(STR_PAUSED, TIME_FOREVER);
                break;
            // A successful resume re-enables the resolution button (onCompletion disables it) and
            // shows the preparing text until buffering clears it.
            case MSGI_START_SUCCESS:
            	ibtn_resolution.setClickable(true);
                setInfo(STR_PREPARE, TIME_FOREVER);
                break;
            case NEED_START:
                Log.d("player_debug",
                        "===================>playVideo start(myholder);");
                start(myholder);
                break;
            default:
                break;
            }
        }
    }

    static final int MSG_SHOW_WINDOW = 1002;
    static final int MSG_HIDE_WINDOW = 1001;
    private final static int NEED_START = 1;

    /**
     * Blacks out the old frame, then sizes the view. In full screen with DISPLAY_DEFAULT, a
     * 1280x720 video on an 800x1280 screen gives 1280*1280 = 1638400 > 800*720 = 576000, so width
     * fitting is chosen. Outside full screen the view always fills its parent, and mDisplayMode
     * keeps its value.
     */
    @Override
    public void onVideoSizeChanged(TMPCPlayer mp, int width, int height) {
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
    }

    /**
     * Does nothing except return false; errors reach the UI only through start's catch blocks and
     * the posted failure message.
     */
    @Override
    public boolean onError(TMPCPlayer player, int what, int extra) {
        return false;
    }

    /**
     * Locks the whole surface and paints it black. If locking fails, c stays null and nothing is
     * posted, so the canvas is only unlocked when it was actually locked.
     */
    private void clearSurface() {
        Canvas c = null;
        Surface surface = myholder.getSurface();
        try {
            try {
                c = surface.lockCanvas(null);
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            }
            if (c != null)
                c.drawColor(Color.BLACK);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                surface.unlockCanvasAndPost(c);
        }
    }

    /**
     * Resets the time, progress, icon and video_percent, so the next open starts from 0.
     */
    @Override
    public void onCompletion(TMPCPlayer player) {
        current_time.setText(formatTime(0));
        button_play.setImageResource(ResourcesUtil
				.getDrawResIndentifier("play_btn_bg"));
        video_prg.setProgress(0);
        video_percent = 0;
        isPlaying = false;
        // This is a reference comparison. It is true only while playUrl still holds the exact
        // string object that init left in mAdUrl.
        if (playUrl == mAdUrl) {
            // Ad finished: the ad overlay is swapped for the controls and a new player is opened
            // on the content URL with the same holder.
            clearSurface();
            mPlayingAd = false;
            ctrl_panel.setVisibility(View.VISIBLE);
            rlayout_ad_bg.setVisibility(View.INVISIBLE);
            playUrl = mContentUrl;
            Log.e("player_trace", "home onCompletion-->start:" + mContentUrl);
            start(myholder);
        } else {
            setInfo(STR_COMPLETE, TIME_FOREVER);
        	// After normal completion the resolution button stays disabled until a START_SUCCESS
        	// message re-enables it.
        	ibtn_resolution.setClickable(false);
        }
    }

    // 将毫秒转化为时分秒格式
    private StringBuffer formatTime(int millisec) {
        // millisec is reused to hold minutes. For 3725000: seconds 3725, minutes 62, seconds 5,
        // hours 1, minutes 2, giving "1:02:05". Under an hour the result is "mm:ss" with no hour
        // part.
        int second = millisec / 1000;
        millisec = second / 60;
        second = second % 60;
        int hour = millisec / 60;
        millisec = millisec % 60;
        StringBuffer stringBuffer = new StringBuffer();
        if (hour > 0) {
            stringBuffer.append(hour).append(':');
        }
        if (millisec < 10) {
            stringBuffer.append(0).append(millisec);
        } else {
            stringBuffer.append(millisec);
        }
        stringBuffer.append(':');
        if (second < 10) {
            stringBuffer.append(0).append(second);
        } else {
            stringBuffer.append(second);
        }
        return stringBuffer;
    }

    int totalTime;
    int rxKBytes = 0;

    // 缓冲进度间距
    int bufferDistance = 0;

    /**
     * Shows the buffering text with no timeout. bufferDistance converts the 24-pixel thumb width
     * into progress units: a duration of 600000 on a 480-pixel bar gives 30000. With no measured
     * width it keeps its previous value.
     */
    @Override
    public void onBufferingBegin(TMPCPlayer player) {
        setInfo(STR_BUFFERING, TIME_FOREVER);
        if (video_prg.getMeasuredWidth() > 0) {
            // 滚动条滑块宽度按24个像素点处理
            bufferDistance = Math.round(player.getDuration() * 24
                    / video_prg.getMeasuredWidth());
        }
        // TrafficStats exists from API level 8. Traffic polling is started only while
        // isFirstMonitor is still set, and only when the device reports byte counts.
        if (Build.VERSION.SDK_INT >= 8) {
            if (isFirstMonitor) {
                currentRx = TrafficStats.getTotalRxBytes();
                // 系统支持流量统计时启动网速刷新
                if (currentRx != TrafficStats.UNSUPPORTED) {
                    freshTimeHandler.sleepForTraffic(0);
                }
            }
        }
    }

    /**
     * Hides the status text and sizes the surface buffer to the video. Seekable streams get their
     * duration as the bar's max and end label; others get max 0 and a live label.
     */
    @Override
    public void onBufferingComplete(TMPCPlayer player) {
        info_text.setVisibility(INVISIBLE);
        video_view.getHolder().setFixedSize(player.getVideoWidth(),
                player.getVideoHeight());
        if (player.isSeekable()) {
            totalTime = player.getDuration();
            end_time.setText(formatTime(totalTime));
            video_prg.setMax(totalTime);
        } else {
            video_prg.setMax(0);
            end_time.setText("直播");
        }
        if (panelTime == TIME_FOREVER) {
        }
        isSeeking = false;
        init = true;
        // Starts the 250 ms refresh loop. The background is made transparent only after 1500 ms,
        // through spHandler.
        freshTime();
        spHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                video_view.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1500);
    }

    /**
     * Returns without rescheduling when there is no player or State() is 1 or lower, which ends
     * the refresh loop. Each pass otherwise reschedules itself after 250 ms.
     */
    private void freshTime() {
        if (player == null || player.State() <= 1) {
            return;
        }
        int position = player.getCurrentPosition();
        current_time.setText(formatTime(position));
        time.setToNow();
        if (!isSeeking) {
            video_prg.setProgress(position);
        }
        int buffers = player.getAlreadyBufferTime();
        video_prg.setProgress(position);
        // The secondary bar shows position + buffered time + bufferDistance, so the buffered mark
        // sits ahead of the thumb rather than under it.
        video_prg.setSecondaryProgress(buffers + position + bufferDistance);
        freshTimeHandler.sleep(250);
        if (remaning_ad_time != null) {
            // Remaining ad seconds use integer division: a duration of 30000 at position 12500
            // shows 17.
            remaning_ad_time.setText("广告时间:" + (player.getDuration() - position) / 1000);
        }
    }

    @Override
    public void onBufferingUpdate(TMPCPlayer player, int percent) {
        // Appends the percentage, so 45 shows the buffering text followed by "45%".
        setInfo(STR_BUFFERING + percent + "%", TIME_FOREVER);
    }

    @Override
    public void onSeekComplete(TMPCPlayer player) {
    }

    @Override
    public void onPrepared(TMPCPlayer player) {}

    /**
     * Used both for the 500 ms network retry messages and for delayed runnables (background and
     * panel timers).
     */
    private StartPlayHandler spHandler = new StartPlayHandler();

    /**
     * Connected with a holder: starts playback. Connected without a holder: does nothing, and the
     * later surfaceCreated calls back here. Not connected: retries in 500 ms, looping until
     * connected. A null netHandler throws inside the try, and no retry is scheduled.
     */
    private void netConnectedAndOpen() {
        try {
            if (netHandler.connected) {
                setInfo("唤醒接入点(" + netHandler.getApnName() + ")成功！链接服务器...", TIME_FOREVER);
                if (null != myholder) {
                    Log.e("player_trace", "home netConnectedAndOpen-->start");
                    start(myholder);
                }
            } else
                spHandler.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means a normal stream; 1 and 2 are set in init from the realtime TCP and UDP modes.
     */
    int isRealtimeMode = 0;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d("player_debug", "surfaceChanged width:" + width + " height:"
                + height);
    }

    /**
     * Default of 6000 ms; a "***millis" suffix on the URL replaces it.
     */
    int buffertime = 6000;// 设置流缓冲时长，数值为毫秒

    /**
     * A null or blank URL returns without touching the current player. Any exception while
     * creating or configuring the player shows the error text instead of propagating.
     */
    private void start(SurfaceHolder holder) {
        Log.e("player_trace", "home start");
        if (playUrl == null || playUrl.trim().length() < 1)
            return;
        TMPCPlayer.IS_DEBUG_MODE = true;
        TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;
        try {
            if (player != null) {
                player.release();
            }
            // The connection byte is 1 only for "cmwap". The specified APN name is passed only
            // when the handler has one; otherwise null.
            player = TMPCPlayer.createPlayer(mContext.getApplicationContext()
                    .getPackageName(), null,
                    apn_type.equals("cmwap") ? (byte) 1
                            : (byte) 0, proxy_addr, proxy_port,
                    netHandler != null && netHandler.apnSpecified ? netHandler.specifiedApn : null,
                    holder);
            player.setDataSource(playUrl);
            player.setDisplay(holder);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setOnSeekCompleteListener(this);
            player.setOnPreparedListener(this);
            player.SetShouldBufferTime(buffertime);// 设置缓冲时间，单位为毫秒
            if (isRealtimeMode > 0) {
                // isRealtimeMode 1 comes from MODE_DALRETRA_REALTIME_TCP in init, and 2 from
                // MODE_DALRETRA_REALTIME_UDP.
                if (isRealtimeMode == 1) {
                    player.SetInstantMode(true, 5);
                } else if (isRealtimeMode == 2) {
                    player.SetInstantMode(true, 4);
                }
            } else {
                // 如果协议是rtsp,需要设置成实时流方式播放
                if (playUrl.substring(0, 4).compareTo("rtsp") == 0) {
                    player.SetInstantMode(false, 1);
                }
            }
            beginPrepare = System.currentTimeMillis();
            if (mobileType != null && mobileType.length() > 0) {
                for (int i = 0; i < Mobile_List.length; i++) {
                    if (mobileType.equals(Mobile_List[i][0])) {
                        Log.i("demo", Mobile_List[i][1] + "==>"
                                + Mobile_List[i][2]);
                        break;
                    }
                }
            }
            // A nonzero video_percent resumes at that position; otherwise playback starts from the
            // beginning and the seek target is reset.
            if (video_percent != 0) {
                player.start(video_percent);
            } else {
                video_percent = 0;
                video_seek_prg = 0;
                player.start();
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

    // 播放视频
    public void doPlay() {

        // Acts only when the player state is 4 or 1 and it is not already playing. State 1 or
        // lower reopens through start; otherwise the existing player is restarted.
        if (player != null
                && (player.getTPlayerState() == 4 || player.getTPlayerState() == 1)) {

            if (player == null || player.isPlaying())
                return;
            if (player.getTPlayerState() <= 1) {
                Log.e("player_trace", "home doPlay()-->start");
                start(myholder);
            } else {
                try {
                    player.start();
                    Log.e("player_trace", "home doPlay()-->player.start()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The static seek helpers act on the shared player: start-tracking sets isSeeking, and
     * stop-tracking seeks to video_seek_prg only while playing.
     */
    public static void onProgressChanged(int progress, boolean fromUser) {
    }

    public static void onStartTrackingTouch() {
        isSeeking = true;
    }

    public static void onStopTrackingTouch() {
        if (null != player && player.isPlaying()) {
            try {
                player.seekTo(video_seek_prg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The holder is stored before branching, because start, doPlay and later messages all read
     * myholder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        myholder = surfaceholder;
        mSurfaceCreated = true;
        Log.e("player_trace", "home surfaceCreated");
        // A surface recreated after a pause resumes the existing player. Otherwise playback is
        // opened through the network path when a NetworkHandler exists, else at once.
        if (isPause) {
            isPause = false;
            Log.e("player_trace", "home doPlay()");
            doPlay();
        } else if (netHandler != null) {
            netConnectedAndOpen();
        } else {
            start(surfaceholder);
        }
    }

    /**
     * Only the flag is cleared; the player is not stopped or released here. play refuses to run
     * until a new surface exists.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	mSurfaceCreated = false;
        Log.e("player_trace", "home surfaceDestroyed");
    }

    //单击事件
    @Override
    public void onClick(View v) {
        // The first click marks the view busy and schedules a release after 300 ms; clicks inside
        // that window are logged and dropped. Play/pause flips on isPlaying, not on the player's
        // state.
        if (buttonBusy == false) {
            clickTimeHandler.sleep(300);
            buttonBusy = true;
            int id = v.getId();
            if (id == ResourcesUtil
					.getIDResIndentifier("bt_playpause")) {
                if (isPlaying) {
                    // 设置背景
                    button_play.setImageResource(ResourcesUtil
							.getDrawResIndentifier("play_btn_bg"));
                    pause();
                    isPlaying = false;
                } else {
                    // 设置背景
                    button_play.setImageResource(ResourcesUtil
							.getDrawResIndentifier("pause_btn_bg"));
                    play();
                    isPlaying = true;
                }
            } else if (id == ResourcesUtil
					.getIDResIndentifier("bt_full_not")) {
                // 全屏和非全屏
                opVedioFullOrNot();
            } else if (id == ResourcesUtil
					.getIDResIndentifier("ibtn_return")) {// 返回按钮
                opVedioFullOrNot();
            } else if (id == ResourcesUtil
					.getIDResIndentifier("ibtn_resolution")) {// 分辨率按钮---轮播
                // Scaling needs the video size, so the button does nothing until
                // onVideoSizeChanged has run; the busy flag still clears on the timer.
                if (rawWidth == 0 || rawHeight == 0) {
                    return;
                }
                // Cycles 0, 1, 2, 3 and back to 0. Starting from DISPLAY_DEFAULT (-1), the first
                // press gives DISPLAY_ORIGINAL.
                mDisplayMode++;
                if (mDisplayMode > DISPLAY_FULLSCREEN) {
                    mDisplayMode = DISPLAY_ORIGINAL;
                }
                setDisplayMode(mDisplayMode);
            } else if (id == ResourcesUtil.getIDResIndentifier("skip_ad")) {
                if (mOnADClickListener != null) {
                    mOnADClickListener.onSkipADClicked();
                }
            } else if (id == ResourcesUtil.getIDResIndentifier("know_detail")) {
                if (mOnADClickListener != null) {
                    mOnADClickListener.onADDetailClicked(mAdId);
                }
            }
        } else {
            LogUtil.w("demo", "button is busy");
        }
    }

    // 按显示模式调整视频大小
    private void setDisplayMode(int mode) {
        // Each mode also sets the matching icon on the resolution button; unknown modes change
        // nothing.
        switch (mode) {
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
            default:
                break;
        }
    }

    /**
     * 全屏显示
     */
    private void setFullScreen() {
        ibtn_resolution.setBackgroundResource(ResourcesUtil
				.getDrawResIndentifier("btn_full_bg"));
        // Filling the parent replaces the sized and centered params that the other modes set, so
        // earlier margins are dropped.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        global_video_view.updateViewLayout(video_view, lp);
    }

    /**
     * 实际大小
     */
    private void setVideoLayoutParams(int videoWidth, int videoHeight) {
        // Only the width is clamped to the screen. A 1920x1080 video on a 1280x720 screen becomes
        // 1280x720 with zero margins. A 640x360 video keeps its size and is centered with margins
        // of 320 and 180.
        int width = videoWidth;
        int height = videoHeight;
        if (width > screenWidth) {
            width = screenWidth;
            height = screenWidth * videoHeight / videoWidth;
        }
        // The surface buffer always keeps the video's own size; the view's layout params decide
        // how large it is drawn.
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        RelativeLayout.LayoutParams params = null;
        if (params == null)
            params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = (screenWidth - width) / 2;
        params.topMargin = (screenHeight - height) / 2;
        video_view.setLayoutParams(params);
        global_video_view.updateViewLayout(video_view, params);
    }

    /**
     * 图像拉伸至占满屏幕宽度
     */
    private void expandVideoLayoutWidth(int videoWidth, int videoHeight) {
        // 延伸宽度
        int width = screenWidth;
        // Example: a 640x480 video on a 1280x800 screen gives 1280*480/640 = 960, which is clamped
        // to 800. The clamped result no longer keeps the aspect ratio.
        int height = screenWidth * videoHeight / videoWidth;
        // 大于屏幕高度，缩放
        if (height > screenHeight) {
            height = screenHeight;
        }
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        RelativeLayout.LayoutParams params = null;
        if (params == null)
            params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = (screenWidth - width) / 2;
        params.topMargin = (screenHeight - height) / 2;
        video_view.setLayoutParams(params);
        global_video_view.updateViewLayout(video_view, params);
    }

    /**
     * 图像拉伸至占满屏幕高度
     */
    private void expandVideoLayoutHeight(int videoWidth, int videoHeight) {
        // 拉伸高度
        int height = screenHeight;
        // Example: a 1920x1080 video on a 1280x720 screen gives 720*1920/1080 = 1280, which fits,
        // so the margins are both 0.
        int width = screenHeight * videoWidth / videoHeight;
        // 大于屏幕宽度，缩放
        if (width > screenWidth) {
            width = screenWidth;
        }
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        RelativeLayout.LayoutParams params = null;
        if (params == null)
            params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = (screenWidth - width) / 2;
        params.topMargin = (screenHeight - height) / 2;
        video_view.setLayoutParams(params);
        global_video_view.updateViewLayout(video_view, params);
    }

    /**
     * Toggles the static flag first, so the intent carries the new full-screen state. The service
     * receives the URL and current position to continue from. When leaving full screen, the saved
     * window geometry is added too.
     */
    private void opVedioFullOrNot() {
        Intent intent = new Intent(mContext, FloatVideoService.class);
        intent.putExtra("url", playUrl);
        intent.putExtra("video_percent", video_percent);
        intent.putExtra("is_update", true);
        // Boolean.valueOf returns false for a missing or non-"true" value, so the notification bar
        // broadcasts are only sent when the property reads true.
        boolean showNotificationBar = Boolean
                .valueOf(PropertiesUtil.readValue("show_notification_bar"));
        if (!is_full_screen) {
            is_full_screen = true;
            if (showNotificationBar) {
                Intent hideIntent = new Intent("hide_notification_bar");
                mContext.sendBroadcast(hideIntent);
            }
        } else {
            is_full_screen = false;
            intent.putExtra("sectionWidth", v_width);
            intent.putExtra("sectionHeight", v_height);
            intent.putExtra("xCoordinate", v_x);
            intent.putExtra("yCooridnate", v_y);
            if (showNotificationBar) {
                Intent showIntent = new Intent("show_notification_bar");
                mContext.sendBroadcast(showIntent);
            }
        }
        Log.d("player_debug", "is_full_screen:" + is_full_screen);
        intent.putExtra("player_fullscreen", is_full_screen);
        mContext.startService(intent);
    }

    /**
     * The choice is made when the runnable runs, not when it is scheduled. In full screen it hides
     * the panel and navigation bar; otherwise it shows the panel unless an ad is playing. Earlier
     * calls are not cancelled, so several timers can overlap.
     */
    final void setcontrolPanel(long millis) {
        if (ctrl_panel != null)
            spHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (is_full_screen) {
                        ctrl_panel.setVisibility(View.GONE);
                        rlayout_navigationbar.setVisibility(View.GONE);
                    } else if (!mPlayingAd) {
                        ctrl_panel.setVisibility(View.VISIBLE);
                    }
                }
            }, millis);
    }

    /**
     * Both window methods make the video fill its parent. They differ only in the zoom icon and
     * whether the navigation bar shows. Entering full screen also hides the controls after 3000
     * ms.
     */
    public void setFullVideoWindow() {
        setFullScreen();
        if (button_full != null)
            button_full
                    .setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomout_btn_bg"));
        if (rlayout_navigationbar != null)
            rlayout_navigationbar.setVisibility(View.VISIBLE);
        setcontrolPanel(3000);
    }

    public void setNotFullVideoWindow() {
        setFullScreen();
        if (button_full != null) {
            button_full
                    .setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomin_btn_bg"));
        }
        if(rlayout_navigationbar!=null){
        rlayout_navigationbar.setVisibility(View.GONE);
        }
        if (ctrl_panel != null) {
            if (ctrl_panel.getVisibility() == View.GONE && !mPlayingAd) {
                ctrl_panel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Updated for every progress change, including freshTime's own updates, so video_percent
        // tracks playback; only user drags change the seek target.
        video_percent = progress;
        if (seekBar == video_prg) {
            if (fromUser) {
                video_seek_prg = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The panel is pinned with no timeout during a drag. isSeeking is not cleared when the
        // drag ends; onBufferingComplete resets it.
        callPanel(TIME_FOREVER);
        if (seekBar == video_prg) {
            isSeeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is applied only while the player is playing; a drag made while paused leaves
        // the thumb moved but sends no seek.
        if (video_prg == seekBar && null != player) {
            if (player.isPlaying()) {
                try {
                    player.seekTo(video_seek_prg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 触摸时间Handler
    @SuppressLint("HandlerLeak")
    class ClickTimeHandler extends Handler {
        /**
         * Bound to the main looper. sleep drops any pending release, so the release always follows
         * the most recent accepted click.
         */
        public ClickTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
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
     * Created with the default constructor, so it runs on the looper of the thread that built the
     * view. Every message it receives re-enters netConnectedAndOpen.
     */
    @SuppressLint("HandlerLeak")
    private class StartPlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            netConnectedAndOpen();
        }

        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    public FreshTimeHandler freshTimeHandler = new FreshTimeHandler();

    /**
     * 刷新播放进度、时间和流量统计的Handler
     */
    @SuppressLint("HandlerLeak")
    public class FreshTimeHandler extends Handler {
        /**
         * Two message kinds share one handler: MSG_FRESH drives the progress loop and MSG_TRAFFIC
         * drives traffic polling. The latter is ignored once stopTrafficRefresh clears the flag.
         */
        private static final int MSG_FRESH = 2;
        private static final int MSG_TRAFFIC = 1;
        private boolean mRefreshTraffic;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_FRESH:
                freshTime();
                break;
            case MSG_TRAFFIC:
                if (mRefreshTraffic) {
                    refreshTrafficStatus();
                }
                break;
            default:
                break;
            }
        }

        /**
         * 休眠 休眠后刷新状态
         *
         * @param delayMillis
         *            休眠时间
         */
        public void sleep(long delayMillis) {
            // Removing pending MSG_FRESH messages keeps at most one refresh queued, so repeated
            // calls do not multiply the 250 ms loop.
            this.removeMessages(MSG_FRESH);
            Message msg = new Message();
            msg.what = MSG_FRESH;
            sendMessageDelayed(msg, delayMillis);
        }

        /**
         * 休眠 休眠后刷新网络状态
         *
         * @param delayMillis
         *            休眠时间
         */
        public void sleepForTraffic(long delayMillis) {
            // The flag is set after queuing. The message is handled in a later pass of this
            // handler's looper, so on that thread the flag is already true when it runs.
            this.removeMessages(MSG_TRAFFIC);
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
     * Same delta logic as refreshTrafficStatus, but posted as a runnable. The long is cast to int
     * before dividing, so 2500000 bytes gives 2500. It reposts at once while the result is 0 and
     * otherwise every 1000 ms.
     */
    protected final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // 改方法用于刷新当前网络状况
            currentRx = TrafficStats.getTotalRxBytes();
            if (isFirstMonitor) {
                isFirstMonitor = false;
            } else {
                long rxBytes = currentRx - oldStartRX;
                rxKBytes = (int) rxBytes / 1000;
            }

            oldStartRX = currentRx; // 当前值记录，下次减法处理
            if (rxKBytes == 0) {
                freshTimeHandler.post(mRunnable);
            } else {
                freshTimeHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    /**
     * 跳过广告，播放正片
     */
    public static void skipAd() {
        // Only switches the state to the content URL and swaps the overlay for the controls; it
        // does not reopen the player. Because playUrl no longer equals mAdUrl, onCompletion then
        // ends normally instead of chaining to the content.
        playVideo();
    }

    /**
     * The null checks are needed because this is static and can run before any instance has found
     * its views.
     */
    private static void playVideo() {
        mPlayingAd = false;
        playUrl = mContentUrl;
        if (null != ctrl_panel) {
            ctrl_panel.setVisibility(View.VISIBLE);
        }
        if (null != rlayout_ad_bg) {
            rlayout_ad_bg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set from outside; the skip and detail buttons only forward to it and do nothing when it is
     * null.
     */
    private AdClickListener mOnADClickListener;
    private int mAdId;

    public void setADClickListener(AdClickListener adClickListener) {
        this.mOnADClickListener = adClickListener;
    }
    /**
     * 刷新当前流量状况
     */
    private void refreshTrafficStatus() {
        // 得到当前的接收到的总字节数
        currentRx = TrafficStats.getTotalRxBytes();
        // The first call only records the baseline. Later calls store the delta in KB: 1536000
        // bytes since the last call gives 1536.
        if (isFirstMonitor) {
            isFirstMonitor = false;
        } else {
            // 相减得到当前流量，单位为字节，换算为KB
            rxKBytes = (int) (currentRx - oldStartRX) / 1000;
        }
        // 将当前值设置为old值,避免和下次刷新的统计重复
        oldStartRX = currentRx;
        // A zero result polls again at once; any traffic slows polling to once per second.
        if (rxKBytes == 0) {
            freshTimeHandler.sleepForTraffic(0);
        } else {
            // 刷新流量为1秒1次
            freshTimeHandler.sleepForTraffic(1000);
        }
    }

}
