// Stand-in for the old WeChat SDK's answer class; the stand-in builds one only from an answer an Intent carries.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public String errStr;

    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    /** Kind of request answered; 5 is a payment. */
    public int getType() {
        return type;
    }
}
