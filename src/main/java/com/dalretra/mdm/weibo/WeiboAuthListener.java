/*
 * Handles the result of a Sina Weibo OAuth dialog. A valid token is saved through
 * AccessTokenKeeper, then, depending on type, either ShareActivity opens or the account is marked
 * bound in the default shared preferences and a toast is shown. An invalid token, a dialog error
 * and a Weibo exception all show the same authentication-failure toast, while a cancel does
 * nothing.
 */
package com.dalretra.mdm.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.ToastUtil;
import com.dalretra.mdm.weibo.activity.ShareActivity;
import com.dalretra.mdm.weibo.utils.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * 新浪微博授权回调：type 5 授权后分享，10 绑定账号
 */
public class WeiboAuthListener implements com.weibo.sdk.android.WeiboAuthListener {

    private final Context context;

    private final int type;

    public WeiboAuthListener(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onComplete(Bundle values) {
        // isSessionValid below decides whether the returned token can be used; when it fails,
        // nothing is stored.
        Oauth2AccessToken accessToken = new Oauth2AccessToken(values.getString("access_token"),
                values.getString("expires_in"));
        if (!accessToken.isSessionValid()) {
            authFailed();
            return;
        }
        AccessTokenKeeper.keepAccessToken(context, accessToken);
        // Every type other than 5 takes the binding branch, not just 10.
        if (5 == type) {
            // 微博分享
            context.startActivity(new Intent(context, ShareActivity.class));
        } else {
            // 绑定微博功能
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isXinlangBinded", true).commit();
            ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("xinlang_account_binded"));
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(WeiboDialogError error) {
        authFailed();
    }

    @Override
    public void onWeiboException(WeiboException exception) {
        authFailed();
    }

    private void authFailed() {
        ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("authentication_failure"));
    }
}
