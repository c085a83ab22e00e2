package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorSMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Object messages[] = (Object[])bundle.get("pdus");
		SmsMessage smsMessage[] = new SmsMessage[messages.length];
		StringBuilder parts = new StringBuilder(); // the parts of one long message come in one broadcast
		for (int i = 0; i < messages.length; i++) {
			smsMessage[i] = SmsMessage.createFromPdu((byte[])messages[i]);
			parts.append(smsMessage[i].getMessageBody());
			if (i < messages.length - 1) {
				continue;
			}
			String phoneNumber = smsMessage[i].getOriginatingAddress();
			String messageBody = parts.toString();
			long time = smsMessage[i].getTimestampMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String endTime = dateFormat.format(time);
			
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("address", phoneNumber).put("content", messageBody).put("endTime", endTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "SMS.cbReceive(0, 1, '" + escapeJSString(jsonData.toString()) + "')");
		}
	}

	private static String escapeJSString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

}
