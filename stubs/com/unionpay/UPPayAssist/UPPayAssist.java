// Stand-in for the UnionPay payment plug-in helper. No plug-in is installed here: startPay answers -1 (not
// installed) and installUPPayPlugin installs nothing.
package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Context;

public class UPPayAssist {

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo) {
        return -1;
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
