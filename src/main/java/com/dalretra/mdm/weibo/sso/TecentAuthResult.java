/*
 * Plain holder TecentSsoHelper fills from the SDK token; uid carries its openID.
 */
package com.dalretra.mdm.weibo.sso;

/**
 * 腾讯微博 SSO 授权结果
 */
public class TecentAuthResult {

    public String uid;

    public long expiresIn;

    public String accessToken;
}
