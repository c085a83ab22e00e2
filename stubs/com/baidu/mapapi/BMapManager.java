// Stand-in for the old Baidu map SDK's BMapManager (com.baidu.mapapi). No key server can be
// reached here, so init never validates a key: it answers false, and the map and search
// stand-ins run without it, as the project's code ignores the answer.
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

    private boolean started;

    public BMapManager(Application application) {
    }

    public boolean init(String key, MKGeneralListener listener) {
        return false;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public void destroy() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
