/*
 * Gives the web page audio control. It opens and plays a file from the widget assets or the box
 * folder, plays the ringtone for ten seconds, records from the microphone into DCIM/Audio, lets
 * the user pick an audio file, and forwards MMS playback to MmsPlayerActivity. One MediaPlayer
 * field serves both open and playDefaultUri, and start, pause, stop, seekTo and release act on
 * whichever of them last set it. Results go back to the current WebView as Audio.cbOpen and
 * Audio.cbRecord scripts. stopRecord needs a recording begun by startRecord, because it reads the
 * recorder and file fields that record leaves behind.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.weiny.MmsPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 组件音频播放功能切入点 
 *
 */

public class AudioCallback extends BaseCallback {
    private static final String TAG = AudioCallback.class.getSimpleName();
    private static final String DCIM_PATH = SDCardUtil.getSDCardDir() + "/DCIM/";
    private AssetManager mAssetManager; 
    MediaPlayer mMediaPlayer;
	private File 			mAudiofile;
	private MediaRecorder 	mediaRecorder;

    public AudioCallback(Context context) {
        super(context);
        init(context);
    }
    
    public AudioCallback(Context context, WebView webView) {
    	super(context, webView);
    	init(context);
    }
    
    private void init(Context context){
    	this.mAssetManager = context.getAssets();
    	mmsPlayer = new MmsPlayerActivity();
    }
	//播放mms视频功能开始
	private MmsPlayerActivity mmsPlayer;
	public void playMms(String mmsJsonString) {
		// MMS playback and closing both do nothing unless module_mms_key has a non-empty value in
		// the properties.
		if(!TextUtils.isEmpty(PropertiesUtil
				.readValue("module_mms_key"))) {
			mmsPlayer.play(mmsJsonString);
		}
	}
	//结束mms视频播放
	public void closeMMSPlayer() {
		if(!TextUtils.isEmpty(PropertiesUtil
				.readValue("module_mms_key"))) {
			mmsPlayer.close();
		}
	}
	//播放mms视频功能结束
    /**
     * 播放指定uri音乐
     *
     * @param audioUri
     */
    private Handler mAudioHandler = new Handler();
    public void open(final String audioUri) {

    	if (TextUtils.isEmpty(audioUri)) {
    		LogUtil.d(TAG, "播放出错，音乐路径为空!");
    		// cbOpen takes a status, the value 2, and a duration in ms: status 0 with the duration
    		// on success, 1 for an empty path, and 2 for any failure, with -1 as the duration.
    		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(1, 2, -1)", currentWebView);
    	} else {
    		mMediaPlayer = new MediaPlayer();
    		mMediaPlayer.reset();

    		String js = "";
    		try {
    			if (StringUtil.isWidgetRoot(audioUri)) {
    				AssetFileDescriptor assetFileDescriptor = this.mAssetManager
    						.openFd(StringUtil.absoluteWidgetPath(audioUri));
    				mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
    						assetFileDescriptor.getStartOffset(),
    						assetFileDescriptor.getLength());
    			} else if (StringUtil.isBoxRoot(audioUri)) {
    				// A path that is neither a widget root nor a box root sets no data source, so
    				// prepare throws and the page gets status 2.
    				mMediaPlayer.setDataSource(StringUtil.handleBoxPath(audioUri));
    			}
    			mMediaPlayer.prepare();
    			int length = mMediaPlayer.getDuration();
    			js = Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(0, 2, " + length + ")";
    		} catch (Exception e) {
    			LogUtil.e(TAG, "open music occurs errors, path" + audioUri);
    			js = Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(2, 2, -1)";
    		} finally {
    			// Running the callback in finally means the page hears back once, whether prepare
    			// succeeded or not.
    			WebViewUtil.executeJS(js, currentWebView);
    		}
    	}
    }
    public void start() {
    	Log.d("debug_log", "audio start()");
    	if(mMediaPlayer != null) {
    		mMediaPlayer.start();
    	}
    }
    public void pause() {
    	// pause and stop act only while the player is playing, so calling them on a paused or
    	// finished player does nothing.
    	if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
    		mMediaPlayer.pause();
    	}
    }
    
    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }
    
    public void seekTo(int msec) {
    	if(mMediaPlayer != null) {
    		mMediaPlayer.seekTo(msec);
    	}
    }
    
    public void release() {
    	if(mMediaPlayer != null) {
    		mMediaPlayer.release();
    		// Clearing the field makes later start, seekTo or release calls do nothing until a new
    		// player is created.
    		mMediaPlayer = null;
    	}
    }
    /**
     * 播放手机铃声
     */
    public void playDefaultUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Nothing plays when the alarm stream volume is 0, since the ringtone goes out on that
            // stream.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();

                // After 10 * 1000 = 10000 ms the ringtone is stopped and released if it is still
                // playing; the handler runs this on the thread that constructed the callback.
                mAudioHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }
                    }
                }, 10 * 1000);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Play Ringtone Occurs Errors, " + e.getMessage());
        }
    }

	public void startRecord() {
    	if(SDCardUtil.isAvailable()){
    		
			File file = new File(DCIM_PATH + "Audio/");
    		if(!file.exists()) {
    			file.mkdirs();
    		}
    		SimpleDateFormat dateFormat = new SimpleDateFormat(
    				"yyyyMMdd_HHmmss");
    		Date date = new Date();
    		// The name is AID_ plus an 8-digit date, an underscore, a 6-digit time and a .3gpp
    		// suffix; nothing happens when the SD card is unavailable.
    		mAudiofile = new File(file, "AID_" + dateFormat.format(date) + ".3gpp");
    		record();
    	} 
	}
	
	private void record(){
		// MediaRecorder requires this order: source, then output format, then encoder, then output
		// file, then prepare and start.
		mediaRecorder = new MediaRecorder();
		/* ①Initial：实例化MediaRecorder对象 */
		/* setAudioSource/setVedioSource */
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
		/* 设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default THREE_GPP(3gp格式，H263视频/ARM音频编码)、MPEG-4、RAW_AMR(只支持音频且音频编码要求为AMR_NB) */
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		/* 设置音频文件的编码：AAC/AMR_NB/AMR_MB/Default 声音的（波形）的采样 */
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		/* ②setOutputFile指定输出文件设置 */
		mediaRecorder.setOutputFile(mAudiofile.getAbsolutePath());
		try {
			/* ③prepare准备 */
			mediaRecorder.prepare();
			/* ④start启动 */
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is freed and the page gets cbRecord with status 1 and a
			// message carrying the file path.
			if (mediaRecorder != null) {
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				String inf =  "录音出错! ";
				if(mAudiofile != null){
					inf = inf + mAudiofile.getAbsolutePath();
				}
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Audio.cbRecord(1,'" + inf
						+ "')", currentWebView);
			}
			
		}
	}
	
	public void stopRecord(){
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			//通知媒体库更新文件夹
			ContentValues values = new ContentValues(3);
			long current = System.currentTimeMillis();
			values.put(MediaStore.Audio.Media.TITLE, "audio" + mAudiofile.getName());
			// DATE_ADDED is in seconds, so the millisecond time is divided by 1000.
			values.put(MediaStore.Audio.Media.DATE_ADDED,(int) (current / 1000));
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
			values.put(MediaStore.Audio.Media.DATA, mAudiofile.getAbsolutePath());
			ContentResolver contentResolver = context.getContentResolver();
			Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Uri newUri = contentResolver.insert(base, values);
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
			
			if (mAudiofile != null) {
				String ret = mAudiofile.getAbsolutePath();
				if(ret.indexOf(DCIM_PATH) != -1) {
					ret = ret.replace(DCIM_PATH, "box://");
				}
				WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Audio.cbRecord(0,'" + ret
						+ "')", currentWebView);
			}
		}
		
	}
    
    public void pick() {
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType("audio/*");
    	// The pick result arrives in the hosting activity's onActivityResult under
    	// OPEN_AUDIO_REQUEST_CODE; context must be an Activity for the cast below.
    	Intent wrapperIntent = Intent.createChooser(intent, null);
		((Activity)context).startActivityForResult(wrapperIntent, Constants.OPEN_AUDIO_REQUEST_CODE);
    }
}
