/*
 * Turns map requests from the web page into launches of BaiduMapActivity. Every public method
 * except clearMarks builds a fresh MapModelVO holding only the fields for its request, such as a
 * center, a zoom level, marks, a route plan or a bus line. It puts that model under the extra key
 * mapModel and starts the activity, so each call sends one self-contained model rather than
 * changing a shared one. JSON inputs are parsed here, and a JSONException ends the call with a log
 * or stack trace and no launch.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dalretra.mdm.map.BaiduMapActivity;
import com.dalretra.mdm.model.BusLineVO;
import com.dalretra.mdm.model.MapModelVO;
import com.dalretra.mdm.model.MarkInfoVO;
import com.dalretra.mdm.model.RoutePlanVO;
import com.dalretra.mdm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduMapCallback extends BaseCallback {

    private static final String TAG = BaiduMapCallback.class.getSimpleName();

    public BaiduMapCallback(Context context, WebView webView) {
        super(context, webView);
    }

    public void open(final String img, final int panning, 
    		final int overlooking, final int map, 
    		final int fastening, final float longitude, final float latitude) {
    	// Of the parameters, only the coordinates are copied into the model.
    	LogUtil.d("baidu_map", img+" la:"+latitude+" lo:"+longitude);
    	Intent intent = new Intent(context, BaiduMapActivity.class);
		MapModelVO mapModel = new MapModelVO();
		mapModel.longitude = longitude;
		mapModel.latitude = latitude;
		intent.putExtra("mapModel", mapModel);
		context.startActivity(intent);
    }
    
    /**
     * 调整地图显示的级别。
     * @param scale
     */
    public void setZoomLevel(int scale) {
    	Intent intent = new Intent(context, BaiduMapActivity.class);
    	MapModelVO mapModel = new MapModelVO();
    	mapModel.zoomLevel = scale;
    	intent.putExtra("mapModel", mapModel);
    	context.startActivity(intent);
    }
    
    /**
     * 设置图片中心点位置
     * @param longitude 经度
     * @param latitude 纬度
     */
    public void setCenter(float longitude, float latitude) {
    	Intent intent = new Intent(context, BaiduMapActivity.class);
    	MapModelVO mapModel = new MapModelVO();
    	mapModel.longitude = longitude;
    	mapModel.latitude = latitude;
    	intent.putExtra("mapModel", mapModel);
    	context.startActivity(intent);
    }
    
    /**
     * 添加图钉
     * @param params 包含缩放级别、中心点及图钉列表的JSON字符串
     */
    public void addMark(String params) {
    	try {
    		LogUtil.d("baidu_map", params);
			JSONObject obj = new JSONObject(params);
			JSONArray markInfos = obj.getJSONArray("markInfo");
			MapModelVO mapModel = new MapModelVO();
			// optInt gives 0 when zoom is missing or not a number, and 0 falls back to level 5.
			// Example: zoom 12 gives 12, and a missing zoom gives 5.
			mapModel.zoomLevel = obj.optInt("zoom") != 0 ? obj.getInt("zoom") : 5; 
			mapModel.latitude = (float) obj.optDouble("centerLatitude", 0);
			// A missing center key leaves that coordinate at 0.
			mapModel.longitude = (float) obj.optDouble("centerLongtitude", 0);
			List<MarkInfoVO> marks = new ArrayList<MarkInfoVO>();
			int size = markInfos.length();

			for(int i = 0; i < size; i++) {
				JSONObject markInfo = markInfos.getJSONObject(i);
				String markID = markInfo.getString("id");
				// Numeric mark fields are read with getString and then parsed, so they may arrive
				// as JSON strings or as numbers.
				float longitude = Float.parseFloat(markInfo.getString("longitude"));
				float latitude = Float.parseFloat(markInfo.getString("latitude"));
				// When either center coordinate is 0, the first mark becomes the center. Example:
				// a center of 0,0 with a first mark at 116.4, 39.9 centers the map on that mark.
				if (i == 0 && (mapModel.latitude == 0 || mapModel.longitude == 0)) {
					mapModel.latitude = latitude;
					mapModel.longitude = longitude;
				}
				String imageUrl = markInfo.getString("imageUrl");
				int imageWidth = Integer.parseInt(markInfo.getString("imageWidth"));
				int imageHeight = Integer.parseInt(markInfo.getString("imageHeight"));
				String title = markInfo.getString("title");
				String message = markInfo.getString("message");
				marks.add(new MarkInfoVO(markID, longitude, latitude, imageUrl, imageWidth
						, imageHeight, title, message));
			}
			// An empty markInfo array gives an empty list and keeps the requested center.
			mapModel.markInfos = marks;
			Intent intent = new Intent(context, BaiduMapActivity.class);
			intent.putExtra("mapModel", mapModel);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * 删除图钉
     * @param params
     */
    public void clearMarks(String params) {
    	
    }
    
    /**
     * 显示路径规划结果。
     * @param params 包含类型、路线策略、城市及起终点经纬度的JSON字符串
     */
    public void showRoutePlan(String params) {
    	try {
			JSONObject obj = new JSONObject(params);
			// type and routePolicy arrive as strings and are parsed to int; their meaning is left
			// to RoutePlanVO and the activity.
			int type = Integer.parseInt(obj.getString("type"));
			int routePolicy = Integer.parseInt(obj.getString("routePolicy"));
			String city = obj.getString("city");
			float startLatitude = Float.parseFloat(obj.getString("startLatitude"));
			float startLongitude = Float.parseFloat(obj.getString("startLongitude"));
			float endLatitude = Float.parseFloat(obj.getString("endLatitude"));
			float endLongitude = Float.parseFloat(obj.getString("endLongitude"));
			RoutePlanVO routePlan = new RoutePlanVO(type, routePolicy, city, 
					startLatitude, startLongitude, endLatitude, endLongitude);
    		Intent intent = new Intent(context, BaiduMapActivity.class);
    		MapModelVO mapModel = new MapModelVO();
    		mapModel.routePlan = routePlan;
    		intent.putExtra("mapModel", mapModel);
    		context.startActivity(intent);
		} catch (JSONException e) {
			LogUtil.e(TAG, "showRoutePlan parse json occurs errors, " + e);
		}
    }
    
    public void busLineSearch(String city, String busLineName){
    	Intent intent = new Intent(context, BaiduMapActivity.class);
		MapModelVO mapModel = new MapModelVO();
		BusLineVO busLine = new BusLineVO(city, busLineName);
		// The bus line goes in the poiSearch field of the model.
		mapModel.poiSearch = busLine;
		intent.putExtra("mapModel", mapModel);
		context.startActivity(intent);
    }

}
