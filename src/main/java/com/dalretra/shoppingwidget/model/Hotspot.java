package com.dalretra.shoppingwidget.model;

/**
 * A panorama hotspot: its numeric id, its image URL and where it sits (pitch, yaw in degrees).
 */
public class Hotspot {

    private final String id;
    private final String imageUrl;
    private final double pitch;
    private final double yaw;

    public Hotspot(String id, String imageUrl, double pitch, double yaw) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYaw() {
        return yaw;
    }
}
