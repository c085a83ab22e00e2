/*
 * Runs a WeChat app payment on one background thread in three steps: fetch an access token, post a
 * signed order package for a prepay id, then sign a PayReq and send it through the IWXAPI. setApi,
 * setPartnerInfo and setProductInfo must come before pay(), because its steps read those fields.
 * Order number, trace id, partner id, product name and prepay id are static and shared by every
 * instance. pay() resets the order number, trace id and prepay id on each call.
 */
package com.dalretra.mdm.wechatPay;

import android.content.Context;

import com.dalretra.mdm.callback.WechatPayCallback;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.Md5Util;
import com.dalretra.mdm.util.PropertiesUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付：向微信支付服务取 access_token 和预支付单号（prepayid），再把签名后的 PayReq 交给微信。
 * 服务地址取自配置 wechat_pay_api_url，通知地址取自 wechat_pay_notify_url。
 */
public class wechatPay {

	private static final String TAG = "wechatPay";

	public static String partnerId;
	public static String productName;
	public static String productTradeNo;
	public static String traceId;
	public static String prepayId;
	/**
	 * Read once when the class is initialized, so later changes to that config value are not seen.
	 */
	public static String notifyUrl = PropertiesUtil.readValue("wechat_pay_notify_url");

	private IWXAPI api;
	/** 商户密钥，用于 package 的 MD5 签名 */
	private String partnerKey;
	/** 支付签名密钥（appkey），用于 SHA1 签名 */
	private String partnerSecret;
	private String price;
	private String productDetail;

	public wechatPay(Context context) {
	}

	public void setApi(IWXAPI api) {
		this.api = api;
	}

	public void setPartnerInfo(String partnerId, String partnerKey, String partnerSecret) {
		wechatPay.partnerId = partnerId;
		this.partnerKey = partnerKey;
		this.partnerSecret = partnerSecret;
	}

	/**
	 * @param price 价格，单位：分
	 */
	public void setProductInfo(String name, String price, String detail, String desc) {
		productName = name;
		this.price = price;
		this.productDetail = detail;
	}

	/**
	 * 生成订单号后在后台线程取预支付单号，成功后发送 PayReq
	 */
	public void pay() {
		long now = System.currentTimeMillis();
		// The trade number is the MD5 hex of the current millisecond time, so two pay() calls in
		// the same millisecond get the same number.
		productTradeNo = Md5Util.md5(String.valueOf(now));
		traceId = "trace_" + now;
		prepayId = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The calls are nested so the steps run strictly in order, and an exception in
					// an earlier step skips the later ones.
					PayReq req = buildPayReq(requestPrepayId(requestAccessToken()));
					api.sendReq(req);
				} catch (Exception e) {
					LogUtil.e(TAG, "pay failed: " + e);
				}
			}
		}).start();
	}

	private String requestAccessToken() throws Exception {
		String url = PropertiesUtil.readValue("wechat_pay_api_url") + "/cgi-bin/token?grant_type=client_credential&appid="
				+ encode(WechatPayCallback.APP_ID) + "&secret=" + encode(WechatPayCallback.APP_SECREAT);
		// A null body makes this a GET. getString throws JSONException when the reply has no
		// access_token, which ends this pay attempt.
		return new JSONObject(http(url, null)).getString("access_token");
	}

	private String requestPrepayId(String accessToken) throws Exception {
		String nonceStr = nonce();
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		String packageValue = buildPackage();
		// TreeMap keeps keys in alphabetical order, which fixes the pair order join uses for the
		// signature string.
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", WechatPayCallback.APP_ID);
		signParams.put("appkey", partnerSecret);
		signParams.put("noncestr", nonceStr);
		signParams.put("package", packageValue);
		signParams.put("timestamp", timeStamp);
		signParams.put("traceid", traceId);
		JSONObject body = new JSONObject();
		body.put("appid", WechatPayCallback.APP_ID);
		body.put("traceid", traceId);
		body.put("noncestr", nonceStr);
		body.put("package", packageValue);
		body.put("timestamp", timeStamp);
		// SHA1 is taken over the sorted, unencoded key=value pairs, including appkey, which is not
		// itself sent in the body.
		body.put("app_signature", sha1(join(signParams, false)));
		body.put("sign_method", "sha1");
		String url = PropertiesUtil.readValue("wechat_pay_api_url") + "/pay/genprepay?access_token=" + encode(accessToken);
		prepayId = new JSONObject(http(url, body.toString())).getString("prepayid");
		return prepayId;
	}

	private PayReq buildPayReq(String prepayId) throws Exception {
		PayReq req = new PayReq();
		req.appId = WechatPayCallback.APP_ID;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.nonceStr = nonce();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// This signature uses the fresh nonce and timestamp made for this PayReq, not the ones
		// sent for the prepay id.
		req.packageValue = "Sign=WXPay";
		Map<String, String> signParams = new TreeMap<String, String>();
		signParams.put("appid", req.appId);
		signParams.put("appkey", partnerSecret);
		signParams.put("noncestr", req.nonceStr);
		signParams.put("package", req.packageValue);
		signParams.put("partnerid", req.partnerId);
		signParams.put("prepayid", req.prepayId);
		signParams.put("timestamp", req.timeStamp);
		req.sign = sha1(join(signParams, false));
		return req;
	}

	/**
	 * 订单参数按名排序，MD5(参数&key=商户密钥) 大写为 sign；参数值 URL 编码后连同 sign 组成 package
	 */
	private String buildPackage() throws Exception {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("bank_type", "WX");
		params.put("body", productName);
		if (productDetail != null && productDetail.length() > 0) {
			// attach is left out when the detail is null or empty, so it changes neither the
			// signature nor the package.
			params.put("attach", productDetail);
		}
		params.put("fee_type", "1");
		params.put("input_charset", "UTF-8");
		params.put("notify_url", notifyUrl);
		params.put("out_trade_no", productTradeNo);
		params.put("partner", partnerId);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", price);
		// If the map held only body=A, partner=P and total_fee=1, with partnerKey K, the signed
		// text would be body=A&partner=P&total_fee=1&key=K. The uppercase MD5 of that is appended
		// as sign after the URL-encoded pairs.
		String sign = Md5Util.md5(join(params, false) + "&key=" + partnerKey).toUpperCase();
		return join(params, true) + "&sign=" + sign;
	}

	private static String join(Map<String, String> params, boolean urlEncode) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(urlEncode ? encode(e.getValue()) : e.getValue());
		}
		return sb.toString();
	}

	private static String encode(String value) throws Exception {
		// URLEncoder writes spaces as +, which are turned into %20; a null value encodes as the
		// empty string.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
	}

	private static String nonce() {
		return Md5Util.md5(String.valueOf(Math.random()));
	}

	private static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * body 为 null 时 GET，否则 POST
	 */
	private static String http(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for HTTP error statuses, so an error reply fails the step
			// instead of being parsed as JSON.
			return new String(FileUtils.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
