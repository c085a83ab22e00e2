package com.dalretra.mdm.svg.floatview;

import android.os.Handler;
import android.os.Message;

import com.dalretra.mdm.svg.Download;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.ToastUtil;
import com.dalretra.shoppingwidget.greendroid.util.Md5Util;

/**
 * Handles loading results for SvgUIGroupRelative. what 0 or 1 with an obj stores that key's cached
 * file and then goes on as without one. Without an obj, it starts a Download for the first item
 * that lacks content, and builds the pages when none is left. Codes 2 to 4 only show a toast.
 */
class SvgLoadHandler extends Handler{

	final SvgUIGroupRelative outer;
	
	SvgLoadHandler(SvgUIGroupRelative p){
		outer = p;
	}
	
	@Override
	public void handleMessage(Message msg) {

		boolean endDown = true;
		String key = null;
		switch (msg.what) {
		case 0:
		case Download.MSG_SUCC:

			if (msg.obj != null) {

				key = (String) msg.obj;

				String result = FileUtils.getFromSDcard(SDCardUtil
						.getSDCardDir()
						+ "/"
						+ ImageSDcardCache.BASE_FILE_DIRECTORY
						+ Md5Util.md5(key));

				if (result != null) {
					// The file name is the MD5 of the key, matching the cache lookup in
					// LoadSvgTask.
					outer.svgList.get(outer.downIdx).svgData = result;
					// fetch the next missing SVG, or build the pages when none is left
					sendEmptyMessage(0);
					break;
				} else {
					ToastUtil.promptShortTime(outer.ctx, "svg加载错误!");
					// Leaves the switch without building the pages.
					break;
				}

			} else {

				if (outer.svgList.size() > 0) {

					// download the first svg that has no cached content yet
					for (int i = 0; i < outer.svgList.size(); i++) {

						if (outer.svgList.get(i).svgData == null) {
							outer.downIdx = i;

							Download down = new Download(outer.svgList.get(i)
									.url, outer.mhandler);
							down.execute();

							endDown = false;

							break;
						}

					}
				}

			}

			if (endDown) {

				outer.setupViewFlow();
			}
			break;
		case Download.MSG_FAIL:
			ToastUtil.promptShortTime(outer.ctx, "svg数据下载失败");
			break;

		case 3:
			ToastUtil.promptShortTime(outer.ctx, outer.ctx.getString(ResourcesUtil
					.getStringResIndentifier("sdcard_not_found")));
			break;
		case 4:
			ToastUtil.promptShortTime(outer.ctx, outer.ctx.getString(ResourcesUtil
					.getStringResIndentifier("sdcard_small_memery")));
			break;
		default:
			break;
		}
	}
	
}
