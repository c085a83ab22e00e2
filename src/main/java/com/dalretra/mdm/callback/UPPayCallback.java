/*
 * Starts payments from the web page. pay hands an order string to the UnionPay assist plugin,
 * together with the service-provider id and provider read from properties. chinaMobilePay packs
 * its arguments into an MMPayVO and posts it to an IAPHandler. pay casts context to Activity, so
 * it needs an Activity context.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.model.MMPayVO;
import com.dalretra.mdm.uppay.IAPHandler;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.UPPayUtils;
import com.unionpay.UPPayAssist.UPPayAssist;

public class UPPayCallback extends BaseCallback {

    public static final String TAG = "UPPayCallback";

    public UPPayCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);
    }

    public void pay(String orderInfo) {
        String key = PropertiesUtil.readValue("module_uppay_key");
        // When module_uppay_key is not configured, pay does nothing at all.
        if (!TextUtils.isEmpty(key)) {
            // 通过银联工具类启动支付插件
            String spid = PropertiesUtil.readValue("sp_id");
            String sysProvider = PropertiesUtil.readValue("sys_provider");
            int ret = UPPayAssist.startPay((Activity) context, spid, sysProvider, orderInfo);
            // When startPay returns -1, a dialog offers to install the plugin; confirming calls
            // installUPPayPlugin, and cancelling does nothing.
            if (ret == -1) {
                UPPayUtils.showAlertDlg(context, null, "银联安全支付控件未被正确安装，检查并重新安装？", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof AlertDialog) {
                            UPPayAssist.installUPPayPlugin(context);
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof AlertDialog) {

                        }
                    }
                });
            }
        }
    }

    /**
     * 移动商店支付功能
     */
    public void chinaMobilePay(String orderInfo, String orderDesc, String totalPrce, String name, String productId, String pkgName,
            String ejay, String paycode, String imsi) {
        LogUtil.d(TAG, "启动移动支付");
        IAPHandler payHandler = new IAPHandler(context);
        MMPayVO payVo = new MMPayVO(orderInfo, orderDesc, totalPrce, name, productId, pkgName, ejay, paycode, imsi);
        // The payment value object travels as msg.obj of a message whose what is 10005, delivered
        // to the handler created here.
        Message msg = payHandler.obtainMessage(10005);
        msg.obj = payVo;
        msg.sendToTarget();
    }
}
