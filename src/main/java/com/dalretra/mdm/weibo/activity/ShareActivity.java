/*
 * Shows the text ShareUtil last saved in an editable field and titles the screen after the
 * platform ShareUtil saved with it, so a share call must come first.
 */
package com.dalretra.mdm.weibo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.weibo.utils.ShareUtil;

/**
 * 微博分享界面：标题为 ShareUtil 保存的平台，内容为待分享的文字
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any platform value other than Constants.TECENT_SHARE gets the share_to_xinlang title.
        setTitle(ResourcesUtil.getStringResIndentifier(
                ShareUtil.getPlatform() == Constants.TECENT_SHARE ? "share_to_tecent" : "share_to_xinlang"));
        EditText contentView = new EditText(this);
        contentView.setText(ShareUtil.getContent());
        setContentView(contentView);
    }
}
