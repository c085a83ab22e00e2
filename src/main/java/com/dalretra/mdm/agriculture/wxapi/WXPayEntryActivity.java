/*
 * Receives WeChat's result for a payment and reports it to the web page. The activity takes the
 * shared API object from WechatPayCallback and hands each intent it receives to that object. The
 * outcome arrives in onResp, which builds a JSON summary from the static wechatPay fields, runs
 * the WxPay.cbStartWXPay script and then closes the activity.
 */
package com.dalretra.mdm.agriculture.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalretra.mdm.callback.WechatPayCallback;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.wechatPay.wechatPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WechatPayCallback.api must already be set when this activity starts; nothing here
		// creates it.
		wxApi = WechatPayCallback.api;
		wxApi.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent handed to the API.
		this.setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("partnerID", wechatPay.partnerId);
			jsonObj.put("productName", wechatPay.productName);
			jsonObj.put("productTradeNo", wechatPay.productTradeNo);
			jsonObj.put("traceId", wechatPay.traceId);
			jsonObj.put("prepayId", wechatPay.prepayId);
			jsonObj.put("notifyUrl", wechatPay.notifyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = jsonObj.toString();
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			String errorInfo = resp.errStr;
			if (resp.errCode == 0) {
				// The first argument is '1' only when errCode is 0; every other code sends '0'.
				String cbJs = Constants.JS_OBJECT_PREFIX + "WxPay.cbStartWXPay('1','" + jsonString + "','" + errorInfo + "')";
				WebViewUtil.executeJS(cbJs);
			} else {
				String cbJs = Constants.JS_OBJECT_PREFIX + "WxPay.cbStartWXPay('0','" + jsonString + "','" + errorInfo + "')";
				WebViewUtil.executeJS(cbJs);

			}
			Intent intent = new Intent();
			sendBroadcast(intent);
			finish();
		}
	}

}
