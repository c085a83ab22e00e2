/*
 * Drives a two-step billing flow on this Handler's thread. A MSG_EVENT_PAY_VIEW_REQUEST message
 * carrying an MMPayVO stores that order and initialises PayServer with a new IAPListener bound to
 * this handler. When that listener reports that init has finished, it posts INIT_FINISH back here,
 * and the order is placed with the stored MMPayVO fields and the same listener. So a pay request
 * must set mmPayVO and mListener before INIT_FINISH arrives.
 */
package com.dalretra.mdm.uppay;

import ability.billing.server.PayServer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalretra.mdm.model.MMPayVO;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.ToastUtil;

import mm.purchasesdk.OnCartoonPayListener;

public class IAPHandler extends Handler {
	private static String TAG = IAPHandler.class.getSimpleName();
	// 初始化会费结束
	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	private MMPayVO mmPayVO;
	private IAPListener mListener;
	private Context context;
	public static final int MSG_EVENT_PAY_VIEW_REQUEST = 10005;

	public IAPHandler() {

	}

	public IAPHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case INIT_FINISH:
			MessageHandler.getInstance().sendEmptyMessage(13);
			boolean result = false;
			try {
				result = order(mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				MessageHandler.getInstance().sendEmptyMessage(12);
			}
			break;
		case MSG_EVENT_PAY_VIEW_REQUEST:
			mmPayVO = (MMPayVO) msg.obj;
			payRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false instead of throwing when PayServer.order fails, so INIT_FINISH then skips
	 * message 12.
	 */
	private boolean order(OnCartoonPayListener listener) {
		boolean tag = true;
		try {
			PayServer.getInstance().order(mmPayVO.channelID, mmPayVO.contentCode,
					mmPayVO.contentType, mmPayVO.seriesType, mmPayVO.definition, mmPayVO.productId,
					mmPayVO.way, mmPayVO.pageNum, mmPayVO.pageSize, listener);
		} catch (Exception e) {
			Log.d(TAG, "order catch a exception: " + e.getMessage());
			tag = false;
		}

		return tag;
	}

	private void payRequest() {
		mListener = new IAPListener(this);
		int result = PayServer.getInstance().init(context, Constants.CHINA_MOBILE_PAY_APPID,
				Constants.CHINA_MOBILE_PAY_APPKEY, 10000, mListener);
		LogUtil.d(TAG, "result:" + result);
		// Message 12 is sent as soon as init is requested, without waiting for onInitFinish.
		MessageHandler.getInstance().sendEmptyMessage(12);
	}

	private void initShow(String msg) {
		ToastUtil.promptLongTime(context, msg);
	}
}
