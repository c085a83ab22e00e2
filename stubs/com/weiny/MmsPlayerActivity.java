/*
 * Stand-in for the MMS player (com.weiny.MmsPlayerActivity). Only the members the project calls;
 * they record the call and play nothing. AudioCallback calls them behind module_mms_key, which
 * stays empty.
 */
package com.weiny;

public class MmsPlayerActivity {

	/** The last call made: "play:<json>" or "close"; null when none. */
	public String lastCall;

	public void play(String json) {
		lastCall = "play:" + json;
	}

	public void close() {
		lastCall = "close";
	}
}
