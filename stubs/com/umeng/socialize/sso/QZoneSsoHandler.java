// Stand-in for Umeng social's QZone platform handler: keeps its target URL; signs nobody in.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class QZoneSsoHandler {

    private String targetUrl;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}
