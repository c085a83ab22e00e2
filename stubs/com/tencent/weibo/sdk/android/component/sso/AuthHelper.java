// Stand-in for the Tencent Weibo SDK's single sign-on helper. There is no Tencent Weibo client here, so auth reports
// onWeiBoNotInstalled and the caller falls back to the web sign-in; it never reports a passed sign-in by itself.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

    private static OnAuthListener listener;

    public static void register(Context context, long appKey, String appSecret, OnAuthListener onAuthListener) {
        listener = onAuthListener;
    }

    public static boolean auth(Context context, String token) {
        if (listener != null) {
            listener.onWeiBoNotInstalled();
        }
        return false;
    }
}
