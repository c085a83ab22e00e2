// Stand-in for PanoramaGL's PLUtils (com.panoramagl.utils): decodes a raw resource image.
package com.panoramagl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class PLUtils {

    private PLUtils() {
    }

    public static Bitmap getBitmap(Context context, int rawResId) {
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
