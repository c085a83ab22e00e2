/*
 * Receives PayServer callbacks for a payment that IAPHandler starts. Only the init and billing
 * results produce messages; every other callback is empty. onInitFinish posts INIT_FINISH with the
 * reason text for its status code to the owning IAPHandler, which then places the order.
 * onBillingFinish packs the outcome into a seven-slot String array and sends it as the obj of
 * message 14 on the shared MessageHandler, right after an empty message 13.
 */
package com.dalretra.mdm.uppay;

import android.os.Message;
import android.util.Log;

import com.dalretra.mdm.util.MessageHandler;

import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnCartoonPayListener;
import mm.purchasesdk.Pay;

public class IAPListener implements OnCartoonPayListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;

	public IAPListener(IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int cpCode, HashMap payInfo, List urlList, String totalRecord) {
		Log.d(TAG, "billing finish, status code = " + cpCode);
		Log.d(TAG, "billing finish, totalRecord = " + totalRecord);
		// Slot 0 holds the status code. For codes 102 and 104, slots 1–5 hold LeftDay, OrderId,
		// Paycode, TradeID and OrderType. For any other code, slot 6 holds the Pay.getReason text.
		// Unfilled slots stay empty strings.
		String[] result = { "", "", "", "", "", "", "" };
		Message msg = iapHandler.obtainMessage(IAPHandler.BILL_FINISH);
		if (cpCode == 102 || cpCode == 104) {
			result[0] = String.valueOf(cpCode);
			if (null != payInfo) {
				String text = (String) payInfo.get("LeftDay");
				// Blank or whitespace-only values count as missing and leave the slot empty.
				if (null != text && text.trim().length() != 0) {
					result[1] = text;
				}
				text = (String) payInfo.get("OrderId");
				if (null != text && text.trim().length() != 0) {
					result[2] = text;
				}
				text = (String) payInfo.get("Paycode");
				if (null != text && text.trim().length() != 0) {
					result[3] = text;
				}
				text = (String) payInfo.get("TradeID");
				if (null != text && text.trim().length() != 0) {
					result[4] = text;
				}
				text = (String) payInfo.get("OrderType");
				if (null != text && text.trim().length() != 0) {
					result[5] = text;
				}
				for (int i = 0; i < urlList.size(); i++) {
					String url = (String) urlList.get(i);
					System.out.println(i + ":" + url);
				}
			}
		} else if (cpCode == 401) {
			result[0] = String.valueOf(cpCode);
			result[6] = Pay.getReason(cpCode);
		} else {
			result[0] = String.valueOf(cpCode);
			result[6] = Pay.getReason(cpCode);
		}
		System.out.println(result);
		MessageHandler.getInstance().sendEmptyMessage(13);
		msg = MessageHandler.getInstance().obtainMessage(14);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onGoodUrlQueryFinish(int code, List urlList, String totalRecord) {

	}

	@Override
	public void onInitFinish(int statusCode) {
		Log.d(TAG, "Init finish, status code = " + statusCode);
		String result = "";
		Message msg = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		// The message text is a fixed label followed by the reason for statusCode, so whatever
		// receives INIT_FINISH gets readable text rather than the code.
		result = "初始化结果：" + Pay.getReason(statusCode);
		msg.obj = result;
		msg.sendToTarget();
	}

	@Override
	public void onQueryFinish(int cpCode, HashMap payInfo, List urlList, String totalRecord) {

	}

	@Override
	public void onSubsHisQueryFinish(int code, List subscriptionInfoList) {

	}

	@Override
	public void onUnsubscribeFinish(int code) {

	}
}
