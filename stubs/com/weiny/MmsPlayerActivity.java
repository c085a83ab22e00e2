/*
 * Stand-in for com.weiny.MmsPlayerActivity, the MMS stream player library that uexAudio.playMms
 * and closeMMSPlayer hand to behind the closed module_mms_key gate. A plain class: it records
 * the stream it was asked to play and whether it was closed.
 */
package com.weiny;

public class MmsPlayerActivity {
	private String playing;

	public void play(String mmsJson) {
		playing = mmsJson;
	}

	public void close() {
		playing = null;
	}
}
