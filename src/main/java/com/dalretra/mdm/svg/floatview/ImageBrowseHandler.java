package com.dalretra.mdm.svg.floatview;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.ToastUtil;
import com.dalretra.shoppingwidget.greendroid.util.Md5Util;

class ImageBrowseHandler extends Handler{
	final SvgUIGroupRelative outer;
	
	ImageBrowseHandler(SvgUIGroupRelative p){
		outer = p;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			if (msg.obj != null) {

				String fileName = (String) msg.obj;

				String result = SDCardUtil.getSDCardDir() + "/"
						+ ImageSDcardCache.BASE_FILE_DIRECTORY
						+ Md5Util.md5(fileName);

				String bigImgUri = "file://" + result;

				String[] sets = new String[] { bigImgUri };

				Intent intent = new Intent(outer.ctx, ImageBrowseActivity.class);
				intent.putExtra("typeId", "netImg");
				intent.putExtra("activeIndex", "0");
				intent.putExtra("showFlag", 1);

				intent.putExtra("imageUrlSet", sets);

				((Activity) outer.ctx).startActivity(intent);

			}
			break;
		case 2:
			ToastUtil.promptLongTime(outer.ctx, "展馆分布图获取失败");
			break;
		default:
			break;
		}
		

	}
}
