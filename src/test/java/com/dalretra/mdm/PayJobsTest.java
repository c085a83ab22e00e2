/*
 * Drives the app's payment JavaScript interfaces under Robolectric, using the page WebView that
 * StartTest.start() builds before each test. Each test fetches the object registered under
 * uexWxPay or uexPay, calls it as a page would, and then reads the last javascript: URL the
 * WebView loaded to see what the page was told. The WeChat flow runs in two stages. First, a local
 * HttpServer answers the token and prepay calls, and the test waits until the signed PayReq
 * appears among WXAPIFactory's sent requests. Then it starts WXPayEntryActivity with a response
 * Intent to trigger the page callback. The China Mobile tests check the billing-finish callback
 * string, either through the interface or by calling an IAPListener directly.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.agriculture.wxapi.WXPayEntryActivity;
import com.dalretra.mdm.callback.UPPayCallback;
import com.dalretra.mdm.callback.WechatPayCallback;
import com.dalretra.mdm.uppay.IAPHandler;
import com.dalretra.mdm.uppay.IAPListener;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.wechatPay.wechatPay;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * The page WebView, created fresh for each test; js() and lastJs() both read its shadow.
	 */
	private WebView root;

	@Before
	public void start() {
		root = StartTest.start();
	}

	/**
	 * Returns the object registered on the page under this JavaScript name, so a test can cast it
	 * to its callback class and call it directly.
	 */
	private Object js(String name) {
		return shadowOf(root).getJavascriptInterface(name);
	}

	/**
	 * Runs pending main-looper tasks first, because callbacks post their loadUrl to the main
	 * thread; without the idle an earlier URL would be read.
	 */
	private String lastJs() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(root).getLastLoadedUrl();
	}

	/**
	 * Registers a handler that reads the whole request body, records "URI body" in seen in arrival
	 * order, and replies 200 with the fixed json; callers index seen by call order, so the token
	 * call is at 0 and the prepay call at 1.
	 */
	private static void answer(HttpServer server, String path, final String json, final List<String> seen) {
		server.createContext(path, (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads one byte at a time until read() returns -1 at the end of the stream.
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			seen.add(ex.getRequestURI() + " " + body.toString("UTF-8"));
			byte[] out = json.getBytes("UTF-8");
			// The exact byte count is sent as the content length, so the client knows the answer
			// is complete once the stream is closed.
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
	}

	/**
	 * Polls every 20 ms for up to 500 tries, about 10 seconds, because the payment runs off the
	 * test thread; it returns only when the newest sent request is a PayReq carrying the prepay id
	 * P1 that the fake server handed out.
	 */
	private static PayReq awaitPayReq() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			List<BaseReq> sent = WXAPIFactory.getSentRequests();
			if (!sent.isEmpty() && sent.get(sent.size() - 1) instanceof PayReq
					&& "P1".equals(((PayReq) sent.get(sent.size() - 1)).prepayId)) {
				return (PayReq) sent.get(sent.size() - 1);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no pay request sent");
	}

	@Test
	public void wechatPaySendsTheSignedRequestAndReportsWechatsAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress() when
		// building the API URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> seen = new ArrayList<String>();
		answer(server, "/cgi-bin/token", "{\"access_token\":\"T1\",\"expires_in\":7200}", seen);
		answer(server, "/pay/genprepay", "{\"prepayid\":\"P1\",\"errcode\":0}", seen);
		server.start();
		try {
			SocialJobsTest.setConfig("wechat_pay_api_url", "http://127.0.0.1:" + server.getAddress().getPort());
			WechatPayCallback pay = (WechatPayCallback) js("uexWxPay");
			pay.openWxPlay();
			pay.setWxAppInfo("wxapp", "appsecret");
			pay.setWxPartnerInfo("partner1", "pkey", "signkey");
			pay.setProductInfo("green tea", 150, "box", "desc");
			pay.startWxPay();
			PayReq req = awaitPayReq();
			assertEquals("wxapp", req.appId);
			assertEquals("partner1", req.partnerId);
			assertEquals("Sign=WXPay", req.packageValue);
			// Only the signature's length is checked, not its value.
			assertEquals(40, req.sign.length());
			assertTrue(seen.get(0), seen.get(0).contains("appid=wxapp&secret=appsecret"));
			assertTrue(seen.get(1), seen.get(1).startsWith("/pay/genprepay?access_token=T1 "));
			// The product was given as "green tea" but is sent as "greentea", so spaces are
			// dropped before the prepay body is built.
			assertTrue(seen.get(1), seen.get(1).contains("body=greentea") && seen.get(1).contains("total_fee=150"));
		} finally {
			server.stop(0);
		}

		// Response type 5 with error code 0 is treated as a successful pay answer (type 2 is
		// ignored in the next test); the activity reads both from the Intent extras.
		Intent answer = new Intent(ResourcesUtil.mContext, WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 5).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, 0);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		String js = lastJs();
		// Success is reported as '1' in the first argument, followed by the order's JSON in the
		// second.
		assertTrue(js, js.startsWith("javascript:uexWxPay.cbStartWXPay('1','{"));
		assertTrue(js, js.contains("\"prepayId\":\"P1\"") && js.contains("\"productName\":\"greentea\""));
		// After handing a pay answer to the page, the activity finishes itself.
		assertTrue(entry.isFinishing());
	}

	@Test
	public void wechatPayAnswerRules() {
		WechatPayCallback pay = (WechatPayCallback) js("uexWxPay");
		pay.openWxPlay();
		pay.setWxAppInfo("wxapp", "appsecret");
		// An empty product name falls back to a default name, held in the static
		// wechatPay.productName.
		pay.setProductInfo("", 1, "", "");
		assertEquals("未知产品", wechatPay.productName);

		// Error code -2 is reported as '0', and the error string "cancel" is passed through as the
		// callback's third argument.
		Intent cancelled = new Intent(ResourcesUtil.mContext, WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 5).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, -2)
				.putExtra(WXAPIFactory.EXTRA_RESP_ERRSTR, "cancel");
		Robolectric.buildActivity(WXPayEntryActivity.class, cancelled).setup();
		String js = lastJs();
		assertTrue(js, js.startsWith("javascript:uexWxPay.cbStartWXPay('0','{") && js.endsWith("','cancel')"));

		// A type-2 response is not a pay answer: the last loaded URL stays the same and the
		// activity does not finish.
		Intent share = new Intent(ResourcesUtil.mContext, WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 2).putExtra(WXAPIFactory.EXTRA_RESP_ERRCODE, 0);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, share).setup().get();
		assertEquals(js, lastJs());
		assertFalse(entry.isFinishing());
	}

	@Test
	public void unionPayStopsAtItsModuleGate() {
		((UPPayCallback) js("uexPay")).pay("order");
		// Any dialog would be shown from a posted task, so the looper is run before checking that
		// no alert appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void chinaMobilePayReportsTheUnpaidAnswer() {
		((UPPayCallback) js("uexPay")).chinaMobilePay("o", "d", "1", "n", "p", "pkg", "e", "pc", "imsi");
		assertEquals("javascript:uexPay.cbCMCCBillingFinish(901,'{\"leftday\":\"\",\"orderID\":\"\",\"paycode\":\"\","
				+ "\"tradeID\":\"\",\"ordertype\":\"\",\"payReason\":\"未支付\"}')", lastJs());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void billingAnswerOfAPaidOrderCarriesThePayInfo() {
		// The keys use capitalised names; the callback emits them as the lower-case JSON keys
		// leftday, orderID, paycode and tradeID.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("LeftDay", "30");
		info.put("OrderId", "O1");
		// A paycode of a single space comes out as an empty string in the JSON.
		info.put("Paycode", " ");
		info.put("TradeID", "T1");
		// Code 102 is passed through as the first argument; ordertype and payReason stay empty
		// because the map has no entries for them.
		new IAPListener(new IAPHandler(ResourcesUtil.mContext)).onBillingFinish(102, info, Arrays.asList("u"), "1");
		assertEquals("javascript:uexPay.cbCMCCBillingFinish(102,'{\"leftday\":\"30\",\"orderID\":\"O1\",\"paycode\":\"\","
				+ "\"tradeID\":\"T1\",\"ordertype\":\"\",\"payReason\":\"\"}')", lastJs());
	}
}
