/*
 * Stores the latest share text and target platform in static fields, then posts a message to
 * MessageHandler naming which share screen to load; ShareActivity reads the pair back. Each share
 * call overwrites the pair left by the previous one.
 */
package com.dalretra.mdm.weibo.utils;

import android.content.Context;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.MessageHandler;

/**
 * 微博分享：保存待分享的内容与平台，授权后由 ShareActivity 读取
 */
public class ShareUtil {

    private static String content;

    private static int platform;

    /**
     * The context is not kept; all state is static and shared by every instance.
     */
    public ShareUtil(Context context) {
    }

    public void shareViaWeibo(String content) {
        keep(content, Constants.XINLANG_SHARE);
        // The message is sent after the pair is stored, so whatever handles it can already read
        // the content.
        MessageHandler.getInstance().sendEmptyMessage(Constants.LOAD_WEIBO_SHARE);
    }

    public void shareViaTencent(String content) {
        keep(content, Constants.TECENT_SHARE);
        MessageHandler.getInstance().sendEmptyMessage(Constants.LOAD_QQWEIBO_SHARE);
    }

    /**
     * Both fields are written under the class lock that each getter also takes.
     */
    private static synchronized void keep(String text, int to) {
        content = text;
        platform = to;
    }

    /** 待分享的内容 */
    public static synchronized String getContent() {
        return content;
    }

    /** 待分享的平台：Constants.XINLANG_SHARE 或 Constants.TECENT_SHARE */
    public static synchronized int getPlatform() {
        return platform;
    }
}
