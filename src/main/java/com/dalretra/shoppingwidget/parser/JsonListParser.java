package com.dalretra.shoppingwidget.parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Parses each object of a JSON array with the item parser, in order.
 */
public class JsonListParser {

    private final HotspotItemParser itemParser;

    public JsonListParser(HotspotItemParser itemParser) {
        this.itemParser = itemParser;
    }

    public ArrayList parse(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(itemParser.parse(array.getJSONObject(i)));
        }
        return list;
    }
}
