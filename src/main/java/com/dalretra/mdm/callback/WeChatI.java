/*
 * Methods of the WeChat sharing object that pages call. Each send method's toTimeline flag picks
 * the timeline target.
 */
package com.dalretra.mdm.callback;

/**
 * 微信分享JS对象的方法，由 WechatInvocationHandler 代理
 */
public interface WeChatI {

	void openContactInfo(String userName);

	void sendText(String text, boolean toTimeline);

	void sendImage(String url, boolean toTimeline);

	void sendWebpage(String url, String title, String description, String thumbUrl, boolean toTimeline);

	void sendEmoji(String emojiPath, String thumbUrl, boolean toTimeline);
}
