// Stand-in for Umeng social's share configuration: keeps the platforms shown on the share panel and the
// platform handlers added to the SDK.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    private static final List<Object> HANDLERS = new ArrayList<Object>();

    private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    /** Called by each handler's addToSocialSDK. */
    public static synchronized void addHandler(Object handler) {
        HANDLERS.add(handler);
    }

    public static synchronized List<Object> getHandlers() {
        return new ArrayList<Object>(HANDLERS);
    }
}
