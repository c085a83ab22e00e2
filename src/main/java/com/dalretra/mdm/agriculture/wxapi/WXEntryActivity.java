/*
 * Empty WeChat callback activity; all its behavior comes from WXCallbackActivity.
 */
package com.dalretra.mdm.agriculture.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
