// Stand-in for the old Baidu map SDK's ItemizedOverlay (com.baidu.mapapi): keeps the items that
// populate() collects; a tap on an item's point calls onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Places the drawable's bottom centre on the item's point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getBounds().width() > 0 ? d.getBounds().width() : d.getIntrinsicWidth();
        int h = d.getBounds().height() > 0 ? d.getBounds().height() : d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    public final Item getItem(int index) {
        return items.get(index);
    }

    public Drawable getDefaultMarker() {
        return defaultMarker;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPoint().equals(point)) {
                return onTap(i);
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
