/*
 * Saves a Sina Weibo OAuth2 token and its expiry time in a private preferences file and rebuilds
 * an Oauth2AccessToken from them, using the keys token and expiresTime. clearSession empties the
 * whole file.
 */
package com.dalretra.mdm.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存新浪微博的授权信息（token 与过期时间）
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        // commit writes synchronously on the calling thread before returning.
        prefs(context).edit().putString("token", token.getToken())
                .putLong("expiresTime", token.getExpiresTime()).commit();
    }

    /**
     * @return 保存的 token；没有时为空 token
     */
    public static Oauth2AccessToken getSessionToken(Context context) {
        SharedPreferences pref = prefs(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        // With nothing saved, the token is an empty string and the expiry time 0.
        token.setToken(pref.getString("token", ""));
        token.setExpiresTime(pref.getLong("expiresTime", 0));
        return token;
    }

    public static void clearSession(Context context) {
        // clear() removes every key in this preferences file, not only the two written here.
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
