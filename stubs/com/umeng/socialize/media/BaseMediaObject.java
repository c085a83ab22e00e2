// Stand-in for Umeng social's media base class: keeps the media's URL.
package com.umeng.socialize.media;

public abstract class BaseMediaObject implements UMediaObject {

    protected String url;

    public String toUrl() {
        return url;
    }
}
