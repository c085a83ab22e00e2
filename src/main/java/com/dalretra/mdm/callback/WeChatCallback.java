/*
 * Sends text, images, web pages and emoji through the WeChat SDK and reports the outcome to the
 * page. The constructor registers an IWXAPI only when wechat_app_id is configured. Each send
 * method builds a WXMediaMessage and, where it has an image, attaches a 150x150 thumbnail. It
 * wraps the message in a SendMessageToWX.Req aimed at the chat session or the timeline, and sends
 * it only if the API exists. onResp maps the SDK's result code to a status number passed to
 * Wechat.cbSend in JavaScript.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

@Deprecated
public class WeChatCallback extends BaseCallback implements WeChatI, IWXAPIEventHandler {

	/**
	 * Thumbnails are scaled to this square size in pixels, without keeping the source aspect
	 * ratio.
	 */
	private static final int THUMB_SIZE = 150;
	public static final String MM_PACKAGENAME = "com.tencent.mm";

	private static final String TAG = WeChatCallback.class.getSimpleName();

	private IWXAPI api;

	public WeChatCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);

		String appId = PropertiesUtil.readValue("wechat_app_id");
		if (!TextUtils.isEmpty(appId)) {
			api = WXAPIFactory.createWXAPI(context, appId, true);
			api.registerApp(appId);
			LogUtil.d(TAG, "api" + api + "; context:" + context + "appId:" + appId);
		}
	}

	@Override
	public void openContactInfo(String userName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// userName is parsed as a URI and the intent is limited to the WeChat package; a failure
		// to start, such as no matching activity, is ignored.
		intent.setData(Uri.parse(userName));
		intent.setPackage(MM_PACKAGENAME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void sendText(String text, boolean toTimeline) {
		LogUtil.d(TAG, "WeChatCallback sendText method was invoked, text:" + text);
		// Empty or null text is not sent.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (api != null) {
			api.sendReq(req);
		}
	}

	@Override
	public void sendImage(String url, boolean toTimeline) {
		Bitmap bmp = FileUtils.getBitmap(context, url);
		WXImageObject imgObj = new WXImageObject();
		if (bmp != null) {
			// The image source depends on the URL kind: a box-root path becomes a local image
			// path, a widget-root path embeds the decoded bitmap, and an http URL is passed by
			// address. Any other form leaves the image object empty, while the bitmap is still
			// used for the thumbnail.
			if (StringUtil.isBoxRoot(url)) {
				imgObj.setImagePath(StringUtil.handleBoxPath(url));
			} else if (StringUtil.isWidgetRoot(url)) {
				imgObj = new WXImageObject(bmp);
			} else if (StringUtil.isHttpUrl(url)) {
				imgObj.imageUrl = url;
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			// createScaledBitmap can return the same bitmap when no scaling is needed, so the
			// source is recycled only when a new bitmap was made.
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true); // 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			if (api != null) {
				api.sendReq(req);
			}
		}
	}

	@Override
	public void sendWebpage(String url, String title, String description, String thumbUrl, boolean toTimeline) {
		Bitmap bmp = FileUtils.getBitmap(context, thumbUrl);
		// Without a loadable thumbnail, the web page share is dropped entirely.
		if (bmp != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			if (api != null) {
				api.sendReq(req);
			}
		}
	}

	@Override
	public void sendEmoji(String emojiPath, String thumbUrl, boolean toTimeline) {
		WXEmojiObject emoji = new WXEmojiObject();
		emoji.emojiData = FileUtils.getByteFromAssets(StringUtil.absoluteWidgetPath(emojiPath), context);

		WXMediaMessage msg = new WXMediaMessage(emoji);
		Bitmap bmp = FileUtils.getBitmap(context, thumbUrl);
		// The emoji bytes are read from assets first, but a missing thumbnail still stops the
		// send.
		if (bmp == null) {
			return;
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		if (thumbBmp != bmp) {
			bmp.recycle();
		}
		msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("emoji");
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		if (api != null) {
			api.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// The type is prefixed to the clock in milliseconds: "img" at a clock of 1234 gives
		// "img1234", and a null type gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int status;
		// Status sent to the page is 2 for success, 3 for cancelled, 4 for auth denied and 5 for
		// any other code; WechatInvocationHandler uses 1 when WeChat is not installed.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			status = 4;// 被拒绝
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			status = 3;// 取消
			break;
		case BaseResp.ErrCode.ERR_OK:
			status = 2;// 完成
			break;
		default:
			status = 5;// 失败
			break;
		}
		String jsStr = Constants.JS_OBJECT_PREFIX + "Wechat.cbSend(0, 2, " + status + ")";
		WebViewUtil.executeJS(jsStr, currentWebView);
	}

}
