/*
 * PanoramaGL event listener that overrides only the hotspot click, passing each clicked hotspot's
 * identifier to the activity it was built with.
 */
package com.dalretra.shoppingwidget.widget;

import android.graphics.PointF;

import com.panoramagl.PLView;
import com.panoramagl.PLViewEventListener;
import com.panoramagl.hotspots.PLHotspot;

/**
 * Hands a click on a panorama hotspot to the viewer.
 */
public class ViewListener extends PLViewEventListener {

    private final PanoramaActivity activity;

    public ViewListener(PanoramaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDidClickHotspot(PLView view, PLHotspot hotspot, PointF screenPoint, PointF scenePoint) {
        // Only the identifier goes on; the screen and scene points are dropped.
        activity.onSpotClick(hotspot.getIdentifier());
    }
}
