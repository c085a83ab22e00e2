// Stand-in for PanoramaGL's PLCubicPanorama (com.panoramagl): keeps the image of each cube face
// and the hotspots; it renders nothing, so the GL context may be null.
package com.panoramagl;

import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps face images and hotspots in synchronized collections only; setImage makes no texture,
 * unlike PanoramaGL, and getHotspots returns the live list.
 */
public class PLCubicPanorama implements PLIPanorama {

    private final PLCamera camera = new PLCamera();
    private final Map<PLCubeFaceOrientation, PLImage> faces =
            Collections.synchronizedMap(new EnumMap<PLCubeFaceOrientation, PLImage>(PLCubeFaceOrientation.class));
    private final List<PLHotspot> hotspots = Collections.synchronizedList(new ArrayList<PLHotspot>());

    public void setImage(GL10 gl, PLImage image, PLCubeFaceOrientation face) {
        faces.put(face, image);
    }

    public PLImage getImage(PLCubeFaceOrientation face) {
        return faces.get(face);
    }

    @Override
    public PLCamera getCamera() {
        return camera;
    }

    @Override
    public void addHotspot(PLHotspot hotspot) {
        hotspots.add(hotspot);
    }

    public List<PLHotspot> getHotspots() {
        return hotspots;
    }

    @Override
    public void clearPanorama(GL10 gl) {
        faces.clear();
        hotspots.clear();
    }
}
