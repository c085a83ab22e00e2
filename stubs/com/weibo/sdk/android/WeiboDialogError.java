// Stand-in for the Sina Weibo SDK's sign-in dialog error type.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

    public WeiboDialogError(String message) {
        super(message);
    }
}
