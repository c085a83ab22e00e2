package com.dalretra.mdm.svg.floatview;

import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tagId is the booth number, shown as the dialog title. The response is cached before parsing, so
 * an unparseable answer is cached as well, and the offline path then shows the no-company text.
 */
class CompanyInfoHandler extends AsyncHttpResponseHandler{
	final SvgUIGroupRelative outer;
	final String fileName,tagId;
	CompanyInfoHandler(SvgUIGroupRelative p,String name,String tag){
		outer = p;
		fileName = name;
		tagId = tag;
	}
	
	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		
		FileUtils file = new FileUtils();
		file.saveFileStr(content, SDCardUtil.getSDCardDir() + "/"
				+ ImageSDcardCache.BASE_FILE_DIRECTORY, fileName,
				true);		

		try {
			JSONObject object = new JSONObject(content).getJSONObject("result");
			// Stored on the view so the goto button can open this company's detail.
			outer.appid = object.getString("id");
			String companyName = object.getString("companyName");
			if (companyName != null && !companyName.equalsIgnoreCase("")) {
				outer.showDialog(tagId, companyName, true);
			} else {
				outer.showDialog(
						tagId,
						outer.getResources()
								.getString(
										ResourcesUtil
												.getStringResIndentifier("svg_no_company")),
						false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			outer.showDialog(
					tagId,
					outer.getResources()
							.getString(
									ResourcesUtil
											.getStringResIndentifier("svg_no_company")),
					false);
		}
		
		
	}
}
