// Stand-in for PanoramaGL's PLIPanorama (com.panoramagl): a panorama with a camera and hotspots.
package com.panoramagl;

import com.panoramagl.hotspots.PLHotspot;

import javax.microedition.khronos.opengles.GL10;

public interface PLIPanorama {

    PLCamera getCamera();

    void addHotspot(PLHotspot hotspot);

    void clearPanorama(GL10 gl);
}
