/*
 * Outcomes of a Tencent Weibo SSO attempt that TecentSsoHelper forwards: three kinds of failure or
 * a passed result.
 */
package com.dalretra.mdm.weibo.sso;

/**
 * 腾讯微博 SSO 授权回调
 */
public interface TecentAuthListener {

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String err);

    void onAuthPassed(String name, TecentAuthResult result);
}
