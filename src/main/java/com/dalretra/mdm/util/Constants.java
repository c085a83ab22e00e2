/*
 * Gathers the static keys, codes and settings used across the app: string keys for intents,
 * bundles, preferences and resource lookups, integer codes for handler messages, activity requests
 * and display modes, and settings read from a properties file through PropertiesUtil.readValue.
 * Every field is set when the class first loads, in the order written, so a field built from
 * another must stay below it. The class also holds three shared LayoutParams objects and a date
 * and time snapshot taken at load. Each LayoutParams is one instance, so changing its fields
 * changes it for every view that holds it.
 */
package com.dalretra.mdm.util;

import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;

public final class Constants {
	/**
	 * Fields filled by readValue are computed at class load and read by callers at run time. The
	 * literal String and int constants here are inlined into the classes that use them, so
	 * changing a literal needs those classes rebuilt.
	 */
	public static final String PUSH_SERVICE_URL = PropertiesUtil.readValue("push_service_url");
	public static final String C_ID = PropertiesUtil.readValue("c_id");
	/**
	 * Boolean.parseBoolean gives true only for the text "true" in any letter case; a missing or
	 * different value gives false, and the same holds for the two share flags further down.
	 */
	public static final boolean NOTIFICATION_SOUND = Boolean.parseBoolean(PropertiesUtil.readValue("notification_sound"));
	public static final String WWW_DIRECTORY = PropertiesUtil.readValue("www_directory");
	public static final String ASSETS_BASE_URL = "file://" + WWW_DIRECTORY + "www/";
	public static final String INDEX_HTML = "index.html";
	public static final String HTML_PATH = "htmlPath";
	public static final String URL = "url";
	public static final String AD_URL_KEY = "adUrl";
	public static final String AD_ID = "adid";
	public static final String DEBUG_MODE = PropertiesUtil.readValue("debug_mode");
	/**
	 * IS_DEBUG is fixed at true and does not depend on DEBUG_MODE above, which holds the raw
	 * string from the properties file.
	 */
	public static final boolean IS_DEBUG = true;
	public static final String HTTP_PROTOCOL = "http://";
	public static final String BOX_PROTOCOL = "box://";
	public static final String WGT_PROTOCOL = "wgt://";
	public static final String ASSET_DIRECTORY = "/android_asset/";
	public static final String TEMP_FILE_DIR = "/mdm/temp/";
	public static final String LOCAL_PIC_PREFIX = "file:///";
	public static final String WEB_INDEX_LOAD_FINISH_NOTIFY = "index_finish_loading_notify";
	public static final String ROOT_WINDOW_NAME = "root";
	public static final String ERROR_WINDOW_NAME = "root_error";

	// mall
	public static final String MALL_PROTOCOL = "3dmall://";
	public static final String MALL_PARAMETER = "mall_parameter";

	public static final String CONFIG_NAME = "config.properties";
	public static final String JS_FILE_NAME = "www/MDMConfig.json";
	/**
	 * NETWORK_AVAILABLE_STATUS and NETWORK_ERROR_STATUS are 1 and -1, while NO_NET_ERROR_CODE
	 * carries "404" as text, so it compares with strings and not with an int status.
	 */
	public static final int NETWORK_AVAILABLE_STATUS = 1;
	public static final int NETWORK_ERROR_STATUS = -1;
	public static final String NETWORK_NOT_AVAILABLE = "没有网络连接";
	public static final String NO_NET_ERROR_CODE = "404";

	// QQ分享，qq.com
	public static final String TECENT_CONSUMER_KEY = PropertiesUtil.readValue("tecent_consumer_key");
	/**
	 * Endpoint and callback URLs in this group and the next are literals, while the consumer keys
	 * and secrets come from the properties file; both groups share the same OAuth callback value
	 * and UTF-8 encoding.
	 */
	public static final String TECENT_CONSUMER_SECRET = PropertiesUtil.readValue("tecent_consumer_secret");
	public static final String TECENT_ENCODING = "UTF-8";
	public static final String TECENT_REQUEST_URL = "http://open.t.qq.com/cgi-bin/request_token";
	public static final String TECENT_ACCESS_URL = "http://open.t.qq.com/cgi-bin/access_token";
	public static final String TECENT_AUTHORIZE_URL = "http://open.t.qq.com/cgi-bin/authorize";
	public static final String TECENT_OAUTH_CALLBACK_URL = "x-oauthflow://callback";

