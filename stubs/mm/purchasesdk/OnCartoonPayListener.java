// Stand-in for the China Mobile billing SDK's listener interface.
package mm.purchasesdk;

import java.util.HashMap;
import java.util.List;

/**
 * Callbacks that report the results of billing init, queries, purchases, subscription history and
 * unsubscribing, each with an int code.
 */
public interface OnCartoonPayListener {

    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onBillingFinish(int code, HashMap payInfo, List urlList, String totalRecord);

    void onGoodUrlQueryFinish(int code, List urlList, String totalRecord);

    void onInitFinish(int code);

    void onQueryFinish(int code, HashMap payInfo, List urlList, String totalRecord);

    void onSubsHisQueryFinish(int code, List subscriptionInfoList);

    void onUnsubscribeFinish(int code);
}
