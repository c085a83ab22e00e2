/*
 * Opens the Umeng share panel for an image, a video or plain text. Each public toShare method gets
 * a UMSocialService keyed by a URL and attaches its media. showShare then sets the text, builds
 * WeChat-format content from the media and registers the WeChat, WeChat moments, QQ, QZone, SMS
 * and email handlers with keys from Constants. It then sets the panel's platform list and opens
 * the panel on the UI thread. callbackUrl persists between calls, so an empty URL argument reuses
 * the last one.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.umeng.SocializeConfigDemo;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.Constants;
import com.dalretra.shoppingwidget.greendroid.util.GDUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareCallback extends BaseCallback {

	Context ctx;
	private UMSocialService shareService;
	/**
	 * Service key used until a call supplies a non-empty URL; showShare overwrites it with the
	 * target URL.
	 */
	private String callbackUrl = "http://share.example/";
	private String appID;

	public UmengShareCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		this.ctx = context;
	}

	public void toShareImg(String shareUrl, String info, boolean isBitmap, String targetUrl) {
		if (shareUrl != null && !shareUrl.equalsIgnoreCase(""))
			callbackUrl = shareUrl;
		shareService = UMServiceFactory.getUMSocialService(callbackUrl, RequestType.SOCIAL);
		UMImage image = null;
		if (isBitmap) {
			// With isBitmap set, shareUrl is used as a key into the GDUtils image cache rather
			// than loaded as a URL.
			Bitmap bm = GDUtils.getImageCache(ctx).get(shareUrl, false);
			image = new UMImage(ctx, bm);
			shareService.setShareImage(image);
		} else {
			// A failure to build the image from the URL is swallowed, which leaves image null, so
			// showShare falls back to text content.
			try {
				image = new UMImage(ctx, shareUrl);
				shareService.setShareImage(image);
			} catch (Exception e) {
			}
		}
		// When no targetUrl is given, the link target defaults to the image URL.
		if (targetUrl != null) {
			showShare(shareService, image, 1, info, targetUrl);
		} else {
			showShare(shareService, image, 1, info, shareUrl);
		}
	}

	public void toShareImg(String shareUrl, String info, boolean isBitmap) {
		toShareImg(shareUrl, info, isBitmap, null);
	}

	public void toShareImg(String shareUrl, String info) {
		toShareImg(shareUrl, info, false);
	}

	public void toShareMedia(String url, String imgUrl, String info) {
		UMVideo video = new UMVideo(url);
		if (imgUrl != null && !imgUrl.equalsIgnoreCase(""))
			video.setThumb(imgUrl);
		shareService = UMServiceFactory.getUMSocialService(url, RequestType.SOCIAL);
		shareService.setShareMedia(video);
		// Type codes passed to showShare are 1 for image, 3 for video and 4 for text; only 1 and 3
		// produce media content.
		showShare(shareService, video, 3, info, url);
	}

	/**
	 * 分享文本信息
	 */
	public void toShareTxt(String info, String url) {
		Log.i("share", "txtshare" + info);
		if (url != null && !url.equalsIgnoreCase(""))
			callbackUrl = url;
		shareService = UMServiceFactory.getUMSocialService(callbackUrl, RequestType.SOCIAL);

		// The target passed on is the raw url argument, not callbackUrl.
		showShare(shareService, null, 4, info, url);
	}

	private void showShare(final UMSocialService service, BaseMediaObject media, int type, String info, String targetUrl) {
		service.setShareContent(info);

		String appId = Constants.umeng_weixin_appkey;
		final UMWXHandler wxHandler = new UMWXHandler((Activity) context, appId, Constants.umeng_weixin_secret);
		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = null;
		if (media != null) {
			// The media is cast by type code, so type 1 must carry a UMImage and type 3 a UMVideo.
			if (type == 1) {
				weixinContent = new WeiXinShareContent((UMImage) media);
			}
			if (type == 3) {
				weixinContent = new WeiXinShareContent((UMVideo) media);
			}
		}
		// A text share, or an image share whose image could not be built, shares the text.
		if (weixinContent == null) {
			weixinContent = new WeiXinShareContent(info);
		}
		weixinContent.setShareContent(info);
		service.setShareMedia(weixinContent);

		callbackUrl = targetUrl;
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, Constants.umeng_tecent_appkey, Constants.umeng_tecent_secret);
		qqSsoHandler.setTargetUrl(targetUrl);
		qqSsoHandler.addToSocialSDK();

		final QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, Constants.umeng_qzone_appkey, Constants.umeng_qzone_secret);
		qZoneSsoHandler.setTargetUrl(targetUrl);
		qZoneSsoHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler circleHandler = new UMWXHandler((Activity) context, appId, Constants.umeng_weixin_secret);
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();

		// 添加短信
		SmsHandler smsHandler = new SmsHandler();

		smsHandler.addToSocialSDK();
		// 添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// The panel's platform list comes from SocializeConfigDemo.getSupportPlatforms.
		service.getConfig().setPlatforms(SocializeConfigDemo.getSupportPlatforms());
		try {
			// openShare runs on the UI thread; an exception while posting it is ignored.
			ActivityUtil.runOnUIThread(context, new Runnable() {
				@Override
				public void run() {
					service.openShare((Activity) context, false);
				}
			});
		} catch (Exception e) {
		}

	}

}
