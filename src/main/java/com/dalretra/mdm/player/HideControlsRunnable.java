/*
 * Delayed task queued by scheduleHideControls; it hides the control panel, navigation bar and rate
 * menu, and sets panelGone so the fade loop can end.
 */
package com.dalretra.mdm.player;

import android.view.View;

class HideControlsRunnable implements Runnable {
      final PlayerActivity activity;
 
      HideControlsRunnable(PlayerActivity activity) {
            this.activity = activity;
      }
 
      public void run() {
            this.activity.controlPanel.setVisibility(View.GONE);
            this.activity.navigationBar.setVisibility(View.GONE);
            this.activity.hideRateMenu();
            this.activity.panelGone = true;
      }
}
