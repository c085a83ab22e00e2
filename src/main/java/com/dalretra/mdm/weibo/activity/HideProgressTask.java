/*
 * Runnable that makes the activity's progress bar invisible; INVISIBLE keeps the bar's layout
 * space reserved.
 */
package com.dalretra.mdm.weibo.activity;

import android.view.View;

/**
 * 隐藏进度
 */
class HideProgressTask implements Runnable {

    final OAuthV2WebViewActivity activity;

    HideProgressTask(OAuthV2WebViewActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.progressBar.setVisibility(View.INVISIBLE);
    }
}
