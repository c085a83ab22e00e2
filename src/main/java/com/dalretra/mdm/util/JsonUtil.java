package com.dalretra.mdm.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{

	/**
	 * Builds a JSON array with one {"name","size"} object per list element.
	 * @param list
	 * @return the JSON array as a string, or null on error
	 */
	public static String changeArrayDateToJson(ArrayList<String> list)
	{
		String jsonstr = null;
		try {
			JSONArray jArr = new JSONArray();
			JSONObject json = new JSONObject();
			// Only the list's size is used: two items give
			// [{"name":"stone0","size":"0"},{"name":"stone1","size":"1"}].
			int iLen = list.size();
			for(int i = 0; i < iLen; ++i)
			{
				json = new JSONObject();
				json.put("name", "stone"+i);
				json.put("size", ""+i);
				jArr.put(json);
			}
			System.out.println(jArr.toString());
			jsonstr = jArr.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonstr;
	}

}
