// Stand-in for PanoramaGL's PLImage (com.panoramagl): an image for a face or a hotspot, kept as
// the encoded bytes or the bitmap it was made from.
package com.panoramagl;

import android.graphics.Bitmap;

public class PLImage {

    private final byte[] buffer;
    private final Bitmap bitmap;

    private PLImage(byte[] buffer, Bitmap bitmap) {
        this.buffer = buffer;
        this.bitmap = bitmap;
    }

    public static PLImage imageWithBuffer(byte[] buffer) {
        return new PLImage(buffer, null);
    }

    public static PLImage imageWithBitmap(Bitmap bitmap, boolean copy) {
        return new PLImage(null, copy && bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : bitmap);
    }

    public static PLImage imageWithBitmap(Bitmap bitmap) {
        return imageWithBitmap(bitmap, true);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
