package com.dalretra.mdm.util;

import android.content.SharedPreferences;

public final class MDMPreference
{

	/**
	 * store a string value under the given key
	 * @param key preference name
	 * @param value preference value
	 */
	public static  void storeStringKey(SharedPreferences sp, String key, String value)
	{
		// commit() writes synchronously, blocking until the value is stored.
		sp.edit().putString(key, value).commit();
	}
	public static  String getStringKey(SharedPreferences sp,String key){
		// A missing key reads as an empty string, not null.
		return sp.getString(key, "");
	}
}
