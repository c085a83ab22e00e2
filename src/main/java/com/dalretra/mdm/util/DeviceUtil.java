/*
 * Reports device and app details: kernel and build strings, app version, screen size, SIM serial
 * and a device id. Static methods use the Context stored by initMContext, so that must run first,
 * while instances take an Activity to read display metrics once. When the telephony id is
 * unavailable, the id falls back to a random UUID kept under "uu_id" in the preferences file named
 * by Constants.PUSH_CONTENT_FILE. That id stays the same until app data is cleared.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public final class DeviceUtil {
	private static String TAG = DeviceUtil.class.getSimpleName();
	/**
	 * Filled once in the constructor, so width and height reflect the display at construction time
	 * and do not follow a later rotation.
	 */
	private DisplayMetrics dm;

	private static Context mContext;

	private static SharedPreferences sharedPrefs = null;
	private static SharedPreferences.Editor prefsEditor = null;

	/**
	 * <pre>
	 * 初始化Context。该方法必须优先调用
	 * </pre>
	 * 
	 * @param ctx
	 */
	public static void initMContext(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public DeviceUtil(Context context) {
		dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public static String[] getVersion() {

		// Index 0 stays "null" when /proc/version cannot be read; the others always come from
		// Build.
		String[] version = { "null", "null", "null", "null", "null", "null" };
		String path = "/proc/version";
		String line;
		String[] fields;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			line = reader.readLine();
			// For a line such as "Linux version 3.4.0 #1 SMP ...", splitting on whitespace gives
			// "3.4.0" at index 2.
			fields = line.split("\\s+");
			version[0] = fields[2];// KernelVersion
			reader.close();
		} catch (IOException e) {
		}
		version[1] = Build.VERSION.RELEASE;// firmware version
		version[2] = Build.MODEL;// model
		version[3] = Build.DISPLAY;// system version
		version[4] = Build.MANUFACTURER;// manufacturer
		version[5] = Build.BRAND;// brand
		return version;
	}

	public String getAppVersion() {
		String versionCode = "";

		try {
			// Returns versionCode as text, or an empty string if the lookup fails.
			versionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	public String getAppVersionName() {
		String versionName = "";

		try {
			versionName = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	public int getDeviceHeight() {
		return dm.heightPixels;
	}

	public int getDeviceWidth() {
		return dm.widthPixels;
	}

	public static String getDeviceToken() {
		try {
			TelephonyManager telephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// A null id or any exception, such as a missing phone permission, falls back to the
			// stored UUID.
			if (telephonyMgr != null && telephonyMgr.getDeviceId() != null) {
				return telephonyMgr.getDeviceId();
			} else {
				return getMyUUID(mContext);
			}
		} catch (Exception e) {
			return getMyUUID(mContext);
		}

	}

	/**
	 * 返回唯一设备号
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceToken(Context context) {
		String deviceToken = "";
		try {
			TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyMgr != null && telephonyMgr.getDeviceId() != null) {
				deviceToken = telephonyMgr.getDeviceId();
				return deviceToken;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Marking the failure "unknown" sends it to the UUID fallback below, so this method
			// never returns "unknown" or an empty string.
			deviceToken = "unknown";
		}

		if (TextUtils.isEmpty(deviceToken) || "unknown".equals(deviceToken)) {
			deviceToken = getMyUUID(context);
		}

		return deviceToken;

	}

	/**
	 * 返回保存的UUID，不存在时生成并保存
	 * 
	 * @return
	 */
	private static String getMyUUID(Context context) {
		sharedPrefs = context.getSharedPreferences(Constants.PUSH_CONTENT_FILE, Context.MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();
		String id = sharedPrefs.getString("uu_id", "");
		// An empty value means no id was saved yet; commit writes the new one before returning, so
		// later calls reuse it.
		if (id.equalsIgnoreCase("")) {
			id = UUID.randomUUID().toString();
			prefsEditor.putString("uu_id", id);
			prefsEditor.commit();
		}
		return id;
	}

	public String getSimSerialNum() {
		String simSerialNum;
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		simSerialNum = telephonyManager.getSimSerialNumber();
		// With no SIM serial, the device token is used instead.
		if (TextUtils.isEmpty(simSerialNum)) {
			simSerialNum = getDeviceToken();
		}
		LogUtil.d(TAG, "Sim Serial Number:" + simSerialNum);
		return simSerialNum;
	}

	/**
	 * 是否安装指定包名程序
	 * @param pkg
	 * @return
	 */
	public static boolean appHasInstalled(String pkg) {
        boolean installed;
        try {
            mContext.getPackageManager().getPackageInfo(pkg, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
