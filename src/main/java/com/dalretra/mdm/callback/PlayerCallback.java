/*
 * Turns page requests into video playback. The play variants start PlayerActivity with a fixed set
 * of intent extras, the playSection variants start FloatVideoService for a positioned window, and
 * the other controls forward to static methods of VideoRelativeLayout. The launching calls store
 * this instance in the static playerCallback. Ad skip and ad detail clicks arrive through
 * AdClickListener and are relayed to the current WebView's JavaScript.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.player.AdClickListener;
import com.dalretra.mdm.player.PlayerActivity;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;

public class PlayerCallback implements AdClickListener {
	/**
	 * Reassigned by the launching calls, so the most recent launching instance stays reachable
	 * after the call returns.
	 */
	public static PlayerCallback playerCallback = null;
	private Context context;
	private String adUrl;
	private int adId;

	public PlayerCallback(Context context) {
		this.context = context;
	}

	/**
	 * Nothing clears these, so they apply to every later play(url) and playByDisplayMode call on
	 * this instance.
	 */
	public void setAdUrl(String adUrl, int adId) {
		this.adId = adId;
		this.adUrl = adUrl;
	}

	public void play(String url) {
		// Without a non-empty value for this property the call does nothing, and the page gets no
		// callback.
		if( !TextUtils.isEmpty(PropertiesUtil.readValue("module_dalretra_player_key")) ){
			playerCallback = this;
			Intent playerIntent = new Intent(context, PlayerActivity.class);
			playerIntent.putExtra("player_url", url);
			playerIntent.putExtra("moniter_mode", 0);
			playerIntent.putExtra("display_mode", 0);
			playerIntent.putExtra("link_type", 1);
			playerIntent.putExtra("buffer_time", 6000);
			// Ad extras are added only for a non-empty adUrl, so with no ad set PlayerActivity
			// receives none of them.
			if (null != adUrl && !adUrl.equals("")) {
				playerIntent.putExtra("adUrl", adUrl);
				playerIntent.putExtra("adid", adId);
			}
			context.startActivity(playerIntent);
		}
	}

	public void playByDisplayMode(String url, int playDisplayMode) {
		playerCallback = this;
		Intent playerIntent = new Intent(context, PlayerActivity.class);
		playerIntent.putExtra("player_url", url);
		playerIntent.putExtra("moniter_mode", 0);
		playerIntent.putExtra("display_mode", 0);
		playerIntent.putExtra("link_type", 1);
		playerIntent.putExtra("buffer_time", 6000);
		playerIntent.putExtra("play_display_mode", playDisplayMode);
		if (null != adUrl && !adUrl.equals("")) {
			playerIntent.putExtra("adUrl", adUrl);
			playerIntent.putExtra("adid", adId);
		}
		context.startActivity(playerIntent);
	}

	/**
	 * @param url
	 * @param fullscreen
	 *            是否全屏
	 */
	public void play(String url, boolean fullscreen) {
		// Unlike play(url), this variant skips the property check and never passes ad extras.
		playerCallback = this;
		Intent playerIntent = new Intent(context, PlayerActivity.class);
		playerIntent.putExtra("player_url", url);
		playerIntent.putExtra("moniter_mode", 0);
		playerIntent.putExtra("display_mode", 0);
		playerIntent.putExtra("link_type", 1);
		playerIntent.putExtra("buffer_time", 6000);
		playerIntent.putExtra("player_fullscreen", fullscreen);
		context.startActivity(playerIntent);
	}

	public void play(String url, int percent) {
		// Same property check as play(url), but no ad extras are attached.
		if( !TextUtils.isEmpty(PropertiesUtil.readValue("module_dalretra_player_key")) ){
			playerCallback = this;
			Intent playerIntent = new Intent(context, PlayerActivity.class);
			playerIntent.putExtra("player_url", url);
			playerIntent.putExtra("moniter_mode", 0);
			playerIntent.putExtra("display_mode", 0);
			playerIntent.putExtra("link_type", 1);
			playerIntent.putExtra("buffer_time", 6000);
			playerIntent.putExtra("video_percent", percent);
			context.startActivity(playerIntent);
		}
	}

	public void play(String url, int percent, boolean fullscreen) {
		// No property check here; both the percent and the fullscreen flag are passed.
		playerCallback = this;
		Intent playerIntent = new Intent(context, PlayerActivity.class);
		playerIntent.putExtra("player_url", url);
		playerIntent.putExtra("moniter_mode", 0);
		playerIntent.putExtra("display_mode", 0);
		playerIntent.putExtra("link_type", 1);
		playerIntent.putExtra("buffer_time", 6000);
		playerIntent.putExtra("video_percent", percent);
		playerIntent.putExtra("player_fullscreen", fullscreen);
		context.startActivity(playerIntent);
	}

	/**
	 * 播放局部Section
	 * 
	 * @param xCoordinate
	 *            x坐标
	 * @param yCooridnate
	 *            Y座标
	 * @param sectionWidth
	 *            section宽度
	 * @param sectionHeight
	 *            section高度
	 */
	public void playSection(String url, String xCoordinate, String yCooridnate, String sectionWidth, String sectionHeight) {
		playerCallback = this;
		// Integer.valueOf throws NumberFormatException on text such as "12px". That lands in the
		// catch, so no service is started and only a stack trace is printed.
		try {
			Intent intent = new Intent();
			intent.setClass(context, FloatVideoService.class);

			intent.putExtra("url", url);

			intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));

			intent.putExtra("yCooridnate", Integer.valueOf(yCooridnate));

			intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));

			intent.putExtra("sectionHeight", Integer.valueOf(sectionHeight));
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 播放局部Section
	 * 
	 * @param xCoordinate
	 * @param yCooridnate
	 * @param sectionWidth
	 * @param sectionHeight
	 */
	public void playSection(String url, String xCoordinate, String yCooridnate, String sectionWidth, String sectionHeight,
			String percent) {
		playerCallback = this;
		try {
			Intent intent = new Intent();
			intent.setClass(context, FloatVideoService.class);

			intent.putExtra("url", url);

			intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));

			intent.putExtra("yCooridnate", Integer.valueOf(yCooridnate));

			intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));

			intent.putExtra("sectionHeight", Integer.valueOf(sectionHeight));

			// The percent goes through the same parsing, so a non-numeric percent also cancels the
			// start.
			intent.putExtra("video_percent", Integer.valueOf(percent));
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		// Acts on whatever player VideoRelativeLayout holds statically, regardless of which
		// instance launched it.
		VideoRelativeLayout.play();
	}

	public void pause() {
		VideoRelativeLayout.pause();
	}

	public void destoryPlayer() {
		// Stopping the service after destroying the layout also ends a section window. stopService
		// on a service that is not running just returns false.
		VideoRelativeLayout.destory();
		Intent intent = new Intent();
		intent.setClass(context, FloatVideoService.class);
		context.stopService(intent);
	}

	public void onProgressChanged(int progress) {
		VideoRelativeLayout.onProgressChanged(progress, true);
	}

	public void onStartTrackingTouch() {
		VideoRelativeLayout.onStartTrackingTouch();
	}

	public void onStopTrackingTouch() {
		VideoRelativeLayout.onStopTrackingTouch();
	}

	public void playerOnPause() {
		Log.d("jackey_log", "playerOnPause");
		// Each step runs only when its check passes, so the window is hidden only if shown and
		// playback is paused only if running.
		if (VideoRelativeLayout.isWindowShow()) {
			VideoRelativeLayout.hideWindow();
		}
		if (VideoRelativeLayout.isPlayering()) {
			VideoRelativeLayout.pause();
		}
	}

	public void playerOnResume() {
		Log.d("jackey_log", "playerOnResume()");
		if (!VideoRelativeLayout.isWindowShow()) {
			VideoRelativeLayout.showWindow();
		}

		// Playback restarts only when isPauseing reports true.
		if (VideoRelativeLayout.isPauseing()) {
			VideoRelativeLayout.play();
		}

	}

	public void onSkipAd() {
		VideoRelativeLayout.skipAd();
	}

	@Override
	public void onSkipADClicked() {
		// With no current WebView the click is dropped instead of relayed.
		if (null != ComponentRegistry.getCurrentWebView()) {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Player.jsOnSkipADClicked()", ComponentRegistry.getCurrentWebView());
		}
	}

	@Override
	public void onADDetailClicked(int noticeItemId) {
		if (null != ComponentRegistry.getCurrentWebView()) {
			// The notice id is sent as a quoted string, e.g. 7 becomes '7'.
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Player.jsOnADDetailClicked('"+noticeItemId+"')", ComponentRegistry.getCurrentWebView());
		}
	}

	public void playSection(String url, String adUrl, int adId, String xCoordinate, String yCooridnate, String sectionWidth,
			String sectionHeight) {
		// This variant has no try block, so a non-numeric coordinate or size throws
		// NumberFormatException to the caller. Its ad values come from the arguments rather than
		// from setAdUrl.
		Log.d("jackey_log", "playSection : sectionWidth:" + sectionWidth + " sectionHeight:" + sectionHeight + " url:" + url);
		playerCallback = this;
		Intent intent = new Intent();
		intent.setClass(context, FloatVideoService.class);
		intent.putExtra("url", url);
		intent.putExtra("adUrl", adUrl);
		intent.putExtra("adId", adId);
		intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));
		intent.putExtra("yCooridnate", Integer.valueOf(yCooridnate));
		intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));
		intent.putExtra("sectionHeight", Integer.valueOf(sectionHeight));
		context.startService(intent);
	}

}
