/*
 * Attached to the video screen: a touch while the control panel is gone shows the panel and
 * navigation bar and schedules their hide after 4 s, except during the ad, when the touch is
 * consumed without showing anything. Touches while the panel is visible are passed on.
 */
package com.dalretra.mdm.player;

import android.view.MotionEvent;
import android.view.View;

class TouchRevealListener implements View.OnTouchListener {
      final PlayerActivity activity;
 
      TouchRevealListener(PlayerActivity activity) {
            this.activity = activity;
      }
 
      public boolean onTouch(View view, MotionEvent motionEvent) {
            if (this.activity.controlPanel.getVisibility() == View.GONE) {
                  if (this.activity.playUrl != this.activity.adUrl) {
                        this.activity.controlPanel.setVisibility(View.VISIBLE);
                        this.activity.navigationBar.setVisibility(View.VISIBLE);
                        this.activity.scheduleHideControls(4000L);
                  }     
                  return true;
            }     
 
            return false;
      }     
}