	// 微博分享，weibo.com
	public static final String XINLANG_CONSUMER_KEY = PropertiesUtil.readValue("xinlang_consumer_key");
	public static final String XINLANG_REDIRECT_URL = PropertiesUtil.readValue("xinlang_redirect_url");
	public static final String XINLANG_CONSUMER_SECRET = PropertiesUtil.readValue("xinlang_consumer_secret");
	public static final String XINLANG_ENCODING = "UTF-8";
	public static final String XINLANG_REQUEST_URL = "http://api.t.sina.com.cn/oauth/request_token";
	public static final String XINLANG_ACCESS_URL = "http://api.t.sina.com.cn/oauth/access_token";
	public static final String XINLANG_AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";
	public static final String XINLANG_OAUTH_CALLBACK_URL = "x-oauthflow://callback";

	/**
	 * The share type strings "1" and "2" match in number the int codes XINLANG_SHARE and
	 * TECENT_SHARE below, but as Strings they equal those codes only after parsing.
	 */
	public static final String WEIBO_SHARE_TYPE = "1";
	public static final String QQ_SHARE_TYPE = "2";

	// 友盟
	public static String umeng_appkey = PropertiesUtil.readValue("umeng_appkey");
	/**
	 * These keys and the two flags below are plain public statics, not final, so any code may
	 * overwrite them after they are loaded from the properties file.
	 */
	public static String umeng_weixin_appkey = PropertiesUtil.readValue("umeng_weixin_appkey");
	public static String umeng_weixin_secret = PropertiesUtil.readValue("umeng_weixin_secret");
	public static String umeng_tecent_appkey = PropertiesUtil.readValue("umeng_tecent_appkey");
	public static String umeng_tecent_secret = PropertiesUtil.readValue("umeng_tecent_secret");
	public static String umeng_qzone_appkey = PropertiesUtil.readValue("umeng_qzone_appkey");
	public static String umeng_qzone_secret = PropertiesUtil.readValue("umeng_qzone_secret");

	public static boolean umeng_weibo_sina = Boolean.parseBoolean(PropertiesUtil.readValue("umeng_weibo_sina"));
	public static boolean umeng_weibo_tencent = Boolean.parseBoolean(PropertiesUtil.readValue("umeng_weibo_tencent"));

	// usePush
	public static final String USER_ID = "userId";
	public static final String USER_TOKEN = "userToken";
	public static final String USER_FILE = "user";
	/**
	 * DeviceUtil stores its generated id under "uu_id" inside the file named by PUSH_CONTENT_FILE,
	 * not in the file named by UUID_FILE.
	 */
	public static final String UUID_FILE = "uuid";
	// pushContent
	public static final String PUSH_CONTENT_FILE = "pushContent";
	public static final String ENGINE_IS_INVOKED = "mdm_engine_invoked";
	public static final String ANDROID_OS = "Android";
	public static final int TYPE_NORMAL_LAUNCH = 0X01;
	public static final int TYPE_PUSH_LAUNCH = 0X02;
	public static final String UPLOAD_LOCATION_POOL_TIME = "uploadPoolTime";

	/**
	 * 百度地图服务key
	 */
	public final static String BAIDU_MAP_KEY = "module_baidu_map_key";
	/**
	 * 百度定位服务key
	 */
	public final static String BAIDU_LOC_KEY = "module_baidu_loc_key";
	/**
	 * 3D服务key
	 */
	public final static String THIRD_DIMENSION_KEY = "module_3d_key";
	/**
	 * 银联支付服务key
	 */
	public final static String uppay_key = "module_uppay_key";
	/**
	 * 微博分享服务key
	 */
	public final static String WEIBO_SHARE_KEY = "module_weibo_share_key";
	/**
	 * 彩信服务key
	 */
	public final static String MMS_KEY = "module_mms_key";
	/**
	 * 视频播放服务key
	 */
	public final static String DALRETRA_PLAYER_KEY = "module_dalretra_player_key";
	/**
	 * cocos2d-x 游戏服务key
	 */
	public final static String COCOS_GAME_KEY = "module_2d_game_key";
	/**
	 * 扫描二维码服务key
	 */
	public final static String SCANNER_MODULE_KEY = "module_scanner_module_key";

