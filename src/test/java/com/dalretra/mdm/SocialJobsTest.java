/*
 * Tests of the social bridges uexWeibo, uexWechat and uexUmengShare that MDMActivity adds to its
 * root WebView. Each test starts the activity through StartTest.start, takes a bridge by name,
 * calls it the way the page would and idles the main looper so posted work runs. It then checks
 * the last JS callback loaded, the latest toast, stored preferences, started intents, or the
 * requests WXAPIFactory lists as sent. Sina sign-in is driven by faked activity results, and
 * Tencent sign-in by a faked redirect in the OAuth web view. The WeChat tests first put an app id
 * in config and register a fake WeChat package.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.WeChatI;
import com.dalretra.mdm.callback.WeiboCallback;
import com.dalretra.mdm.callback.UmengShareCallback;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.weibo.activity.OAuthV2WebViewActivity;
import com.dalretra.mdm.weibo.activity.ShareActivity;
import com.dalretra.mdm.weibo.activity.TecentAuthManager;
import com.dalretra.mdm.weibo.utils.ShareUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * Set by start(). js() reads interfaces from this view, so start() must run first in every
	 * test.
	 */
	private WebView root;

	private MDMActivity start() {
		root = StartTest.start();
		// The test relies on ResourcesUtil.mContext being the activity that was just started.
		return (MDMActivity) ResourcesUtil.mContext;
	}

	private Object js(String name) {
		return shadowOf(root).getJavascriptInterface(name);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike ServicesTestSupport.setConfig, this cannot remove a key, because a null value makes
	 * Properties throw NullPointerException. It also does not return the old value, so the setting
	 * stays in place for later tests in the same run.
	 */
	static void setConfig(String key, String value) {
		((Properties) ReflectionHelpers.getStaticField(PropertiesUtil.class, "config")).setProperty(key, value);
	}

	@Test
	public void weiboShareStopsAtItsModuleGate() {
		MDMActivity activity = start();
		WeiboCallback weibo = (WeiboCallback) js("uexWeibo");
		// All three share types must stop before an SSO handler is created or any activity is
		// started.
		for (int type = 1; type <= 3; type++) {
			weibo.weiboShare(type, "text");
		}
		idle();
		assertNull(activity.ssoHandler);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sinaBindStoresTheTokenOfTheSsoResultAndUnbindClearsIt() {
		MDMActivity activity = start();
		WeiboCallback weibo = (WeiboCallback) js("uexWeibo");
		weibo.getXinlangBindStatus();
		idle();
		// The last argument is 0 before binding. After the token arrives, the same call reports 1.
		assertEquals("javascript:uexWeibo.cbXinlangStatus(0, 2, 0)", shadowOf(root).getLastLoadedUrl());

		weibo.bindXinlang();
		idle();
		assertNotNull(activity.ssoHandler);
		// The result is delivered with request code 32973, the same code every Sina test uses. The
		// token and expiry come from the intent extras.
		shadowOf(activity).callOnActivityResult(32973, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok").putExtra("expires_in", "3600"));
		idle();
		assertEquals("新浪微博绑定成功", ShadowToast.getTextOfLatestToast());
		weibo.getXinlangBindStatus();
		idle();
		assertEquals("javascript:uexWeibo.cbXinlangStatus(0, 2, 1)", shadowOf(root).getLastLoadedUrl());

		weibo.unbindXinlang();
		idle();
		assertEquals("新浪微博已解除绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.getXinlangStatus());
	}

	@Test
	public void sinaSignInThatIsCancelledOrExpiredBindsNothing() {
		MDMActivity activity = start();
		WeiboCallback weibo = (WeiboCallback) js("uexWeibo");
		weibo.bindXinlang();
		idle();
		// A cancelled result with null data shows no toast at all.
		shadowOf(activity).callOnActivityResult(32973, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// An expiry of "0" is treated as a failed sign-in: the failure toast is shown and the
		// status stays false.
		shadowOf(activity).callOnActivityResult(32973, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok").putExtra("expires_in", "0"));
		idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.getXinlangStatus());
	}

	@Test
	public void boundStatusNeedsBothTheFlagAndAStoredToken() {
		MDMActivity activity = start();
		WeiboCallback weibo = (WeiboCallback) js("uexWeibo");
		// Setting only the bound flags is not enough. Both status calls stay false while no token
		// is stored.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isXinlangBinded", true)
				.putBoolean("isTecentBinded", true).commit();
		assertFalse(weibo.getXinlangStatus());
		assertFalse(weibo.getTecentStatus());
		// Storing a Tencent token under ACCESS_TOKEN, with the flag already set, makes the Tencent
		// status true.
		Util.saveSharePersistent(activity, "ACCESS_TOKEN", "t");
		assertTrue(weibo.getTecentStatus());
		// With the token still stored, clearing the flag makes the status false again, so both
		// conditions are needed.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isTecentBinded", false).commit();
		assertFalse(weibo.getTecentStatus());
	}

	/** Starts the OAuth web view the way MessageHandler asked for it and lets the page redirect. */
	private OAuthV2WebViewActivity redirect(Activity from, String fragment) {
		// The next intent the activity started must target the OAuth web sign-in, with the
		// authorize URL already loaded in its view.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(OAuthV2WebViewActivity.class.getName(), intent.getComponent().getClassName());
		OAuthV2WebViewActivity oauth = Robolectric.buildActivity(OAuthV2WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) oauth.findViewById(ResourcesUtil.getIDResIndentifier("webview"));
		assertTrue(shadowOf(page).getLastLoadedUrl()
				.startsWith("https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=0&response_type=token"));
		// Robolectric loads no real page, so the test calls onPageStarted by hand with a redirect
		// URL. The token parameters travel in the fragment after '#'.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://redirect/#" + fragment, null);
		idle();
		// Handling the redirect must not destroy the web view, whether sign-in succeeds or fails.
		assertFalse(shadowOf(page).wasDestroyCalled());
		return oauth;
	}

	@Test
	public void tecentBindFallsBackToTheWebSignInAndUnbindClearsTheFlag() {
		MDMActivity activity = start();
		WeiboCallback weibo = (WeiboCallback) js("uexWeibo");
		weibo.bindTecent();
		idle();
		OAuthV2WebViewActivity oauth = redirect(activity, "access_token=abc&expires_in=3600&openid=o1");
		assertEquals("腾讯微博绑定成功", ShadowToast.getTextOfLatestToast());
		// In the bind flow the sign-in activity finishes. In the share flow it stays open to start
		// ShareActivity, and after a failure it also stays open.
		assertTrue(oauth.isFinishing());
		assertEquals("abc", Util.getSharePersistent(activity, "ACCESS_TOKEN"));
		weibo.getTecentBindStatus();
		idle();
		assertEquals("javascript:uexWeibo.cbTecentStatus(0, 2, 1)", shadowOf(root).getLastLoadedUrl());

		weibo.unbindTecent();
		idle();
		assertEquals("腾讯微博已解除绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(weibo.getTecentStatus());
	}

	@Test
	public void tecentRedirectWithoutTokenFailsAndBindsNothing() {
		MDMActivity activity = start();
		((WeiboCallback) js("uexWeibo")).bindTecent();
		idle();
		// An empty access_token counts as a failure: the failure toast is shown and no token is
		// stored.
		OAuthV2WebViewActivity oauth = redirect(activity, "access_token=&expires_in=3600");
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertFalse(oauth.isFinishing());
		assertNull(Util.getSharePersistent(activity, "ACCESS_TOKEN"));
	}

	@Test
	public void tecentTokenRules() {
		TecentAuthManager m = TecentAuthManager.getInstance();
		// Percent escapes are decoded (%20 becomes a space), the extra state parameter is ignored,
		// and the parsed values are kept on the singleton.
		assertTrue(m.parseAccessTokenAndOpenId("access_token=a%20b&expires_in=60&openid=o&state=x"));
		assertEquals("a b", m.getAccessToken());
		assertEquals("60", m.getExpireIn());
		assertEquals("o", m.getOpenID());
		// Without access_token the parse returns false.
		assertFalse(m.parseAccessTokenAndOpenId("expires_in=60&openid=o"));
		// A positive numeric expiry with a non-empty token is valid, even when the token contains
		// '&'. An expiry of "0", a non-numeric expiry such as "soon" and an empty token are each
		// invalid.
		assertTrue(m.isTokenValid(m.buildToken("o", "60", "a&b")));
		assertFalse(m.isTokenValid(m.buildToken("o", "0", "a")));
		assertFalse(m.isTokenValid(m.buildToken("o", "soon", "a")));
		assertFalse(m.isTokenValid(m.buildToken("o", "60", "")));
	}

	@Test
	public void tecentShareOpensShareActivityWithTheKeptText() {
		MDMActivity activity = start();
		// Sharing goes through the same web sign-in. The text is held until ShareActivity opens
		// and shows it.
		new ShareUtil(activity).shareViaTencent("hello weibo");
		idle();
		OAuthV2WebViewActivity oauth = redirect(activity, "access_token=abc&expires_in=3600&openid=o1");
		// The share flow shows a different success toast, keeps the sign-in activity open and
		// starts ShareActivity from it.
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertFalse(oauth.isFinishing());
		Intent share = shadowOf(oauth).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// ShareActivity builds its layout in code, and its first content child is the edit box
		// with the text.
		EditText text = (EditText) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("hello weibo", text.getText().toString());
		assertEquals("分享到腾讯微博", shown.getTitle().toString());
	}

	@Test
	public void wechatAnswersNotInstalledWithoutTheApp() {
		// With no app id in config and no WeChat package installed, sendText answers cbSend(0, 2,
		// 1) to the page.
		start();
		((WeChatI) js("uexWechat")).sendText("hi", false);
		idle();
		assertEquals("javascript:uexWechat.cbSend(0, 2, 1)", shadowOf(root).getLastLoadedUrl());
	}

	private MDMActivity startWithWechat() {
		// The app id is set before start() so that it is in place when the activity and its
		// bridges are created.
		setConfig("wechat_app_id", "wx-test");
		MDMActivity activity = start();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package named com.tencent.mm makes WeChat appear installed to the app.
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		return activity;
	}

	@Test
	public void wechatShareHandsTheRequestsToWechat() throws Exception {
		MDMActivity activity = startWithWechat();
		WeChatI api = (WeChatI) js("uexWechat");

		// A true flag sends to the timeline scene. The false flag on the webpage call below sends
		// to the session scene.
		api.sendText("hi", true);
		SendMessageToWX.Req req = (SendMessageToWX.Req) last();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
		// The transaction id begins with the message type, here "text".
		assertTrue(req.transaction.startsWith("text"));

		boxPng("t.png", 4);
		api.sendWebpage("http://page", "T", "D", "box://t.png", false);
		req = (SendMessageToWX.Req) last();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("T", req.message.title);
		assertNotNull(req.message.thumbData);

		// The intent is limited to the WeChat package and carries the given URI as its data.
		api.openContactInfo("weixin://contacts/profile/u");
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", open.getPackage());
		assertEquals("weixin://contacts/profile/u", open.getDataString());
	}

	/**
	 * NATIVE graphics mode really encodes and decodes bitmaps, so thumbnail data can be non-empty.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wechatSharesAnImageThatIsAlreadyThumbnailSize() throws Exception {
		startWithWechat();
		WeChatI api = (WeChatI) js("uexWechat");
		boxPng("share/icon150.png", 150);
		// The sent list keeps earlier requests, so only the three requests after this count are
		// checked.
		int sent = WXAPIFactory.getSentRequests().size();
		api.sendImage("box://share/icon150.png", false);
		api.sendWebpage("http://page", "T", "D", "box://share/icon150.png", false);
		api.sendEmoji("none.gif", "box://share/icon150.png", false);
		List<BaseReq> reqs = WXAPIFactory.getSentRequests();
		assertEquals(sent + 3, reqs.size());
		for (BaseReq req : reqs.subList(sent, sent + 3)) {
			assertTrue(((SendMessageToWX.Req) req).message.thumbData.length > 0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wechatEmojiWithAMissingThumbnailIsSkippedLikeItsSiblings() {
		startWithWechat();
		int sent = WXAPIFactory.getSentRequests().size();
		((WeChatI) js("uexWechat")).sendEmoji("none.gif", "box://share/none.png", false);
		// A missing thumbnail file stops the emoji share, so nothing new is sent.
		assertEquals(sent, WXAPIFactory.getSentRequests().size());
	}

	/** Writes a size×size PNG at box://path. */
	private static void boxPng(String path, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + path);
		// Creates nested folders such as share/ for paths that contain them.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static BaseReq last() {
		List<BaseReq> sent = WXAPIFactory.getSentRequests();
		// Throws IndexOutOfBoundsException when nothing has been sent yet.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void umengShareOpensThePanelWithAllHandlers() {
		start();
		UmengShareCallback umeng = (UmengShareCallback) js("uexUmengShare");
		// The handler list is static and grows across calls, so the test records its size first
		// and checks for growth.
		int handlers = SocializeConfig.getHandlers().size();
		umeng.toShareMedia("http://video/v.mp4", "http://video/t.png", "watch");
		idle();
		// The service is looked up again with the same descriptor, the media URL, and
		// RequestType.SOCIAL, so it is the instance the bridge set up.
		UMSocialService service = UMServiceFactory.getUMSocialService("http://video/v.mp4", RequestType.SOCIAL);
		assertEquals(1, service.getPanelOpened());
		assertEquals("watch", service.getShareContent());
		WeiXinShareContent wx = (WeiXinShareContent) service.getShareMedia();
		assertEquals("http://video/t.png", ((UMVideo) wx.getMedia()).getThumb());
		// The media share adds six handlers and configures six platforms, email among them.
		assertEquals(handlers + 6, SocializeConfig.getHandlers().size());
		assertEquals(6, service.getConfig().getPlatforms().size());
		assertTrue(service.getConfig().getPlatforms().contains(SHARE_MEDIA.EMAIL));

		// The image share keys its service by the image URL, so it is a different instance with
		// its own panel count.
		umeng.toShareImg("http://img/p.png", "look");
		idle();
		service = UMServiceFactory.getUMSocialService("http://img/p.png", RequestType.SOCIAL);
		assertEquals(1, service.getPanelOpened());
		assertEquals("http://img/p.png", service.getShareImage().toUrl());
	}
}
