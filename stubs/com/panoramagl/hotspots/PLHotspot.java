// Stand-in for PanoramaGL's PLHotspot (com.panoramagl.hotspots): an image, or the frames of an
// animated one, at a pitch (atv) and yaw (ath) in degrees; width and height are fractions of a
// half turn.
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

public class PLHotspot {

    private final long identifier;
    private final PLImage[] frames;
    private final float atv;
    private final float ath;
    private final float width;
    private final float height;

    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
        this(identifier, new PLImage[] {image}, atv, ath, width, height);
    }

    public PLHotspot(long identifier, PLImage[] frames, float atv, float ath, float width, float height) {
        this.identifier = identifier;
        this.frames = frames;
        this.atv = atv;
        this.ath = ath;
        this.width = width;
        this.height = height;
    }

    public long getIdentifier() {
        return identifier;
    }

    public PLImage[] getFrames() {
        return frames;
    }

    public float getAtv() {
        return atv;
    }

    public float getAth() {
        return ath;
    }

    /** Whether the direction (pitch, yaw) in degrees falls on this hotspot. */
    public boolean contains(float pitch, float yaw) {
        float dYaw = Math.abs(((yaw - ath) % 360 + 540) % 360 - 180);
        return Math.abs(pitch - atv) <= height * 90 && dYaw <= width * 90;
    }
}
