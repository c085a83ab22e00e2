// Stand-in for Umeng social's share service. It keeps the content, image and media it is given and records that
// the share panel was opened; it shares nothing and signs nobody in.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();

    private String shareContent;

    private UMImage shareImage;

    private UMediaObject shareMedia;

    private int panelOpened;

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void openShare(Activity activity, boolean forceSso) {
        panelOpened++;
    }

    public String getShareContent() {
        return shareContent;
    }

    public UMImage getShareImage() {
        return shareImage;
    }

    public UMediaObject getShareMedia() {
        return shareMedia;
    }

    /** How many times the share panel was opened. */
    public int getPanelOpened() {
        return panelOpened;
    }
}
