/*
 * Posted by setDisplayMode for the original-size mode; reads the activity's current video size
 * when it runs and recentres the view.
 */
package com.dalretra.mdm.player;

class OriginalSizeRunnable implements Runnable {
      final PlayerActivity activity;
 
      OriginalSizeRunnable(PlayerActivity activity) {
            this.activity = activity;
      }
 
      public void run() {
            this.activity.fitVideoToScreen(this.activity.videoWidth, this.activity.videoHeight);
      }
}
