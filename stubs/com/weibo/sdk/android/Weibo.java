// Stand-in for the Sina Weibo SDK's Weibo entry point: keeps the app key and redirect URL, signs nobody in.
package com.weibo.sdk.android;

public class Weibo {

    private static Weibo instance;

    private String appKey;
    private String redirectUrl;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        return instance;
    }
}