	public static final String PERIOD_TIME = "period";
	public static final String INVOKE_MDM_URL = "url";
	public static final String OPCODE = "opCode";
	public static final String JSONP = "jsonp";
	public static final String FIRST_RUN_KEY = "firstRun";
	/**
	 * OBJECT_PREFIX must stay above JS_OBJECT_PREFIX, which prepends "javascript:" to it.
	 * DefaultWebViewClient builds "javascript:window." plus this prefix plus "Onload(0)", so a
	 * prefix of "app" runs window.appOnload(0) after each page.
	 */
	public static final String OBJECT_PREFIX = PropertiesUtil.readValue("js_object_prefix");
	public static final String JS_OBJECT_PREFIX = "javascript:" + Constants.OBJECT_PREFIX;

	/**
	 * 账户已绑定标识
	 */
	public static final boolean ACCOUNT_BINDED = true;
	/**
	 * 账户未绑定标识
	 */
	public static final boolean ACCOUNT_UNBIND = false;
	/**
	 * @hide 0:有明确路线,显示路线的index
	 */
	public static final int DRIVE_ROUTE_TYPE = 0x00;
	/**
	 * @hide 1:换乘路线title的index
	 */
	public static final int TRANSIT_ROUTE_TYPE = 0x1;
	/**
	 * @hide 2:步行路线title的index
	 */
	public static final int WALKING_ROUTE_TYPE = 0x2;
	/**
	 * 常量表示高版本sdk
	 */
	public static final int BUILD_SDK_INT = 11;
	/**
	 * 安装apk的requestcode
	 */
	public static final int INSTALL_APK_CODE = 5;
	/**
	 * 中国移动支付用的APPID与APPKEY
	 */
	public static final String CHINA_MOBILE_PAY_APPID = PropertiesUtil.readValue("china_mobile_pay_appid");
	public static final String CHINA_MOBILE_PAY_APPKEY = PropertiesUtil.readValue("china_mobile_pay_appkey");

