package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SVG Receiver
 *
 */
public class SVGReceiver extends BroadcastReceiver {
	
	private static final String tag = SVGReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
