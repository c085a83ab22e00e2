/*
 * Robolectric tests for the JavaScript bridge objects that StartTest.start() registers on the root
 * WebView. Each test starts fresh, fetches one interface by its bridge name through object(), and
 * calls its methods directly as page script would. It then reads the last URL the WebView loaded
 * through js() to see which javascript: callback answered. Call order matters here: a widget is
 * installed before it is started, finished and removed. Robolectric shadows fake the package
 * manager, vibrator and connectivity services so the results can be asserted.
 */
package com.dalretra.mdm;

import static com.dalretra.mdm.WindowJobsTest.idle;
import static com.dalretra.mdm.WindowJobsTest.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.DeviceCallback;
import com.dalretra.mdm.callback.NetCallback;
import com.dalretra.mdm.callback.WidgetCallback;
import com.dalretra.mdm.callback.WidgetOneCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WidgetDeviceJobsTest {

	/**
	 * Returns whatever the shadow recorded for addJavascriptInterface under that name; callers
	 * cast it to the matching callback type.
	 */
	private static Object object(WebView webView, String name) {
		return shadowOf(webView).getJavascriptInterface(name);
	}

	@Test
	public void widgetsInstallStartAndRemove() throws Exception {
		WebView root = StartTest.start();
		WidgetCallback widget = (WidgetCallback) object(root, "uexWidget");
		File zip = new File(Environment.getExternalStorageDirectory(), "DCIM/shop.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The archive needs a www folder: index.html is what startWidget opens, and config.xml
		// supplies the id, version and name that getWidgetInfo returns as JSON.
		out.putNextEntry(new ZipEntry("www/index.html"));
		out.write("<html></html>".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("www/config.xml"));
		out.write("<widget id=\"shop\" version=\"2.0\"><name>Shop</name></widget>".getBytes("UTF-8"));
		out.close();

		// The last callback argument is 1 before installation and 0 once the widget is installed.
		widget.isWidgetInstalled("shop");
		assertEquals("javascript:uexWidget.cbIsWidgetInstalled(0,2,1)", js(root));
		// A name containing ../ is refused without any reply, so the last loaded URL is still the
		// previous isWidgetInstalled answer.
		widget.installWidget("../shop", "box://shop.zip");
		assertEquals("no install outside the widget root", "javascript:uexWidget.cbIsWidgetInstalled(0,2,1)", js(root));
		widget.installWidget("shop", "box://shop.zip");
		assertEquals("javascript:uexWidget.cbInstallWidget(0,2,0)", js(root));
		widget.isWidgetInstalled("shop");
		assertEquals("javascript:uexWidget.cbIsWidgetInstalled(0,2,0)", js(root));
		widget.getWidgetInfo("shop");
		assertEquals("javascript:uexWidget.cbGetWidgetInfo(0,1,'{\"id\":\"shop\",\"version\":\"2.0\",\"name\":\"Shop\"}')", js(root));

		// Starting goes through the page's openwin function with the unpacked www/index.html under
		// MDM/widgets/shop, and passes the 10 as a quoted string.
		widget.startWidget("shop", 10, "", "");
		String dir = Environment.getExternalStorageDirectory() + "/MDM/widgets/shop";
		assertEquals("javascript:openwin('shop', '" + dir + "/www/index.html','10')", js(root));
		// Finishing a widget closes the current window in the same way uexWindow.close(-1) does.
		widget.finishWidget("shop");
		assertEquals("javascript:uexWindow.close(-1)", js(root));

		widget.removeWidget("shop");
		assertEquals("javascript:uexWidget.cbRemoveWidget(0,2,0)", js(root));
		// Once removed, the widget can no longer start, and the failure is reported as 2 in the
		// last argument.
		widget.startWidget("shop", 10, "", "");
		assertEquals("javascript:uexWidget.cbStartWidget(0,2,2)", js(root));
	}

	@Test
	public void otherApps() {
		WebView root = StartTest.start();
		WidgetCallback widget = (WidgetCallback) object(root, "uexWidget");
		Activity activity = (Activity) root.getContext();
		// Each app request starts an activity, and getNextStartedActivity consumes them in order,
		// so every assertion checks the intent from the call just before it.
		widget.installApp("box://a.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/DCIM/a.apk"));
		widget.uninstallApk("com.x");
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
		widget.loadApp(Intent.ACTION_VIEW, "text/plain", "file:///a.txt");
		assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

		// Registering the package with the shadow package manager makes checkApkExist report 1;
		// com.none is not registered and gets 0.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other";
		other.applicationInfo = new android.content.pm.ApplicationInfo();
		other.applicationInfo.packageName = "com.other";
		shadowOf(activity.getPackageManager()).installPackage(other);
		widget.checkApkExist("com.other");
		assertEquals("javascript:uexWidget.cbApkExist('com.other', 1 )", js(root));
		widget.checkApkExist("com.none");
		assertEquals("javascript:uexWidget.cbApkExist('com.none', 0 )", js(root));
		// No process runs under com.none, so the started check answers 0.
		widget.checkAppStarted("com.none");
		assertEquals("javascript:uexWidget.cbcheckAppStarted('com.none',0)", js(root));
	}

	@Test
	public void widgetOneInfoPlatformAndPushMessages() {
		WebView root = StartTest.start();
		WidgetOneCallback one = (WidgetOneCallback) object(root, "uexWidgetOne");
		// Only the prefix is fixed: the reply begins with a JSON object whose id is mdm.
		one.getCurrentWidgetInfo();
		assertTrue(js(root).startsWith("javascript:uexWidgetOne.cbGetCurrentWidgetInfo(0,1,'{\"id\":\"mdm\""));
		one.getPlatform();
		assertEquals("javascript:uexWidgetOne.cbGetPlatform(0, 0, 1)", js(root));

		// Push messages are read from the pushContent preferences; with only device_id and uu_id
		// stored, the reply is an empty array.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pushContent", Context.MODE_PRIVATE);
		prefs.edit().putString("device_id", "d").putString("uu_id", "u").commit();
		one.getPushMsg();
		assertEquals("no messages", "javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[]')", js(root));
		// The message contains an apostrophe, so the reply escapes double quotes as \" and the
		// apostrophe as \', which keeps it intact inside the single-quoted JavaScript argument.
		prefs.edit().putString("m1", "{\"title\":\"Farmer's market\"}").commit();
		MDMActivity.hasPushMsg = true;
		one.getPushMsg();
		assertEquals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[{\\\"title\\\":\\\"Farmer\\'s market\\\"}]')", js(root));
		// Reading the messages also clears the MDMActivity.hasPushMsg flag.
		assertFalse(MDMActivity.hasPushMsg);
		// Deleting removes the key from the preferences and answers 0.
		one.deletePushMsg("m1");
		assertEquals("javascript:uexWidgetOne.cbDeletePushMsg(0, 0, 0)", js(root));
		assertFalse(prefs.contains("m1"));
		one.exit();
		assertEquals("javascript:uexWindow.close(-1)", js(root));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void deviceInfoAndVibration() {
		WebView root = StartTest.start();
		DeviceCallback device = (DeviceCallback) object(root, "uexDevice");
		// getInfo takes a numeric code as a string: 1 gives the OS, 20 gives c_id, 11 gives a
		// deviceToken (its value varies, hence the regex), 16 gives the screen width in pixels,
		// and an unknown code such as 99 gives an empty payload.
		device.getInfo("1");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"os\": \"Android" + Build.VERSION.RELEASE + "\"}')", js(root));
		device.getInfo("20");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"c_id\" : \"mdm\"}')", js(root));
		device.getInfo("11");
		assertTrue(js(root).matches("javascript:uexDevice\\.cbGetInfo\\(0,1,'\\{\"deviceToken\": \"[^\"]+\"\\}'\\)"));
		device.getInfo("16");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'{\"width\" : \""
				+ root.getResources().getDisplayMetrics().widthPixels + "\"}')", js(root));
		device.getInfo("99");
		assertEquals("javascript:uexDevice.cbGetInfo(0,1,'')", js(root));

		// The duration reaches the Vibrator service unchanged, and cancelVibrate stops it.
		device.vibrate(300);
		Vibrator vibrator = (Vibrator) root.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		device.cancelVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void networkState() {
		WebView root = StartTest.start();
		NetCallback net = (NetCallback) object(root, "uexNet");
		ConnectivityManager cm = (ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a connected wifi network as the active one, availability is 'true' and the state is
		// 'wifi'.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		net.isNetworkAvailable();
		assertEquals("javascript:uexNet.cbNetAvailable(0,1,'true')", js(root));
		net.getNetState();
		assertEquals("javascript:uexNet.cbNetState(0,1,'wifi')", js(root));

		// Both the wifi and mobile entries are marked disconnected, and after that the answers
		// become 'false' and 'not_connected'.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		net.isNetworkAvailable();
		assertEquals("javascript:uexNet.cbNetAvailable(0,1,'false')", js(root));
		net.getNetState();
		assertEquals("javascript:uexNet.cbNetState(0,1,'not_connected')", js(root));
	}
}
