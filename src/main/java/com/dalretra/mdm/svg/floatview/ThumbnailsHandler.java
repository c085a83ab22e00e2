/*
 * Receives the thumbnail reply that fetchThumbnails requests when the network is up. The body is
 * saved under the MD5 file name passed in, the same name fetchThumbnails reads offline, and is
 * then handed to openImageBrowser. A failed request shows a long toast instead.
 */
package com.dalretra.mdm.svg.floatview;

import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.SDCardUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalretra.mdm.util.ToastUtil;

class ThumbnailsHandler extends AsyncHttpResponseHandler{
	
	final SvgUIGroupRelative outer;
	final String fileName;
	ThumbnailsHandler(SvgUIGroupRelative p,String name){
		outer = p;
		fileName = name;
	}
	
	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);

		FileUtils file = new FileUtils();
		file.saveFileStr(content, SDCardUtil.getSDCardDir() + "/"
				+ ImageSDcardCache.BASE_FILE_DIRECTORY, fileName,
				true);
				
		outer.openImageBrowser(content);
		
	}
	
	@Override
	public void onFailure(Throwable e, String errorResponse) {
		super.onFailure(e, errorResponse);
		
		ToastUtil.promptLongTime(outer.ctx, "展馆分布图获取失败");
	}
	
}
