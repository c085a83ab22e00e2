package com.dalretra.mdm.component;

import android.content.SharedPreferences;

/**
 * Int values in SharedPreferences (int twin of util.MDMPreference).
 */
public final class PreferenceHelper {

	public static void putInt(SharedPreferences sp, String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/** A missing key reads as 0. */
	public static int getInt(SharedPreferences sp, String key) {
		return sp.getInt(key, 0);
	}
}
