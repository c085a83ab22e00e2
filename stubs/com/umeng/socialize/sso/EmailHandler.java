// Stand-in for Umeng social's e-mail platform handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SocializeConfig;

public class EmailHandler {

    public void addToSocialSDK() {
        SocializeConfig.addHandler(this);
    }
}
