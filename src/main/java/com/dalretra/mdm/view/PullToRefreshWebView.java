/*
 * Stacks a header, a WebView and a footer vertically, keeping the header and footer at zero height
 * until a drag at the page's top or bottom pulls one open. onInterceptTouchEvent claims the
 * gesture once the finger passes the touch slop and records the header or footer in pulling.
 * onTouchEvent then sizes that view to half the finger travel. On release it either holds the view
 * at refreshHeight in the refreshing state or collapses it, and a refreshing view stays open until
 * onComplete resets it.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉/上拉的WebView容器：头部视图、WebView、底部视图纵向排列。
 * 只有在对应的isAllowForPull*标识打开时才处理拖动。
 */
public class PullToRefreshWebView extends LinearLayout {
	private static final int MODE_HEADER = 0x1;
	private static final int MODE_FOOTER = 0x2;

	/**
	 * Label states for LoadingLayout.setState. Once a drag ends, headerState and footerState hold
	 * only RESET or REFRESHING.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 弹性滚动总开关 */
	public boolean isAllowForPull;
	public boolean isAllowForPullDown;
	public boolean isAllowForPullUp;
	/** 松开后是否进入刷新状态，直到onComplete */
	public boolean isAllowNotify;
	public boolean isAllowNotifyDown;
	public boolean isAllowNotifyUp;

	public LoadingLayout headerLayout;
	public LoadingLayout footerLayout;

	private WebView webView;
	private int mode;
	private int refreshHeight;
	private int touchSlop;
	private float lastDownY;
	/** 当前拖动的视图，null表示没有在拖动 */
	private LoadingLayout pulling;
	private int headerState = STATE_RESET;
	private int footerState = STATE_RESET;

	public PullToRefreshWebView(Context context, int mode) {
		super(context);
		this.mode = mode;
		setOrientation(LinearLayout.VERTICAL);
		// Release threshold of 60dp in pixels. At density 2.0 it is 120 px, which the finger
		// reaches after 240 px of travel because the shown distance is halved.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerLayout = new LoadingLayout(context, "下拉可以刷新", "松开即可刷新", "正在刷新...");
		footerLayout = new LoadingLayout(context, "上拉可以加载", "松开即可加载", "正在加载...");
		webView = new WebView(context);

		// Header and footer start at zero height, and weight 1 gives the WebView all the remaining
		// space.
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public View getRefreshableView() {
		return webView;
	}

	public void setHeaderBackColor(String color) {
		setBackColor(headerLayout, color);
	}

	public void setFooterBackColor(String color) {
		setBackColor(footerLayout, color);
	}

	public void setHeaderLabelColor(String color) {
		setLabelColor(headerLayout, color);
	}

	public void setFooterLabelColor(String color) {
		setLabelColor(footerLayout, color);
	}

	/**
	 * 结束刷新状态 "0"头部 "1"底部
	 */
	public void onComplete(String type) {
		if ("0".equals(type)) {
			headerState = STATE_RESET;
			showLayout(headerLayout, 0, STATE_RESET);
		} else if ("1".equals(type)) {
			footerState = STATE_RESET;
			showLayout(footerLayout, 0, STATE_RESET);
		}
	}

	private boolean canPullDown() {
		return isAllowForPull && isAllowForPullDown && (mode & MODE_HEADER) != 0
				&& headerState != STATE_REFRESHING && webView.getScrollY() <= 0;
	}

	@SuppressWarnings("deprecation")
	private boolean canPullUp() {
		return isAllowForPull && isAllowForPullUp && (mode & MODE_FOOTER) != 0
				&& footerState != STATE_REFRESHING
				&& webView.getScrollY() + webView.getHeight() >= (int) (webView.getContentHeight() * webView.getScale());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastDownY = ev.getY();
			// Each new touch clears pulling, so a drag never carries over from the previous
			// gesture.
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastDownY;
			if (dy > touchSlop && canPullDown()) {
				pulling = headerLayout;
			} else if (-dy > touchSlop && canPullUp()) {
				pulling = footerLayout;
			}
			break;
		}
		// Returning true takes the rest of the gesture from the WebView and sends it to this
		// layout's onTouchEvent.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == null) {
			return false;
		}
		// The cast applies to the absolute value before halving: 245.7 px of travel becomes 245,
		// then 122 by integer division. Moving back toward the down point shrinks the distance.
		int distance = (int) Math.abs(ev.getY() - lastDownY) / 2;
		int state = distance >= refreshHeight ? STATE_RELEASE : STATE_PULL;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			showLayout(pulling, distance, state);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Refresh starts only when the master notify flag and this side's flag are both set;
			// otherwise a release past the threshold just collapses the view.
			boolean notify = pulling == headerLayout ? isAllowNotify && isAllowNotifyDown
					: isAllowNotify && isAllowNotifyUp;
			if (state == STATE_RELEASE && notify) {
				state = STATE_REFRESHING;
				showLayout(pulling, refreshHeight, state);
			} else {
				state = STATE_RESET;
				showLayout(pulling, 0, state);
			}
			if (pulling == headerLayout) {
				headerState = state;
			} else {
				footerState = state;
			}
			pulling = null;
			break;
		}
		return true;
	}

	private void showLayout(LoadingLayout layout, int height, int state) {
		layout.setState(state);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.height = height;
		layout.setLayoutParams(params);
	}

	private static void setBackColor(View view, String color) {
		if (!TextUtils.isEmpty(color)) {
			// Color.parseColor throws IllegalArgumentException on text it cannot parse; that is
			// swallowed so the old color stays, and setLabelColor below does the same.
			try {
				view.setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private static void setLabelColor(LoadingLayout layout, String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				layout.label.setTextColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * 头部/底部提示视图，按状态显示对应文字
	 */
	public static class LoadingLayout extends LinearLayout {
		/**
		 * Text shown in the reset state; it is empty by default, so an idle header or footer shows
		 * no text.
		 */
		public String levelLabel = "";
		public String pullLabel;
		public String releaseLabel;
		public String refreshingLabel;
		TextView label;

		public LoadingLayout(Context context, String pullLabel, String releaseLabel,
				String refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			setGravity(Gravity.CENTER);
			label = new TextView(context);
			addView(label);
			setState(STATE_RESET);
		}

		void setState(int state) {
			switch (state) {
			case STATE_PULL:
				label.setText(pullLabel);
				break;
			case STATE_RELEASE:
				label.setText(releaseLabel);
				break;
			case STATE_REFRESHING:
				label.setText(refreshingLabel);
				break;
			default:
				label.setText(levelLabel);
				break;
			}
		}
	}
}
