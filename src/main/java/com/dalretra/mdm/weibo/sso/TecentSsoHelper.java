/*
 * Registers with the Tencent SDK an auth listener that hands each SDK callback on to a
 * TecentAuthListener, turning the SDK's WeiboToken into a TecentAuthResult on success. init sets
 * up that listener, and setToken starts the SDK auth flow whose outcome comes back through it, so
 * init must come before setToken.
 */
package com.dalretra.mdm.weibo.sso;

import android.content.Context;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

/**
 * 腾讯微博 SSO 授权：把 SDK 的回调转给 TecentAuthListener
 */
public class TecentSsoHelper {

    public static void init(Context context, long appKey, String appSecret, final TecentAuthListener listener) {
        // The given listener is captured by this anonymous adapter and stays referenced for as
        // long as the SDK holds the adapter.
        AuthHelper.register(context, appKey, appSecret, new OnAuthListener() {
            @Override
            public void onWeiBoNotInstalled() {
                listener.onWeiBoNotInstalled();
            }

            @Override
            public void onWeiboVersionMisMatch() {
                listener.onWeiboVersionMisMatch();
            }

            @Override
            public void onAuthFail(int result, String err) {
                listener.onAuthFail(result, err);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // A new result per success: uid takes the token's openID, while expiresIn and
                // accessToken are copied across unchanged.
                TecentAuthResult result = new TecentAuthResult();
                result.uid = token.openID;
                result.expiresIn = token.expiresIn;
                result.accessToken = token.accessToken;
                listener.onAuthPassed(name, result);
            }
        });
    }

    /**
     * 开始授权
     */
    public static void setToken(Context context, String token) {
        // Starts authorization by handing the token string to AuthHelper.auth; the result arrives
        // through the listener given to init.
        AuthHelper.auth(context, token);
    }
}
