// Stand-in for PanoramaGL's PLView (com.panoramagl): the Activity base of a panorama viewer. It
// has no GL renderer: getCurrentGL() stays null. Once the activity first resumes, a plain view
// stands in for the GL surface as content and onGLContextCreated is called once. A tap on that
// view, unless blocked, is turned into a direction (the camera's field of view across the
// width) and reported to the listener when it falls on a hotspot.
package com.panoramagl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.panoramagl.hotspots.PLHotspot;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {

    private PLIPanorama panorama;
    private PLViewEventListener listener;
    private boolean blocked;
    private View glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView == null) {
            glView = new View(this);
            glView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        touched(e.getX(), e.getY(), v.getWidth(), v.getHeight());
                    }
                    return true;
                }
            });
            setContentView(glView);
            onGLContextCreated(getCurrentGL());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onGLContextCreated(GL10 gl) {
    }

    public GL10 getCurrentGL() {
        return null;
    }

    public PLIPanorama getPanorama() {
        return panorama;
    }

    public void setPanorama(PLIPanorama panorama) {
        this.panorama = panorama;
    }

    public void reset() {
        if (panorama != null) {
            panorama.getCamera().reset();
        }
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setListener(PLViewEventListener listener) {
        this.listener = listener;
    }

    private void touched(float x, float y, int width, int height) {
        if (blocked || listener == null || !(panorama instanceof PLCubicPanorama) || width == 0) {
            return;
        }
        PLCamera camera = panorama.getCamera();
        float yaw = camera.getYaw() + (x / width - 0.5f) * camera.getFov();
        float pitch = camera.getPitch() - (y / height - 0.5f) * camera.getFov() * height / width;
        for (PLHotspot hotspot : new ArrayList<PLHotspot>(((PLCubicPanorama) panorama).getHotspots())) {
            if (hotspot.contains(pitch, yaw)) {
                listener.onDidClickHotspot(this, hotspot, new PointF(x, y), new PointF(yaw, pitch));
                return;
            }
        }
    }
}
