// Stand-in for the old Baidu map SDK's MapView (com.baidu.mapapi). It draws no map tiles: it
// keeps its centre, zoom, overlays and child views, and lays each child out where its
// LayoutParams point falls, in a plain equirectangular projection around the centre.
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    static final int MIN_ZOOM = 3;
    static final int MAX_ZOOM = 18;

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 12;
    private boolean builtInZoomControls;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Only records the flag and no zoom buttons appear, unlike the SDK's MapView, which shows its
     * built-in zoom controls when this is on.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 256 pixels span the world at zoom 0, doubling with each level.
        double pxPerE6 = 256 * Math.pow(2, zoom) / 360e6;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (r - l) / 2;
            int y = (b - t) / 2;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams p = (LayoutParams) child.getLayoutParams();
                if (p.point != null) {
                    x += (int) ((p.point.getLongitudeE6() - center.getLongitudeE6()) * pxPerE6);
                    y -= (int) ((p.point.getLatitudeE6() - center.getLatitudeE6()) * pxPerE6);
                }
                x += p.x;
                y += p.y;
                x -= (p.alignment & LayoutParams.CENTER_HORIZONTAL) != 0 ? w / 2 : 0;
                y -= (p.alignment & LayoutParams.BOTTOM) != 0 ? h : 0;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int CENTER_HORIZONTAL = 1;
        public static final int BOTTOM = 80;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
