// Stand-in for PanoramaGL's PLCamera (com.panoramagl): the view direction (pitch, yaw in
// degrees) and the field of view, kept within its range.
package com.panoramagl;

public class PLCamera {

    public static final float DEFAULT_FOV = 90f;
    public static final float MIN_FOV = 30f;
    public static final float MAX_FOV = 120f;

    private float pitch;
    private float yaw;
    private float fov = DEFAULT_FOV;

    public void lookAt(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public void setFovMultiply(float factor) {
        fov = Math.max(MIN_FOV, Math.min(MAX_FOV, fov * factor));
    }

    public void reset() {
        pitch = 0;
        yaw = 0;
        fov = DEFAULT_FOV;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getFov() {
        return fov;
    }
}
