package com.dalretra.mdm.weibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dalretra.mdm.weibo.utils.ShareUtil;

/**
 * 微博分享界面：显示 ShareUtil 保存的待分享内容
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText contentView = new EditText(this);
        contentView.setText(ShareUtil.getContent());
        setContentView(contentView);
    }
}
