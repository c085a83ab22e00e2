// Stand-in for the Tencent Weibo SDK's Util: keeps values in the preferences file ANDROID_SDK; it never creates a token.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {

    private static final String PREFS = "ANDROID_SDK";

    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
