package com.dalretra.mdm.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSConfigJson {

	/**
	 * 读元数据文件
	 */
	public static String GET_MDMCongig_Json(Context context, String fileName, String cmd){
		// Reads the named assets file on every call; an absent key or invalid JSON yields an empty
		// string.
		String jsCongigJson = FileUtils.getFromAssets(fileName,context);
		String result="";
		try {
		    /*  Parse the JSON read from the assets file  */  
		    JSONObject globalcodejson = new JSONObject(jsCongigJson);  
			if(globalcodejson.has(cmd)){
				result = globalcodejson.getString(cmd);
			}
		} catch (JSONException e) {  
		   e.printStackTrace();
		} 
		return result;
	}
}
