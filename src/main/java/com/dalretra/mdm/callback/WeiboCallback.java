/*
 * Exposes share and account-binding actions for two Weibo services, Xinlang and Tecent, to the web
 * page. Each binding is a boolean flag in the default shared preferences combined with a stored
 * token, and the status methods check both. The bind methods post a message through MessageHandler
 * when the account is not yet bound, and the unbind methods clear the flag. Status results go back
 * as JavaScript callbacks run in the current WebView.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.ToastUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.weibo.utils.AccessTokenKeeper;
import com.dalretra.mdm.weibo.utils.ShareUtil;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboCallback extends BaseCallback {

    /**
     * 微博分享类
     */
    private ShareUtil shareUtil;

    /**
     * 存储微博绑定属性
     */
    private SharedPreferences prefs;

    public WeiboCallback(Context context, WebView webView) {
        super(context, webView);
        shareUtil = new ShareUtil(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * 分享
     *
     * @param type 1：为分享到新浪微博 ；2 为分享到腾讯微博；3 为短信分享
     */
    public void weiboShare(int type, String content) {
        // Sharing is switched off entirely while the module_weibo_share_key property is empty, and
        // any type other than 1, 2 or 3 is ignored.
        if (TextUtils.isEmpty(PropertiesUtil.readValue("module_weibo_share_key"))) {
            return;
        }
        switch (type) {
            case 1:
                shareUtil.shareViaWeibo(content);
                break;
            case 2:
                shareUtil.shareViaTencent(content);
                break;
            case 3:
                smsShare(content);
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否绑定过新浪微博
     *
     * @return true 已绑定 false 未绑定
     */
    public boolean getXinlangStatus() {
        Oauth2AccessToken accessToken = AccessTokenKeeper.getSessionToken(context);
        // An account counts as bound only when the flag is set and the stored session token exists
        // and is still valid, so an expired token reads as unbound even with the flag set.
        if (prefs.getBoolean("isXinlangBinded", false) && null != accessToken && accessToken.isSessionValid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取新浪微博绑定状态
     */
    public void getXinlangBindStatus() {
        boolean status = getXinlangStatus();
        // The last argument is 1 for bound and 0 for not bound; getTecentBindStatus uses the same
        // encoding.
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Weibo.cbXinlangStatus(0, 2, " + (status ? 1 : 0) + ")", currentWebView);
    }

    /**
     * 绑定新浪微博
     */
    public void bindXinlang() {
        if (!getXinlangStatus()) {
            // Nothing happens when already bound; otherwise empty message 10 goes to the shared
            // MessageHandler, and bindTecent uses 11.
            MessageHandler.getInstance().sendEmptyMessage(10);
        }
    }

    /**
     * 解绑新浪微博
     */
    public void unbindXinlang() {
        if (getXinlangStatus()) {
            // Both the token and the flag are cleared, so either check in getXinlangStatus now
            // fails.
            AccessTokenKeeper.clearSession(context);
            prefs.edit().putBoolean("isXinlangBinded", false).commit();
            ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("xinlang_account_unbinded"));
        }
    }

    /**
     * 判断是否绑定过腾讯微博
     *
     * @return true 已绑定 false 未绑定
     */
    public boolean getTecentStatus() {
        String tecentToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
        // Unlike Xinlang, the token is only checked for null, not for validity.
        if (prefs.getBoolean("isTecentBinded", false) && null != tecentToken) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取腾讯微博绑定状态
     */
    public void getTecentBindStatus() {
        boolean status = getTecentStatus();
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Weibo.cbTecentStatus(0, 2, " + (status ? 1 : 0) + ")", currentWebView);
    }

    /**
     * 绑定腾讯微博
     */
    public void bindTecent() {
        if (!getTecentStatus()) {
            MessageHandler.getInstance().sendEmptyMessage(11);
        }
    }

    /**
     * 解绑腾讯微博
     */
    public void unbindTecent() {
        if (getTecentStatus()) {
            // Only the flag is cleared and the stored access token stays; the cleared flag alone
            // makes getTecentStatus return false.
            prefs.edit().putBoolean("isTecentBinded", false).commit();
            ToastUtil.promptShortTime(context, ResourcesUtil.getStringResIndentifier("tecent_account_unbinded"));
        }
    }

    private void smsShare(String content) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", content);
        // The text travels in the sms_body extra with the SMS/MMS directory type, so whichever
        // activity handles that intent opens with it prefilled.
        intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(intent);
    }
}
