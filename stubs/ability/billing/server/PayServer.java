// Stand-in for the China Mobile billing server. There is no billing service here: init answers
// CODE_NO_BILLING_SERVICE and every order answers CODE_NOT_PAID (unpaid), both on the main looper.
package ability.billing.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mm.purchasesdk.OnCartoonPayListener;

public class PayServer {

    public static final int CODE_NO_BILLING_SERVICE = 900;
    public static final int CODE_NOT_PAID = 901;

    private static PayServer instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized PayServer getInstance() {
        if (instance == null) {
            instance = new PayServer();
        }
        return instance;
    }

    public int init(Context context, String appId, String appKey, int timeout, final OnCartoonPayListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinish(CODE_NO_BILLING_SERVICE);
            }
        });
        return CODE_NO_BILLING_SERVICE;
    }

    public void order(String channelID, String contentCode, String contentType, String seriesType, String definition,
            String productId, String way, String pageNum, String pageSize, final OnCartoonPayListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingFinish(CODE_NOT_PAID, null, null, null);
            }
        });
    }
}
