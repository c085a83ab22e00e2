// Stand-in for the China Mobile billing SDK's result texts: a text for each code the billing stand-in answers.
package mm.purchasesdk;

import ability.billing.server.PayServer;

public class Pay {

    public static String getReason(int code) {
        switch (code) {
            case PayServer.CODE_NO_BILLING_SERVICE:
                return "计费服务不可用";
            case PayServer.CODE_NOT_PAID:
                return "未支付";
            default:
                return "未知结果：" + code;
        }
    }
}
