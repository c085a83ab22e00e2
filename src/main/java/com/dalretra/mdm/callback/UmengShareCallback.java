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
	private UMSocialService mCtrol;
	private String callbackUrl = "http://share.example/";
	private String appID;

	public UmengShareCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
		this.ctx = context;
	}

	public void toShareImg(String shareUrl, String info, boolean isBm, String targetUrl) {
		if (shareUrl != null && !shareUrl.equalsIgnoreCase(""))
			callbackUrl = shareUrl;
		mCtrol = UMServiceFactory.getUMSocialService(callbackUrl, RequestType.SOCIAL);
		UMImage image = null;
		if (isBm) {
			Bitmap bm = GDUtils.getImageCache(ctx).get(shareUrl, false);
			image = new UMImage(ctx, bm);
			mCtrol.setShareImage(image);
		} else {
			try {
				image = new UMImage(ctx, shareUrl);
				mCtrol.setShareImage(image);
			} catch (Exception e) {
			}
		}
		if (targetUrl != null) {
			showshare(mCtrol, image, 1, info, targetUrl);
		} else {
			showshare(mCtrol, image, 1, info, shareUrl);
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
		mCtrol = UMServiceFactory.getUMSocialService(url, RequestType.SOCIAL);
		mCtrol.setShareMedia(video);
		showshare(mCtrol, video, 3, info, url);
	}

	/**
	 * 分享文本信息
	 */
	public void toShareTxt(String info, String imgUrl) {
		Log.i("share", "txtshare" + info);
		if (imgUrl != null && !imgUrl.equalsIgnoreCase(""))
			callbackUrl = imgUrl;
		mCtrol = UMServiceFactory.getUMSocialService(callbackUrl, RequestType.SOCIAL);

		showshare(mCtrol, null, 4, info, imgUrl);
	}

	private void showshare(final UMSocialService mCtrol2, BaseMediaObject bmo, int type, String info, String imgUrl) {
		mCtrol2.setShareContent(info);

		String appId = Constants.umeng_weixin_appkey;
		String appSecret = Constants.umeng_tecent_appkey;
		final UMWXHandler wxHandler = new UMWXHandler((Activity) context, appId, Constants.umeng_weixin_secret);
		wxHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = null;
		if (bmo != null) {
			if (type == 1) {
				UMImage image = null;
				image = (UMImage) bmo;
				weixinContent = new WeiXinShareContent(image);
			}
			UMVideo video = null;
			if (type == 3) {
				video = (UMVideo) bmo;
				weixinContent = new WeiXinShareContent(video);
			}
		}
		// A text share, or an image share whose image could not be built, shares the text.
		if (weixinContent == null) {
			weixinContent = new WeiXinShareContent(info);
		}
		weixinContent.setShareContent(info);
		mCtrol2.setShareMedia(weixinContent);

		callbackUrl = imgUrl;
		final UMQQSsoHandler umqqSsoHandler = new UMQQSsoHandler((Activity) context, Constants.umeng_tecent_appkey, Constants.umeng_tecent_secret);
		UMQQSsoHandler qqSsoHandler = umqqSsoHandler;
		qqSsoHandler.setTargetUrl(imgUrl);
		qqSsoHandler.addToSocialSDK();

		final QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, Constants.umeng_qzone_appkey, Constants.umeng_qzone_secret);
		qZoneSsoHandler.setTargetUrl(imgUrl);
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
		mCtrol2.getConfig().setPlatforms(SocializeConfigDemo.getSupportPlatforms());
		try {
			ActivityUtil.runOnUIThread(context, new Runnable() {
				@Override
				public void run() {
					mCtrol2.openShare((Activity) context, false);
				}
			});
		} catch (Exception e) {
		}

	}

}
