/*
 * Bridges WeChat payment setup from the web layer. openWxPlay creates the payment helper, and
 * setWxAppInfo builds the shared WeChat API, registers it and hands it to that helper. The partner
 * and product setters fill in order data, and startWxPay runs the payment on the UI thread. The
 * helper field is only assigned in openWxPlay, so openWxPlay must be called before any other
 * method.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.wechatPay.wechatPay;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPayCallback extends BaseCallback {

	public WechatPayCallback(Context context, WebView webView) {
		super(context, webView);
		ctx=context;
	}
	/**
	 * These are static, so the app id, secret and API handle are shared by every instance and
	 * replaced by the latest setWxAppInfo call.
	 */
	public static String APP_ID;
	public static String APP_SECREAT;
	public static IWXAPI api;
	Context ctx;
	
	wechatPay mpay;
	public void openWxPlay(){
		mpay = new wechatPay(ctx);
	}
	
	public void setWxAppInfo(String appId, String appSecret){
		APP_ID = appId;
		APP_SECREAT = appSecret;
		// The API is created at once but registered later on the UI thread, so setApi below can
		// receive it before registerApp has run.
		api = WXAPIFactory.createWXAPI(ctx, APP_ID);
		
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
			
			@Override
			public void run() {
				api.registerApp(APP_ID);

			}
		});
		
		mpay.setApi(api);
	}
	
	public void setWxPartnerInfo(String partnerId, String partnerKey, String partnerSecret){
		mpay.setPartnerInfo(partnerId, partnerKey, partnerSecret);
		
	}
	public void setProductInfo(String productName, int price, String productDetail, String productDesc){
		// A null or empty name falls back to the fixed name below; any other name goes through
		// StringUtil.remove with a space character.
		if (productName!=null && productName.length()>0){
			productName=StringUtil.remove(productName, ' ');
		}else {
			productName="未知产品";
		}
		// The int price is passed on as its decimal string, so 100 becomes "100".
		mpay.setProductInfo(productName,String.valueOf(price), productDetail, productDesc);
	}
	
	public void startWxPay(){
		ActivityUtil.runOnUIThread(ctx, new Runnable() {
				
				@Override
				public void run() {
					mpay.pay();

				}
			});
		
	}	
}
