package com.dalretra.shoppingwidget.parser;

import com.dalretra.shoppingwidget.model.Hotspot;

import org.json.JSONObject;

/**
 * Reads one hotspot of a panorama's "hotspots" array: keys id, imageUrl, pitch and yaw (numbers
 * or numeric strings; an absent or unreadable angle is 0).
 */
public class HotspotItemParser {

    public Hotspot parse(JSONObject item) {
        return new Hotspot(item.optString("id", null), item.optString("imageUrl", null),
                item.optDouble("pitch", 0), item.optDouble("yaw", 0));
    }
}
