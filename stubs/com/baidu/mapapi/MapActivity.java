// Stand-in for the old Baidu map SDK's MapActivity (com.baidu.mapapi): the Activity base of a
// map screen.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    private BMapManager manager;

    public boolean initMapActivity(BMapManager manager) {
        this.manager = manager;
        return manager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
