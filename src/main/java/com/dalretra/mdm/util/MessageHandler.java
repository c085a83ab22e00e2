/*
 * Runs UI work on the handler's thread, chosen by msg.what. The work covers showing and closing
 * MDMDialog, alerts, toasts and a progress dialog, finishing the activity, and starting Weibo SSO
 * authorization through the Weibo SDK or TecentSsoHelper. It also sends billing and player-exit
 * results back to the page as JavaScript. One shared instance is reached through getInstance, and
 * every branch uses the Context given to setContext, so setContext must run before messages are
 * handled. The no-argument Handler constructor binds the instance to the Looper of whichever
 * thread first calls getInstance.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.view.MDMDialog;
import com.dalretra.mdm.weibo.WeiboAuthListener;
import com.dalretra.mdm.weibo.activity.OAuthV2WebViewActivity;
import com.dalretra.mdm.weibo.activity.ShareActivity;
import com.dalretra.mdm.weibo.activity.TecentAuthManager;
import com.dalretra.mdm.weibo.sso.TecentAuthListener;
import com.dalretra.mdm.weibo.sso.TecentAuthResult;
import com.dalretra.mdm.weibo.sso.TecentSsoHelper;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

public class MessageHandler extends Handler
{
    /**
     * Created lazily on the first getInstance call and never replaced.
     */
    private static MessageHandler instance;

    Context mContext;

    private ProgressDialog mProgressDialog;

    private MessageHandler()
    {

    }

    /**
     * Synchronized so that concurrent first calls cannot create two handlers.
     */
    public synchronized static MessageHandler getInstance()
    {
        if (instance == null)
        {
            instance = new MessageHandler();
        }
        return instance;
    }

    /**
     * Must be set before messages arrive; several cases cast it to Activity or MDMActivity. A new
     * context drops the progress dialog bound to the old one.
     */
    public void setContext(Context context)
    {
        this.mContext = context;
        this.mProgressDialog = null;
    }

    /**
     * At most one MDMDialog is tracked; opening a new one dismisses any that is still showing.
     */
    private MDMDialog mDialog;

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case Constants.OPEN_DIALOG_MESSAGE:
                showMDMDialog(msg);
                break;
            case Constants.CLOSE_DIALOG_MESSAGE:
                dismissDialog();
                break;
            case Constants.CLOSE_MDM_MESSAGE:
                Activity activity = (Activity) mContext;
                activity.finish();
                break;
            // Share and bind both go through xinlangWeiboShare. msg.what is passed on as the type,
            // which is the only thing that tells the two requests apart.
            case Constants.LOAD_WEIBO_SHARE:
                xinlangWeiboShare(msg.what);
                break;
            case Constants.TOAST_INFO:
                ToastUtil.promptShortTime(mContext, (String) msg.obj);
                break;
            case Constants.ALERT_DIALOG_MEESAGE:
                showAlertDialog(msg);
                break;
            case Constants.PLAYER_BACK_KEY_PROGRESSED:
                playerExit(msg);
                break;
            // Tencent share and bind also share one path. The type decides later, in onAuthPassed,
            // whether to open ShareActivity or record the binding.
            case Constants.LOAD_QQWEIBO_SHARE:
                tecentWeiboShare(msg.what);
                break;
            case Constants.BIND_XINLANG:
                xinlangWeiboShare(msg.what);
                break;
            case Constants.BIND_TECENT:
                tecentWeiboShare(msg.what);
                break;
            case Constants.SHOW_PAY_DIALOG:
                showProgressDialog();
                break;
            case Constants.DISMISS_PAY_DIALOG:
                dismissProgressDialog();
                break;
            case Constants.CMCC_ON_BILLING_FINISH:
                onCMCCBillingFinish(msg);
                break;
            default:
                break;
        }
    }

    private void showProgressDialog()
    {
        // Created once per context (setContext drops it) and reused.
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }

        // The isShowing check keeps repeated SHOW_PAY_DIALOG messages from showing the dialog
        // twice.
        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog()
    {
        // Public so callers can close the dialog directly. It does nothing when no dialog exists
        // for the current context or the dialog is already hidden.
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    private void xinlangWeiboShare(int type)
    {
        Weibo weibo = Weibo.getInstance(Constants.XINLANG_CONSUMER_KEY, Constants.XINLANG_REDIRECT_URL);
        MDMActivity activity = (MDMActivity) mContext;
        // Sso 授权
        activity.ssoHandler = new SsoHandler(activity, weibo);
        // The SsoHandler is stored on the activity, replacing any earlier one, before authorize
        // starts the flow with a listener that carries the request type.
        activity.ssoHandler.authorize(new WeiboAuthListener(mContext, type));
    }

    private void tecentWeiboShare(final int type)
    {
        // Key and secret come from the properties file. The key must be a decimal number, or
        // Long.valueOf throws NumberFormatException before init runs.
        final String appKey = PropertiesUtil.readValue("tecent_consumer_key");
        String appSecret = PropertiesUtil.readValue("tecent_consumer_secret");
        TecentSsoHelper.init(mContext, Long.valueOf(appKey).longValue(), appSecret, new TecentAuthListener()
        {
            @Override
            public void onWeiBoNotInstalled()
            {
                // 本机无微博客户端，进入网页授权界面
                Intent intent = new Intent(mContext, OAuthV2WebViewActivity.class);
                // The type travels to the web authorization screen as the tecentOprType extra.
                intent.putExtra("tecentOprType", type);
                mContext.startActivity(intent);
            }

            // A version mismatch and a failed authorization both end silently, with no message to
            // the user.
            @Override
            public void onWeiboVersionMisMatch()
            {
            }

            @Override
            public void onAuthFail(int result, String err)
            {

            }

            @Override
            public void onAuthPassed(String name, TecentAuthResult result)
            {
                // 授权成功后，保存授权数据
                TecentAuthManager.getInstance().saveAuthInfo(mContext, result.uid,
                    String.valueOf(result.expiresIn), result.accessToken);
                // The saved fields are combined into a token again and checked. An invalid token
                // shows the authentication_failure string instead of continuing.
                String token = TecentAuthManager.getInstance().buildToken(result.uid,
                    String.valueOf(result.expiresIn), result.accessToken);
                if (TecentAuthManager.getInstance().isTokenValid(token))
                {
                    if (Constants.LOAD_QQWEIBO_SHARE == type)
                        //微博分享
                    {
                        Intent intent = new Intent(mContext, ShareActivity.class);
                        mContext.startActivity(intent);
                    }
                    else
                        //绑定微博功能
                    {
                        // Any type other than LOAD_QQWEIBO_SHARE, such as BIND_TECENT, counts as
                        // binding, so the isTecentBinded flag is stored in the default
                        // preferences.
                        PreferenceManager.getDefaultSharedPreferences
                            (mContext).edit().putBoolean("isTecentBinded",true).commit();
                        ToastUtil.promptShortTime(mContext, ResourcesUtil.getStringResIndentifier
                            ("tecent_account_binded"));
                    }
                }
                else
                {
                    ToastUtil.promptShortTime(mContext, ResourcesUtil.getStringResIndentifier("authentication_failure"));
                }
            }
        });
        // Runs right after init is called and sets the stored token to an empty string.
        TecentSsoHelper.setToken(mContext, "");
    }

    private void showMDMDialog(Message msg)
    {
        Bundle bundle = msg.getData();
        String type = bundle.getString("type");
        String message = bundle.getString("message");
        // getInt gives 0 when the bundle has no duration.
        int duration = bundle.getInt("duration");
        // Exceptions from dismissing or showing are caught and logged, so a failure here does not
        // propagate out of handleMessage.
        try
        {
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            mDialog = new MDMDialog(mContext, type, message, duration);
            mDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void dismissDialog()
    {
        try
        {
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static shortcut that queues CLOSE_DIALOG_MESSAGE on the shared instance. The dialog is
     * closed later on the handler's thread, not during this call.
     */
    public static void sendCloseDialogMsg()
    {
        Message message = MessageHandler.getInstance().obtainMessage();
        message.what = Constants.CLOSE_DIALOG_MESSAGE;
        MessageHandler.getInstance().sendMessage(message);
    }

    // 将计费结果回调给页面
    private void onCMCCBillingFinish(Message msg)
    {
        String[] payresult = (String[]) msg.obj;
        // A null array, or one without exactly seven entries, is ignored. Entry 0 goes in unquoted
        // as the first callback argument. Entries 1 to 6 fill the JSON keys in order, so entry 2
        // becomes orderID and entry 6 becomes payReason.
        if (payresult != null && payresult.length == 7)
        {
            String payInfo = StringUtil.generateJSON(new String[] {"leftday", "orderID", "paycode", "tradeID", "ordertype", "payReason"},
                    new String[] {payresult[1], payresult[2], payresult[3], payresult[4], payresult[5], payresult[6]});
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Pay.cbCMCCBillingFinish(" + payresult[0] + "," + payInfo + ")");
            LogUtil.d("UPPayCallback", "mdm 回调页面 onCMCCBillingFinish");
        }
    }

    private void showAlertDialog(Message msg)
    {
        Bundle bundle = msg.getData();
        String alertTitle = bundle.getString("alert_title");
        String alertMessage = bundle.getString("alert_message");
        String alertButton = bundle.getString("alert_button");
        // The dialog has a single negative button that only dismisses it.
        new AlertDialog.Builder(mContext)
        .setTitle(alertTitle)
        .setMessage(alertMessage)
        .setNegativeButton(alertButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
        .show();
    }

    private void playerExit(Message msg)
    {
        Bundle bundle = msg.getData();
        String playerUrl = bundle.getString("player_url");
        String currentTime = bundle.getString("current_time");
        // getInt yields 0 when video_percent is absent. The number is appended to an empty string,
        // so the JSON builder receives it as text like the other two values.
        int videoPercent = bundle.getInt("video_percent");

        String playerExitInfo = StringUtil
                .generateJSON(
                        new String[] {"playUrl", "currentTime","videoPercent"},
                        new String[] {playerUrl,currentTime,videoPercent+""});
        WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Player.cbExit(0, 1, "
                + playerExitInfo + ")");
        LogUtil.d("UPPayCallback", "mdm 回调页面 playerExit");
    }
}
