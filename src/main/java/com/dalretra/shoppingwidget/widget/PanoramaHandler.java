package com.dalretra.shoppingwidget.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Puts a loaded set of images on the viewer's cube on the main thread: what 1 full size,
 * 2 thumbnails, 4 the default cube.
 */
public class PanoramaHandler extends Handler {

    private final PanoramaActivity activity;

    public PanoramaHandler(PanoramaActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.loadPanorama(msg.what);
    }
}
