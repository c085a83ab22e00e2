// Stand-in for Umeng social's WeChat share content: an image, a video or a text, with the share text.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMediaObject;

public class WeiXinShareContent implements UMediaObject {

    private UMediaObject media;

    private String shareContent;

    public WeiXinShareContent(UMImage image) {
        media = image;
    }

    public WeiXinShareContent(UMVideo video) {
        media = video;
    }

    public WeiXinShareContent(String text) {
        shareContent = text;
    }

    public void setShareContent(String text) {
        shareContent = text;
    }

    public UMediaObject getMedia() {
        return media;
    }

    public String getShareContent() {
        return shareContent;
    }
}
