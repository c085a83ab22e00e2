/*
 * Stand-in for the TMPCPlayer streaming player SDK (com.dalretra.android.player), which is
 * native code that no package registry serves. It decodes nothing: it keeps the state that the
 * program sets and reads back (data source, display, playing / paused / stopped, position,
 * duration, programs) and fires the listener calls the program waits for on the main looper.
 * Any well-formed URL plays as a 60 s 640x360 stream unless addStream describes it; a
 * files:/// URL needs the local file.
 */
package com.dalretra.android.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TMPCPlayer {

	public static boolean IS_DEBUG_MODE;
	public static int DEBUG_PRINT_INFO_DELAY;

	public interface OnBufferingUpdateListener {
		void onBufferingBegin(TMPCPlayer player);

		void onBufferingComplete(TMPCPlayer player);

		void onBufferingUpdate(TMPCPlayer player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(TMPCPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(TMPCPlayer player, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(TMPCPlayer player);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TMPCPlayer player);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer player, int width, int height);
	}

	public static class ParamaterFormatException extends Exception {
		public ParamaterFormatException(String message) {
			super(message);
		}
	}

	private static final String[] SCHEMES = { "tmss://", "tmvs://", "rtsp://", "http://", "files:///" };
	/** url -> {durationMs, width, height}, and url -> programs tag */
	private static final Map<String, int[]> STREAMS = new HashMap<String, int[]>();
	private static final Map<String, String> TAGS = new HashMap<String, String>();

	/** Describes a stream for the stand-in: duration 0 is a live stream (not seekable or pausable). */
	public static void addStream(String url, int durationMs, int width, int height, String programsTag) {
		STREAMS.put(url, new int[] { durationMs, width, height });
		TAGS.put(url, programsTag);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SurfaceHolder holder;
	private String url;
	private int state = 1;
	private int duration, width, height;
	private String programsTag = "";
	private int curProgram;
	private int basePosition;
	private long startedAt;
	private int shouldBufferTime = 6000;
	private OnBufferingUpdateListener bufferingListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	private OnSeekCompleteListener seekListener;
	private OnVideoSizeChangedListener sizeListener;
	private final Runnable completion = new Runnable() {
		public void run() {
			state = 1;
			basePosition = 0;
			if (completionListener != null)
				completionListener.onCompletion(TMPCPlayer.this);
		}
	};

	private TMPCPlayer(SurfaceHolder holder) {
		this.holder = holder;
	}

	public static TMPCPlayer createPlayer(String packageName, Object reserved, byte wapFlag, String proxyHost,
			int proxyPort, String apnOrLocalAddress, SurfaceHolder holder) {
		return new TMPCPlayer(holder);
	}

	public void setDataSource(String url) throws ParamaterFormatException {
		if (url == null || url.trim().length() == 0)
			throw new ParamaterFormatException("empty url");
		boolean known = false;
		for (String scheme : SCHEMES)
			known |= url.startsWith(scheme);
		if (!known)
			throw new ParamaterFormatException("unsupported url: " + url);
		this.url = url;
		int[] media = STREAMS.containsKey(url) ? STREAMS.get(url) : new int[] { 60000, 640, 360 };
		duration = media[0];
		width = media[1];
		height = media[2];
		programsTag = TAGS.containsKey(url) ? TAGS.get(url) : "";
	}

	public void setDisplay(SurfaceHolder holder) {
		this.holder = holder;
	}

	public void SetDisplayOutside(boolean outside) {
	}

	public void set_BufferTime(int ms) {
	}

	public void set_moniter(int mode) {
	}

	public void set_LinkType(int type) {
	}

	public void SetShouldBufferTime(int ms) {
		shouldBufferTime = ms;
	}

	public void SetInstantMode(boolean instant, int mode) {
	}

	public void setScreenOnWhilePlaying(boolean on) {
		if (holder != null)
			holder.setKeepScreenOn(on);
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		bufferingListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		sizeListener = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		seekListener = l;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void start() {
		start(state == 4 ? basePosition : 0);
	}

	/** Plays from positionMs (a paused player from where it stopped): buffering, size, then playing. */
	public void start(int positionMs) {
		if (state == 0 || url == null)
			throw new IllegalStateException("no data source or released");
		basePosition = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : 0);
		if (url.startsWith("files:///") && !new File(url.substring(8)).exists()) {
			state = 1;
			handler.post(new Runnable() {
				public void run() {
					if (errorListener != null)
						errorListener.onError(TMPCPlayer.this, 3, 0);
				}
			});
			return;
		}
		play();
		handler.post(new Runnable() {
			public void run() {
				if (state != 6)
					return;
				if (bufferingListener != null)
					bufferingListener.onBufferingBegin(TMPCPlayer.this);
				if (preparedListener != null)
					preparedListener.onPrepared(TMPCPlayer.this);
				if (sizeListener != null)
					sizeListener.onVideoSizeChanged(TMPCPlayer.this, width, height);
				if (bufferingListener != null)
					bufferingListener.onBufferingComplete(TMPCPlayer.this);
			}
		});
	}

	private void play() {
		state = 6;
		startedAt = SystemClock.uptimeMillis();
		handler.removeCallbacks(completion);
		if (duration > 0)
			handler.postDelayed(completion, duration - basePosition);
	}

	public void pause() {
		if (state == 6) {
			basePosition = getCurrentPosition();
			handler.removeCallbacks(completion);
			state = 4;
		}
	}

	public void stop() {
		handler.removeCallbacks(completion);
		basePosition = 0;
		if (state != 0)
			state = 1;
	}

	public void seekTo(int ms) {
		if (state != 6 || duration <= 0)
			return;
		basePosition = Math.max(0, Math.min(ms, duration));
		play();
		handler.post(new Runnable() {
			public void run() {
				if (bufferingListener != null)
					bufferingListener.onBufferingBegin(TMPCPlayer.this);
				if (seekListener != null)
					seekListener.onSeekComplete(TMPCPlayer.this);
				if (bufferingListener != null)
					bufferingListener.onBufferingComplete(TMPCPlayer.this);
			}
		});
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		state = 0;
	}

	public void ClearVideoSurface() {
		try {
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.BLACK);
				holder.unlockCanvasAndPost(canvas);
			}
		} catch (RuntimeException e) {
			// no surface to draw on yet
		}
	}

	public boolean isPlaying() {
		return state == 6;
	}

	public boolean isPausable() {
		return duration > 0;
	}

	public boolean isSeekable() {
		return duration > 0;
	}

	public int State() {
		return state;
	}

	public int getTPlayerState() {
		return state;
	}

	public int getCurrentPosition() {
		if (state != 6)
			return basePosition;
		int pos = basePosition + (int) (SystemClock.uptimeMillis() - startedAt);
		return duration > 0 ? Math.min(pos, duration) : pos;
	}

	public int getDuration() {
		return duration;
	}

	public int getVideoWidth() {
		return width;
	}

	public int getVideoHeight() {
		return height;
	}

	public int getAlreadyBufferTime() {
		return duration > 0 ? Math.min(shouldBufferTime, duration - getCurrentPosition()) : shouldBufferTime;
	}

	public int getProgramNum() {
		int n = 0;
		for (int i = 0; i < programsTag.length(); i++)
			if (programsTag.charAt(i) == '$')
				n++;
		return n;
	}

	public int getCurProgramNum() {
		return curProgram;
	}

	public void setCurProgramNum(int program) {
		curProgram = program;
	}

	public String getProgramsTag() {
		return programsTag;
	}
}
