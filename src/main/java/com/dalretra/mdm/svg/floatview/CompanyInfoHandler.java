/*
 * Handles the reply to the company lookup that SvgUIGroupRelative.doSearch sends when the network
 * is up. It writes the raw body to the SD-card cache under the fileName that doSearch derived,
 * which is the same name doSearch reads when offline, and then parses the "result" object. A
 * non-empty companyName opens the dialog with the goto button shown. An empty name or a parse
 * error shows the svg_no_company text with the button hidden.
 */
package com.dalretra.mdm.svg.floatview;

import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * boothNo is shown as the dialog title. The response is cached before parsing, so
 * an unparseable answer is cached as well, and the offline path then shows the no-company text.
 */
class CompanyInfoHandler extends AsyncHttpResponseHandler{
	final SvgUIGroupRelative outer;
	final String fileName,boothNo;
	CompanyInfoHandler(SvgUIGroupRelative p,String name,String booth){
		outer = p;
		fileName = name;
		boothNo = booth;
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
			// companyId is stored before the name check, so a later gotoBtn click in
			// SvgUIGroupRelative passes the id from this reply.
			outer.companyId = object.getString("id");
			String companyName = object.getString("companyName");
			if (companyName != null && !companyName.equalsIgnoreCase("")) {
				outer.showDialog(boothNo, companyName, true);
			} else {
				outer.showDialog(
						boothNo,
						outer.getResources()
								.getString(
										ResourcesUtil
												.getStringResIndentifier("svg_no_company")),
						false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			outer.showDialog(
					boothNo,
					outer.getResources()
							.getString(
									ResourcesUtil
											.getStringResIndentifier("svg_no_company")),
					false);
		}
		
		
	}
}
