/*
 * Stand-in for the Ancda camera SDK's session (com.ancda.sdk.AncdaSession), the client of the
 * Ancda monitoring service. There is no service here: the session knows only the accounts,
 * nodes and cameras that a caller gives it (addAccount, addNode, addCamera). Login answers its
 * handlers with the SDK's events: 769 connecting, 772 logging in, then 773 logged in for a known
 * account, or 771 failed (wparam 1025 server unreachable when no account is known on that
 * host:port, 1026 with lparam 7 for a wrong user or password). It never logs in by itself.
 */
package com.ancda.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AncdaSession {
	private static final AncdaSession INSTANCE = new AncdaSession();

	private final List<Handler> handlers = new ArrayList<Handler>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, List<AncdaCamera>> cameras = new HashMap<String, List<AncdaCamera>>();
	private final Map<String, List<AncdaNode>> nodes = new HashMap<String, List<AncdaNode>>();
	private boolean loggedIn;

	public static AncdaSession shareInstance() {
		return INSTANCE;
	}

	public void addAccount(String host, int port, String user, String pwd) {
		accounts.put(host + ":" + (short) port + "/" + user, pwd);
	}

	public void addNode(String parentKey, String name, String key) {
		AncdaNode node = new AncdaNode();
		node.Name = name;
		node.Key = key;
		list(nodes, parentKey).add(node);
	}

	public void addCamera(String nodeKey, String name, String key, boolean online) {
		AncdaCamera camera = new AncdaCamera();
		camera.Name = name;
		camera.Key = key;
		camera.isOnline = online;
		list(cameras, nodeKey).add(camera);
	}

	/** The camera with this key while logged in, else null. */
	public AncdaCamera findCamera(String key) {
		if (loggedIn)
			for (List<AncdaCamera> l : cameras.values())
				for (AncdaCamera c : l)
					if (c.Key != null && c.Key.equals(key))
						return c;
		return null;
	}

	public void addHandler(Handler handler) {
		handlers.add(handler);
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public void Login(String host, short port, String user, String pwd) {
		send(769, 0, 0);
		boolean hostKnown = false;
		for (String account : accounts.keySet())
			hostKnown |= account.startsWith(host + ":" + port + "/");
		if (!hostKnown) {
			send(771, 1025, 0);
			return;
		}
		send(772, 0, 0);
		String known = accounts.get(host + ":" + port + "/" + user);
		if (known == null || !known.equals(pwd)) {
			send(771, 1026, 7);
			return;
		}
		loggedIn = true;
		send(773, 0, 0);
	}

	public void Logout() {
		loggedIn = false;
	}

	public AncdaCamera[] GetCamera(String nodeKey) {
		List<AncdaCamera> l = loggedIn ? cameras.get(nodeKey) : null;
		return l == null ? null : l.toArray(new AncdaCamera[l.size()]);
	}

	public AncdaNode[] GetNode(String nodeKey) {
		List<AncdaNode> l = loggedIn ? nodes.get(nodeKey) : null;
		return l == null ? null : l.toArray(new AncdaNode[l.size()]);
	}

	private void send(int event, int wparam, int lparam) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("event", event);
			b.putInt("wparam", wparam);
			b.putInt("lparam", lparam);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> l = map.get(key);
		if (l == null)
			map.put(key, l = new ArrayList<T>());
		return l;
	}
}
