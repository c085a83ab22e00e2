/*
 * Lists the platforms the share panel shows, in display order.
 */
package com.dalretra.mdm.umeng;

import com.dalretra.mdm.util.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板显示的平台
 */
public class SocializeConfigDemo {

	public static SHARE_MEDIA[] getSupportPlatforms() {
		List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
		platforms.add(SHARE_MEDIA.WEIXIN);
		platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		platforms.add(SHARE_MEDIA.QQ);
		platforms.add(SHARE_MEDIA.QZONE);
		// The Sina and Tencent Weibo entries appear only when their constant flags are on.
		if (Constants.umeng_weibo_sina) {
			platforms.add(SHARE_MEDIA.SINA);
		}
		if (Constants.umeng_weibo_tencent) {
			platforms.add(SHARE_MEDIA.TENCENT);
		}
		platforms.add(SHARE_MEDIA.SMS);
		platforms.add(SHARE_MEDIA.EMAIL);
		// The list order is kept, so the panel shows between six and eight platforms, with SMS and
		// email last.
		return platforms.toArray(new SHARE_MEDIA[platforms.size()]);
	}
}