	/**
	 * 分享文字
	 */
	public static final int XINLANG_TEXT_SHARE = 0x1;
	/**
	 * 分享文字+图片
	 */
	public static final int XINLANG_PICTURE_SHARE = 0x2;
	/**
	 * 分享文字+链接
	 */
	public static final int XINLANG_TEXT_URL_SHARE = 0x3;
	/**
	 * TYPE_INT, SCANNER_TYPE and DIALOG_TYPE all hold the key "type", and URL and INVOKE_MDM_URL
	 * both hold "url", so putting two of them in one Bundle or Intent keeps only the last value.
	 */
	public static final String TYPE_INT = "type";
	/**
	 * 显示grideView的图片浏览
	 */
	public static final int SHOW_GRIDVIEW_IMAGE = 0x0;
	/**
	 * 显示单个图片
	 */
	public static final int SHOW_SINGLE_IMAGE = 0x1;
	/**
	 * 显示单个图片画廊
	 */
	public static final int SHOW_SINGLE_GALLERY = 0x2;
	/**
	 * 网络图片类型
	 */
	public static final String NET_IMAGE_TYPE = "netImg";
	/**
	 * 视屏录制requestcode
	 */
	public static final int OPEN_VIDEO_REQUEST_CODE = 0X3;
	/**
	 * 打开麦克风进行录音
	 */
	public static final int OPEN_AUDIO_REQUEST_CODE = 0X4;
	/**
	 * 打开摄像头程序的requestcode
	 */
	public static final int OPEN_CAMERA_REQUEST_CODE = 0X1;
	/**
	 * 打开扫描界面的requestcode
	 */
	public static final int OPEN_SCANNER_REQUEST_CODE = 0X2;
	/**
	 * 返回桌面的message
	 */
	public static final int CLOSE_MDM_MESSAGE = 0X4;
	/**
	 * 打开弹出框的message
	 */
	public static final int OPEN_DIALOG_MESSAGE = 0X1;
	/**
	 * 关闭弹出框的message
	 */
	public static final int CLOSE_DIALOG_MESSAGE = 0X2;
	/**
	 * 预加载弹出框的message
	 */
	public static final int PRELOAD_HTML_MESSAGE = 0X3;
	/**
	 * 调用evaluateJavaScript方法的message
	 */
	public static final int EVALUATE_WINDOW_JS_MESSAGE = 0X3;
	/**
	 * 加载微博分享
	 */
	public static final int LOAD_WEIBO_SHARE = 0X5;
	/**
	 * 短信分享
	 */
	public static final int SMS_SHARE = 0X3;
	/**
	 * 腾讯微博分享
	 */
	public static final int TECENT_SHARE = 0X2;
	/**
	 * 新浪微博分享
	 */
	public static final int XINLANG_SHARE = 0X1;
	/**
	 * webview加载完成
	 */
	public static final int WEBVIEW_LOAD_FINISHED = 100;
	/**
	 * 打开一个窗口的message
	 */
	public static final int OPEN_WINDOW_MESSAGE = 0x0;
	/**
	 * Several window and popover message codes reuse numbers from the dialog codes above; for
	 * example, 0x2 is both CLOSE_DIALOG_MESSAGE and OPEN_POPOVER_MESSAGE, so a number alone does
	 * not show which group a message belongs to.
	 */
	public static final int OPEN_POPOVER_MESSAGE = 0x2;
	public static final int CLOSE_POPOVER_MESSAGE = 0x4;
	public static final int EVALUATE_POPOVER_JS_MESSAGE = 0x5;
	public static final int UPDATE_POPOVER_POSITION_MESSAGE = 0x6;
	public static final int OPEN_SLIBING_MESSAGE = 0x1;
	/**
	 * 0xa, 0xb and 0xc are 10, 11 and 12; SET_CENTER, SET_ZOOM and SHOW_PAY_DIALOG below repeat
	 * those same numbers.
	 */
	public static final int WEIBO_AUTHENTICATION = 0xc;
	public static final int BIND_XINLANG = 0xa;
	public static final int BIND_TECENT = 0xb;
	public static final int TOAST_INFO = 0x6;
	public static final int ALERT_DIALOG_MEESAGE = 0x7;
	public static final int SINGLE = 0x1;
	public static final int PLAYER_BACK_KEY_PROGRESSED = 0x8;
	/**
	 * 广播mms事件使用
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	/**
	 * 系统服务
	 */
	public static final String SYS_PROVIDER = "sys_provider";
	public static final int SET_CENTER = 0xa;
	public static final int SET_ZOOM = 0xb;
	public static final String DIALOG_MSG = "message";
	public static final int DATE_PICKER_DIALOG = 0x1;
	public static final int SHOW_PAY_DIALOG = 0xc;
	/**
	 * DISMISS_PAY_DIALOG and the billing-finish code below take 13 and 14 (0xd and 0xe), values no
	 * other code in this class uses.
	 */
	public static final int DISMISS_PAY_DIALOG = 0xd;
	/**
	 * cmcc
	 */
	public static final int CMCC_ON_BILLING_FINISH = 0xe;
	public static final int TIME_PICKER_DIALOG = 0x2;
	public static final String ALERT_DIALOG_MESSAGE = "alert_message";
	public static final String ALERT_DIALOG_TITLE = "alert_title";
	public static final String ALERT_DIALOG_BUTTON = "alert_button";
	public static final String HEADER_WEBVIEW_TYPE = "1";
	public static final String FOOTER_WEBVIEW_TYPE = "2";
	public static final String MAIN_WEBVIEW_TYPE = "0";
	/**
	 * startActivity action
	 */
	public static final String SET_ALARM_TIME = "com.tmeobi.mdm.set_alarm_time";
	public static final String NOTIFICATION_FLAG = "notification_start";
	public static final String ALARM_FLAG = "alarmTrigger";

