// Stand-in for Umeng social's video: its URL and thumbnail URL.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {

    private String thumb;

    public UMVideo(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }
}
