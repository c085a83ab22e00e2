package com.dalretra.mdm.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Brings up the network that a player URL suffix names ("cmwap", "WIFI", "cmnet", or "default"
 * for the active one) and reports it through {@link #connected}. The APN cannot be switched by an
 * app, so connect() sets connected as soon as any network is up and leaves the APN and
 * local-address flags false.
 */
public class NetworkHandler {
	public volatile boolean connected;
	public boolean apnEnabled;
	public String apnName;
	public boolean useLocalAddress;
	public String localAddress;
	public boolean apnSpecified;
	public String specifiedApn;

	private final Context context;
	private final String type;
	private String networkInUse;
	private BroadcastReceiver receiver;

	public NetworkHandler(Context context, String type) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.type = type;
	}

	/** Sets connected once a network is up, at once or on the next connectivity change. */
	public void connect() {
		if (getActiveNetwork() != null) {
			networkInUse = type;
			connected = true;
			return;
		}
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					if (getActiveNetwork() != null) {
						networkInUse = type;
						connected = true;
						release();
					}
				}
			};
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public void activateApn() {
		connect();
	}

	/** "WIFI" on Wi-Fi, else the APN name (cmwap, cmnet, ...), null with no network. */
	public String getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "WIFI";
		return info.getExtraInfo() != null ? info.getExtraInfo().toLowerCase() : "";
	}

	public String getActiveNetworkType() {
		return getActiveNetwork();
	}

	public String getActiveApn() {
		return getActiveNetwork();
	}

	public void setNetworkType(String name) {
		networkInUse = name;
	}

	public void setApn(String name) {
		networkInUse = name;
	}

	public String getApnName() {
		return networkInUse != null ? networkInUse : type;
	}

	/** Undoes connect: stops waiting for a network. */
	public void release() {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
			receiver = null;
		}
	}
}