	public final static String ALARM_START_TIME = "startTime";
	public final static String ALARM_START_EXEC_TIME = "startExecTime";
	public final static String ALARM_END_TIME = "endTime";
	public final static String ALARM_INTERVAL_TIME = "intervalTime";
	public final static String ALARM_TYPE = "alarmType";

	public final static int ALARM_FIXED_TIME = 0x00;
	public final static int ALARM_REPEAT_TIME = 0x01;
	public final static int ALARM_ONLY_ONCE = 0x02;

	public final static String SCANNER_TYPE = "type";
	public final static String SCANNER_CODE = "code";
	public final static String SP_ID = "sp_id";

	public final static String PERMISSION_MONITOR_CALLS = "permission_monitor_calls";
	public final static String PERMISSION_PLAY_SECTION_VIDEO = "permission_play_section_video";
	public final static String PERMISSION_SEND_SMS = "permission_send_sms";
	public final static String PERMISSION_MONITOR_SMS = "permission_monitor_sms";

	public final static String DIALOG_TYPE = "type";
	public final static String DIALOG_DURATION = "duration";

	public final static String PLAYER_PLAY_URL = "player_url";
	public final static String PLAYER_FULL_SCREEN = "player_fullscreen";
	public final static String PLAYER_DISPLAY_MODE_KEY = "play_display_mode";
	public final static String PLAYER_CURRENT_TIME = "current_time";
	public final static String PLAYER_VIDEO_PERCENT = "video_percent";

	/**
	 * SDK中R资源常量
	 */
	public static final String LAYOUT_RESOURCE = "layout";
	/**
	 * These strings are Android resource type names, the defType values Resources.getIdentifier
	 * accepts, such as "string" for entries under R.string.
	 */
	public static final String MENU_RESOURCE = "menu";
	public static final String ID_RESOURCE = "id";
	public static final String STRING_RESOURCE = "string";
	public static final String STYLEABLE_RESOURCE = "styleable";
	public static final String DRAWABLE_RESOURCE = "drawable";
	public static final String COLOR_RESOURCE = "color";
	public static final String DIMEN_RESOURCE = "dimen";
	public static final String XML_RESOURCE = "xml";
	public static final String RAW_RESOURCE = "raw";
	public static final String ANIM_RESOURCE = "anim";

	public static final String INCOMING_NUMBER = "incomingNumber";
	public static final String OUTGOING_NUMBER = "outgoingNumber";
	/**
	 * CALENDAR_INSTANCE must stay above YEAR and the other date fields at the end. Static fields
	 * initialize in written order, so if it were moved below them it would still be null when they
	 * read it, and class loading would throw.
	 */
	private static final Calendar CALENDAR_INSTANCE = Calendar.getInstance();

	/**
	 * index.html加载完成之后去掉动画
	 */
	public static final String LOAD_INDEX_NEEDS_ANIMATION = "load_index_needs_animation";

	public static final String TRUE_VALUE = "true";
	public static final String ZERO_VALUE = "0";
	public static final int ARRAY_SINGLE_ELEMENT = 1;
	/**
	 * Animation codes run 1 to 4 for the plain directions and 9 to 12 (0x009 to 0x00c) for the
	 * move-in kinds; 5 to 8 are not used here.
	 */
	public static final int ANI_LEFT_TO_RIGHT = 0x001;
	public static final int ANI_RIGHT_TO_LEFT = 0x002;
	public static final int ANI_UP_TO_DOWN = 0x003;
	public static final int ANI_DOWN_TO_UP = 0x004;
	public static final int ANI_LEFT_TO_RIGHT_MOVEIN = 0x009;
	public static final int ANI_RIGHT_TO_LEFT_MOVEIN = 0x00a;
	public static final int ANI_TOP_TO_BOTTOM_MOVEIN = 0x00b;
	public static final int ANI_BOTTOM_TO_TOP_MOVEIN = 0x00c;
	public static final String BACKGROUND_TAG = "background";
	public static final String NORMAL_TAG = "normal";
	/**
	 * TIME_FOREVER uses -1, a value no real duration can take, and NOT_FOUND below uses the same
	 * -1 for a missing index.
	 */
	public static final long TIME_FOREVER = -1;

