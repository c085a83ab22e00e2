// Stand-in for Umeng social's WeChat platform handler: keeps its app id and whether it shares to Moments.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMWXHandler {

    private final String appId;

    private boolean toCircle;

    public UMWXHandler(Activity activity, String appId, String appSecret) {
        this.appId = appId;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public boolean isToCircle() {
        return toCircle;
    }

    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}
