/*
 * Runnable that makes the activity's progress bar visible; it is passed to runOnUiThread on each
 * page start.
 */
package com.dalretra.mdm.weibo.activity;

import android.view.View;

/**
 * 显示进度
 */
class ShowProgressTask implements Runnable {

    final OAuthV2WebViewActivity activity;

    ShowProgressTask(OAuthV2WebViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }
}
