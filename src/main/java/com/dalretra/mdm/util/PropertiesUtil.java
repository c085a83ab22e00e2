/*
 * Loads config.properties from the classpath once, in the static initializer, and serves its
 * values by key. The three getters each read one fixed key: consumer key, consumer secret and
 * redirect URL. config is created before load is called, so after a logged IOException readValue
 * returns null instead of failing. readValue also returns null for any absent key.
 */
package com.dalretra.mdm.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropertiesUtil {

	private static final String TAG = "PropertiesUtil";
	private static Properties config = null;

	static {
		try {
			InputStream is = PropertiesUtil.class
					.getResourceAsStream("/assets/config.properties");
			config = new Properties();
			config.load(is);
			is.close();
		} catch (IOException e) {
			LogUtil.e(TAG, "No config.properties defined error");
		}
	}

	public static String readValue(String key) {
		String resultValue = null;
		try {
			resultValue = config.getProperty(key);
		} catch (Exception e) {
			LogUtil.e(TAG, "ConfigInfoError" + e.toString());
		}
		return resultValue;
	}

	public static String getAppKey() {
		return readValue("tecent_consumer_key");
	}

	public static String getAppSecret() {
		return readValue("tecent_consumer_secret");
	}

	public static String getRedirectUrl() {
		return readValue("tecent_redirect_url");
	}

}