	/**
	 * centerOverlay放在MapView的中心，相对位置不变化
	 */
	public static final int BAIDUMAP_CENTER_OVERLAY_LEVEL = 0x0;
	/**
	 * othersOverlay初始在MapView的中心，地图拖动会改变其相对位置
	 */
	public static final int BAIDUMAP_OTHER_OVERLAY_LEVEL = 0x1;
	/**
	 * DIP starts at 96 and is a mutable static, so any caller may reassign it for all later
	 * readers.
	 */
	public static int DIP = 96;
	/**
	 * 全屏模式，RelativeLayout下有效
	 */
	public static final RelativeLayout.LayoutParams RELATIVE_FULL_SCREEN_PARAMS = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * 全屏模式，LinearLayout下有效
	 */
	public static final LinearLayout.LayoutParams LINEAR_FULL_SCREEN_PARAMS = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	/**
	 * 宽高自适应，LinearLayout下有效
	 */
	public static final LinearLayout.LayoutParams LINEAR_WRAP_SCREEN_PARAMS = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	public static final int LOAD_QQWEIBO_SHARE = 0X9;
	public static final int NOT_FOUND = -1;
	public static final int ANIMATION_AUTO_REVERSE = 0X1;
	/**
	 * 0X19 is 25 in decimal.
	 */
	public static final int COMPRESS_LEVEL = 0X19;
	public static final String ENABLE_WINDOW_BOUNCE = "1"; // 默认开启窗口弹性滚动
	public static final String ENABLE_HEADER_BOUNCE = "0"; // 顶栏默认关闭弹性滚动
	public static final String ENABLE_FOOTER_BOUNCE = "1"; // 底栏默认开启弹性滚动
	public static final String NOTIFY_HEADER_BOUNCE_EVENT = "0"; // 顶栏弹性滚动事件通知标识
	public static final String NOTIFY_FOOTER_BOUNCE_EVENT = "1"; // 底栏弹性滚动事件通知标识
	public static final String ENABLE_NOTIFY_BOUNCE_EVENT = "1"; // 默认开启弹性滚动事件通知
	public static final int ENABLE_HEADER_FOOTER_BOUNCE = 0X3;

	/**
	 * Player status texts are literal display strings rather than string resources, so they are
	 * shown exactly as written whatever the device language.
	 */
	public static final String STR_BUFFERING = "缓冲中";
	public static final String STR_COMPLETE = "播放结束";
	public static final String STR_ERROR = "播放出错";
	public static final String STR_NO_PLAY_URL = "缺少播放地址";
	public static final String STR_PAUSED = "播放暂停";
	public static final String STR_PLAYING = "播放中";
	public static final String STR_STOPED = "播放停止";
	public static final String STR_PREPARE = "正在获取媒体信息";

	/**
	 * 0x1000 is 4096, far above the request and message codes elsewhere in this class.
	 */
	public static final int VIDEO_RECORDING = 0x1000;
	/**
	 * 60 * 1000 gives 60000, which is one minute if read as milliseconds.
	 */
	public static final int POOL_TIME = 60 * 1000;
	public static final String SDCARD_DIRECTORY = "/sdcard/";
	public static final String WIDGETS_DIR = "/MDM/widgets/";

	/**
	 * The date and time fields are read once at class load and do not refresh. MONTH follows
	 * Calendar and counts from 0, so March gives 2. These fields and KEY_FLAG below are not final,
	 * so callers may overwrite them.
	 */
	public static int YEAR = CALENDAR_INSTANCE.get(Calendar.YEAR);
	public static int HOUR_OF_DAY = CALENDAR_INSTANCE.get(Calendar.HOUR_OF_DAY);
	public static int MINUTE = CALENDAR_INSTANCE.get(Calendar.MINUTE);
	public static int DAY_OF_MONTH = CALENDAR_INSTANCE.get(Calendar.DAY_OF_MONTH);
	public static int MONTH = CALENDAR_INSTANCE.get(Calendar.MONTH);
	public static int KEY_FLAG = 0x0;
}
