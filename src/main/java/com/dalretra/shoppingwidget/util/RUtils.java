package com.dalretra.shoppingwidget.util;

import android.graphics.Bitmap;

import com.dalretra.mdm.util.ResourcesUtil;

import java.util.HashMap;

/**
 * Resource lookups by name, and freeing of cached bitmaps.
 */
public final class RUtils {

    private RUtils() {
    }

    /** The id of resource type/name in the app's package, 0 when there is none. */
    public static int getResourceId(String type, String name) {
        return ResourcesUtil.getResIndentifier(type, name);
    }

    /** Recycles the Bitmap values of the map; other values are left alone. */
    public static void recycle(HashMap map) {
        for (Object value : map.values()) {
            if (value instanceof Bitmap && !((Bitmap) value).isRecycled()) {
                ((Bitmap) value).recycle();
            }
        }
    }
}
