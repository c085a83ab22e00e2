// Stand-in for the old WeChat SDK's emoji content.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {

    public byte[] emojiData;
}
