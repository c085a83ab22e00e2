/*
 * Posted by setDisplayMode for the expand-width mode; reads the activity's current video size when
 * it runs and refits the view.
 */
package com.dalretra.mdm.player;

class ExpandWidthRunnable implements Runnable {
      final PlayerActivity activity;
 
      ExpandWidthRunnable(PlayerActivity activity) {
            this.activity = activity;
      }
 
      public void run() {
            this.activity.fitVideoToWidth(this.activity.videoWidth, this.activity.videoHeight);
      }
}
