// Stand-in for PanoramaGL's PLViewEventListener (com.panoramagl): hooks a PLView calls; the screen
// point is in pixels, the scene point is (yaw, pitch) in degrees.
package com.panoramagl;

import android.graphics.PointF;

import com.panoramagl.hotspots.PLHotspot;

public abstract class PLViewEventListener {

    public void onDidClickHotspot(PLView view, PLHotspot hotspot, PointF screenPoint, PointF scenePoint) {
    }
}
