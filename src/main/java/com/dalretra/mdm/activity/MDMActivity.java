/*
 * Hosts every web window in this one activity. onCreate hands this activity to the singletons,
 * resets the static window stacks, builds the two nested layouts and opens the root window on the
 * bundled index page. A launch from a push notification is recorded in the static flags, both at
 * creation and when a new intent arrives later. Activity results go first to the Weibo SSO
 * handler, if one is set, and then to MDMResultHandler. The back key either removes the top
 * overlay or closes the current window.
 */
package com.dalretra.mdm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.component.WindowMsgHandler;
import com.dalretra.mdm.receiver.HomePressedReceiver;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.MDMResultHandler;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 主界面：承载所有窗口的WebView
 */
public class MDMActivity extends BaseActivity {

	/** 启动层，首页显示后移除 */
	public static RelativeLayout mPageLayout;
	/** 内容视图，各窗口的页面布局叠放其中 */
	public static RelativeLayout mGlobalLayout;
	/** 由推送通知启动 */
	public static boolean isNotification = false;
	/** 有未读推送消息 */
	public static boolean hasPushMsg = false;

	/** 新浪微博SSO登录 */
	public SsoHandler ssoHandler;

	private HomePressedReceiver homeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These singletons need this activity before any window opens, because the root window is
		// opened at the end of onCreate.
		ResourcesUtil.initMContext(this);
		DeviceUtil.initMContext(this);
		MessageHandler.getInstance().setContext(this);
		WindowMsgHandler.getInstance().setContext(this);

		// The window stacks are static, so entries left by an earlier instance of this activity
		// would otherwise remain.
		TmbWindow.webViewStack.clear();
		TmbWindow.webViewMap.clear();
		TmbWindow.currentWindowName = Constants.ROOT_WINDOW_NAME;

		mGlobalLayout = new RelativeLayout(this);
		mPageLayout = new RelativeLayout(this);
		// The start layer is the first child of the content view, so page layouts added later
		// stack above it.
		mGlobalLayout.addView(mPageLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setContentView(mGlobalLayout);

		if (getIntent().hasExtra(Constants.NOTIFICATION_FLAG)) {
			isNotification = true;
			hasPushMsg = true;
		}

		homeReceiver = new HomePressedReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver casts its context to the activity, which is what Android hands a
				// receiver the activity registered; Robolectric hands the base context.
				super.onReceive(MDMActivity.this, intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(HomePressedReceiver.showNotificationBarAction);
		filter.addAction(HomePressedReceiver.hideNotificationBarAction);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(homeReceiver, filter);

		new TmbWindow(this).open(Constants.ROOT_WINDOW_NAME, 0,
				Constants.ASSETS_BASE_URL + Constants.INDEX_HTML, "", 0, 0, 0, 0, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new notification extra and not the launch
		// intent.
		setIntent(intent);
		if (intent.hasExtra(Constants.NOTIFICATION_FLAG)) {
			hasPushMsg = true;
			// If a page is already showing, the page is told about the push right away through
			// JavaScript. Otherwise the push is kept in isNotification for later.
			if (TmbWindow.getCurrentWebView() != null) {
				WebViewUtil.executeJS("javascript:startFromWhere()");
			} else {
				isNotification = true;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler is set only while a Weibo login is running. Every result still goes on to
		// MDMResultHandler as well.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		new MDMResultHandler(this).handleResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A page with overlay children loses its top overlay first. Only a page with no overlays
		// makes the window go back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TmbWindow.getCurrentWebPage().getAppendChild() != null) {
				ComponentRegistry.back();
			} else {
				new TmbWindow(this).keyBack("");
			}
			// Returning true consumes the back key, so the default back handling never finishes
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}
}
