/*
 * Posted by setDisplayMode for the expand-height mode; reads the activity's current video size
 * when it runs and refits the view.
 */
package com.dalretra.mdm.player;

class ExpandHeightRunnable implements Runnable {
      final PlayerActivity activity;
 
      ExpandHeightRunnable(PlayerActivity activity) {
            this.activity = activity;
      }
 
      public void run() {
            this.activity.fitVideoToHeight(this.activity.videoWidth, this.activity.videoHeight);
      }
}
