/*
 * Helpers shared by tests that drive the app's JavaScript bridges. When a test registers
 * RecordingWebView as a shadow, every URL loaded into any WebView is added to the static JS list.
 * start() launches the activity and then empties that list. await and awaitJs keep idling the main
 * looper until a condition holds or a given call has been recorded. A loopback HttpServer on a
 * free port, with body and reply, lets a test answer the app's requests, and setConfig edits the
 * properties that PropertiesUtil holds in a static field.
 */
package com.dalretra.mdm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.util.PropertiesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the services tests: every JS call that reaches a WebView, a loopback server, waiting. */
final class ServicesTestSupport {

	/** Every loadUrl of every WebView, in order. */
	static final List<String> JS = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Takes effect only in tests that list it among their shadows. Calling super first keeps the
	 * normal ShadowWebView bookkeeping, so getLastLoadedUrl still works alongside the JS list.
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url) {
			super.loadUrl(url);
			JS.add(url);
		}
	}

	static WebView start() {
		WebView root = StartTest.start();
		// Clearing after the launch drops the index page load and the onload call, so later checks
		// see only what the test itself caused.
		JS.clear();
		return root;
	}

	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException where the result is
	 * assigned, not here.
	 */
	static <T> T js(WebView page, String name) {
		@SuppressWarnings("unchecked")
		T o = (T) shadowOf(page).getJavascriptInterface(name);
		return o;
	}

	/** Idles the main looper until the condition holds (background threads run meanwhile). */
	static void await(BooleanSupplier condition) {
		// The budget is 10 s of wall-clock time. Each pass runs queued main-thread work, checks
		// the condition, then sleeps 20 ms so worker threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The message lists every recorded call, which shows what the page did receive before the
		// timeout.
		fail("timed out; JS so far: " + JS);
	}

	static void awaitJs(String js) {
		await(() -> JS.contains(js));
	}

	static HttpServer server() throws IOException {
		// Port 0 lets the system choose a free port, and url() reads it back. A backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// The declared length is body.length, which is exactly the number of bytes written next.
		// close() then ends the exchange.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Sets a config.properties value for this run; returns the old one. */
	static String setConfig(String key, String value) {
		// The properties object is reached by reflection on the static field "config", so a change
		// lasts for the rest of the run. Callers should restore the returned old value afterwards.
		// A null value removes the key, and the result is null when the key was absent.
		Properties config = ReflectionHelpers.getStaticField(PropertiesUtil.class, "config");
		Object old = value == null ? config.remove(key) : config.setProperty(key, value);
		return (String) old;
	}
}
