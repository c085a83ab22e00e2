/*
 * Stand-in for the Ancda camera SDK's live-view widget (com.ancda.player.PlayerWidget), a
 * device player that no registry serves. It decodes nothing: StartPlayer looks the camera up in
 * the shared AncdaSession and reports the player states on the main thread (257 connecting, 258
 * opening, 260 playing; 266 failed with 514 not logged in / unknown camera, 515 offline); talk
 * reports 268 (1 started, 516 channel busy); pan/tilt commands are recorded by name.
 */
package com.ancda.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.ancda.sdk.AncdaCamera;
import com.ancda.sdk.AncdaPlayer;
import com.ancda.sdk.AncdaSession;

import java.util.ArrayList;
import java.util.List;

public class PlayerWidget extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> ptzCommands = new ArrayList<String>();
	private OnPlayerWidgetListener listener;
	private String playingKey;
	private boolean talking;

	public PlayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPlayerWidgetListener(OnPlayerWidgetListener listener) {
		this.listener = listener;
	}

	public void SetCurrentNetwork(int network) {
	}

	public void EnableAlarm(boolean enable) {
	}

	public void EnableAudio(boolean enable) {
	}

	public void StartPlayer(String name, String key, Context context) {
		AncdaCamera camera = AncdaSession.shareInstance().findCamera(key);
		report(257, 0);
		if (camera == null) {
			report(266, 514);
		} else if (!camera.isOnline) {
			report(266, 515);
		} else {
			playingKey = key;
			report(258, 0);
			report(260, 0);
		}
	}

	public void StopPlay() {
		handler.removeCallbacksAndMessages(null);
		playingKey = null;
		talking = false;
	}

	public void StartTalk() {
		if (playingKey == null)
			return;
		report(268, talking ? 516 : 1);
		talking = true;
	}

	public void StopTalk() {
		talking = false;
	}

	public void PtzCommand(int code) {
		ptzCommands.add(AncdaPlayer.PtzCode.values()[code].name());
	}

	/** Names of the pan/tilt codes received, in order. */
	public List<String> getPtzCommands() {
		return ptzCommands;
	}

	/** Key of the camera being shown, null when stopped. */
	public String getPlayingKey() {
		return playingKey;
	}

	private void report(final int state, final int err) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onPlayerState(state, err);
			}
		});
	}
}
