/*
 * Runnable wrapper that calls dismiss on the ToastDialog it holds, whenever it is run.
 */
package com.dalretra.mdm.view;

class DismissTask implements Runnable {
    final ToastDialog toastDialog;

    DismissTask(ToastDialog toastDialog) {
        this.toastDialog = toastDialog;
    }

    public void run() {
        this.toastDialog.dismiss();
    }
}
