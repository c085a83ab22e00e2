/*
 * Builds the Tencent Weibo implicit-grant authorize URL, parses a callback string of the form
 * key=value&... into token, expiry and open id, and writes such values to the SDK's shared
 * preferences. One lazily created instance holds the values from the latest parse, which the three
 * getters return. buildToken writes the same key=value form that parse and isTokenValid read back,
 * so a built string can be checked or parsed again.
 */
package com.dalretra.mdm.weibo.activity;

import android.content.Context;
import android.net.Uri;

import com.dalretra.mdm.util.PropertiesUtil;
import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * 腾讯微博 OAuth2 授权信息：授权地址、解析回调、保存 token
 */
public class TecentAuthManager {

    private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";

    /**
     * The single instance, created on the first getInstance call.
     */
    private static TecentAuthManager instance;

    /**
     * These three fields are replaced together by each parse, with null for any key the input
     * lacks.
     */
    private String accessToken;

    private String expireIn;

    private String openID;

    private TecentAuthManager() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized TecentAuthManager getInstance() {
        if (instance == null) {
            instance = new TecentAuthManager();
        }
        return instance;
    }

    /**
     * 隐式授权：回调地址带 access_token
     */
    public String getAuthorizeUrl() {
        // response_type=token asks for the access token in the redirect itself rather than an
        // authorization code.
        return AUTHORIZE_URL + "?client_id=" + PropertiesUtil.getAppKey() + "&response_type=token&redirect_uri="
                + PropertiesUtil.getRedirectUrl();
    }

    /**
     * @param responseData access_token=..&expires_in=..&openid=..
     * @return 有 access_token 时为 true
     */
    public boolean parseAccessTokenAndOpenId(String responseData) {
        // Each call overwrites all three fields, so a response without openid leaves openID null
        // even if an earlier call had set it.
        String[] values = parse(responseData);
        accessToken = values[0];
        expireIn = values[1];
        openID = values[2];
        // Only the access token decides success; a missing expires_in or openid still returns
        // true.
        return accessToken != null && accessToken.length() > 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public String getOpenID() {
        return openID;
    }

    public void saveAccessTokenAndOpenId(Context context, String token, String expiresIn, String openId) {
        Util.saveSharePersistent(context, "ACCESS_TOKEN", token);
        Util.saveSharePersistent(context, "EXPIRES_IN", expiresIn);
        Util.saveSharePersistent(context, "OPEN_ID", openId);
    }

    /**
     * Takes uid, expiresIn, accessToken in that order and reorders them for
     * saveAccessTokenAndOpenId, so uid is stored under OPEN_ID.
     */
    public void saveAuthInfo(Context context, String uid, String expiresIn, String accessToken) {
        saveAccessTokenAndOpenId(context, accessToken, expiresIn, uid);
    }

    /**
     * Values are URI-encoded so one containing & or = survives parse, which decodes them; uid "a
     * b", expiresIn "3600", token "t" gives access_token=t&expires_in=3600&openid=a%20b.
     */
    public String buildToken(String uid, String expiresIn, String accessToken) {
        return "access_token=" + Uri.encode(accessToken) + "&expires_in=" + Uri.encode(expiresIn) + "&openid="
                + Uri.encode(uid);
    }

    /**
     * @return access_token 不为空且有效期为正
     */
    public boolean isTokenValid(String token) {
        String[] values = parse(token);
        // A missing or empty token, or a missing expires_in, fails at once; openid is not
        // required.
        if (values[0] == null || values[0].length() == 0 || values[1] == null) {
            return false;
        }
        try {
            // Only a positive whole number passes: "3600" is true, "0" and "-5" are false, and
            // "1.5" is false through NumberFormatException.
            return Long.parseLong(values[1]) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * @return {access_token, expires_in, openid}，缺少的为 null
     */
    private static String[] parse(String data) {
        // Index 0 holds access_token, 1 expires_in and 2 openid; null input returns all three as
        // null.
        String[] values = new String[3];
        if (data == null) {
            return values;
        }
        // Pairs without '=' are skipped, unknown keys are ignored and a repeated key keeps its
        // last value; the value is everything after the first '=', so "openid=a=b" yields "a=b".
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            // Only the value is decoded, so the key must match exactly; "access_token=x%26y"
            // yields "x&y".
            String value = Uri.decode(pair.substring(eq + 1));
            if ("access_token".equals(key)) {
                values[0] = value;
            } else if ("expires_in".equals(key)) {
                values[1] = value;
            } else if ("openid".equals(key)) {
                values[2] = value;
            }
        }
        return values;
    }
}
