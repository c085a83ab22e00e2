// Stand-in for Umeng social's SMS platform handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public class SmsHandler {

    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}
