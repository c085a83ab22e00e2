/*
 * Reads the named assets file, parses it as a JSON object and returns the string at key. A missing
 * key or unparsable text yields an empty string.
 */
package com.dalretra.mdm.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JSConfigJson {

	/**
	 * 读元数据文件
	 */
	public static String getConfigValue(Context context, String fileName, String key){
		String configJson = FileUtils.getFromAssets(fileName,context);
		String result="";
		try {
		    /*  Parse the JSON read from the assets file  */  
		    JSONObject json = new JSONObject(configJson);  
			if(json.has(key)){
				result = json.getString(key);
			}
		} catch (JSONException e) {  
		   e.printStackTrace();
		} 
		return result;
	}
}
