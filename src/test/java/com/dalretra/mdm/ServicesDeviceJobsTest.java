/*
 * Exercises device-facing jobs with Robolectric shadows. These cover alarm scheduling through the
 * shadow AlarmManager and audio playback, recording and picking through the shadow MediaPlayer and
 * activity results. They also cover shake detection from injected accelerometer events and an
 * SMS_RECEIVED broadcast built from raw PDUs. Finally, they check the push and location services
 * posting to a local HttpServer. setUp installs one catch-all handler that records "path?body" for
 * every request and answers with pushReply, or "jsonp({})" when it is null. A test therefore sets
 * the reply before starting a service and inspects posts afterwards. Each test starts the page
 * itself, after resetting any static state it relies on, and reads page answers from
 * ServicesTestSupport.JS.
 */
package com.dalretra.mdm;

import static com.dalretra.mdm.ServicesTestSupport.JS;
import static com.dalretra.mdm.ServicesTestSupport.await;
import static com.dalretra.mdm.ServicesTestSupport.awaitJs;
import static com.dalretra.mdm.ServicesTestSupport.body;
import static com.dalretra.mdm.ServicesTestSupport.js;
import static com.dalretra.mdm.ServicesTestSupport.reply;
import static com.dalretra.mdm.ServicesTestSupport.setConfig;
import static com.dalretra.mdm.ServicesTestSupport.url;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.AlarmCallback;
import com.dalretra.mdm.callback.AudioCallback;
import com.dalretra.mdm.callback.ShakeCallback;
import com.dalretra.mdm.callback.WidgetOneCallback;
import com.dalretra.mdm.service.BackgroundService;
import com.dalretra.mdm.service.PushService;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.sun.net.httpserver.HttpServer;
import com.weiny.MmsPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** uexAlarm, uexAudio, uexShake, incoming SMS, push polling, boot and location check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTestSupport.RecordingWebView.class)
public class ServicesDeviceJobsTest {

	/**
	 * Each request as "path?body" in arrival order; server threads add to it while tests wait
	 * through await.
	 */
	private final List<String> posts = new ArrayList<>();
	/**
	 * The body sent back for every request; null means "jsonp({})". It is read on the server
	 * thread, so a test must set it before starting the service that polls.
	 */
	private String pushReply;
	private HttpServer server;
	private WebView page;
	private Context ctx;
	/**
	 * Shadow of the application's AlarmManager, used to read back scheduled alarms and their
	 * PendingIntents.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		server = ServicesTestSupport.server();
		server.createContext("/", ex -> {
			posts.add(ex.getRequestURI().getPath() + "?" + new String(body(ex), UTF_8));
			reply(ex, 200, (pushReply == null ? "jsonp({})" : pushReply).getBytes(UTF_8));
		});
		ctx = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" string in the default time zone to epoch milliseconds for
	 * comparing alarm trigger times.
	 */
	private static long time(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
	}

	@Test
	public void alarmsAreScheduledAndCancelled() throws Exception {
		ReflectionHelpers.setStaticField(AlarmCallback.class, "count", 0); // a new process
		page = ServicesTestSupport.start();
		AlarmCallback alarm = js(page, "uexAlarm");
		SharedPreferences prefs = ctx.getSharedPreferences("alarmContent", 0);
		// The type argument 0 passes straight through as the AlarmManager type; the alarm fires at
		// the parsed time and repeats every 60000 ms.
		alarm.setFixedTime(5, 0, "2031-02-03 04:05:06", 60000);
		ScheduledAlarm fixed = alarms.getScheduledAlarms().get(0);
		assertEquals(0, fixed.type);
		assertEquals(time("2031-02-03 04:05:06"), fixed.triggerAtTime);
		assertEquals(60000, fixed.interval);
		int code = shadowOf(fixed.operation).getRequestCode();
		// The PendingIntent's request code is stored under a key joined from all the arguments
		// with underscores, so a cancel with the same arguments can find it.
		assertEquals(code, prefs.getInt("5_0_2031-02-03 04:05:06_60000", -1));
		Intent intent = shadowOf(fixed.operation).getSavedIntent();
		assertEquals("com.tmeobi.mdm.set_alarm_time", intent.getAction());
		assertEquals(5, intent.getIntExtra("opCode", -1));

		// The repeat's end date travels in its Intent as endTime.
		alarm.setRepeat(6, 1, "2031-02-03 04:05:06", 1000, "2031-02-01", "2031-03-01");
		alarm.setUnique(7, 1, "2031-02-03 04:05:06");
		assertEquals(3, alarms.getScheduledAlarms().size());
		Intent repeat = shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent();
		assertEquals("2031-03-01", repeat.getStringExtra("endTime"));
		// A unique alarm carries alarmType 2 in its Intent.
		assertEquals(2, shadowOf(alarms.getScheduledAlarms().get(2).operation).getSavedIntent()
				.getIntExtra("alarmType", -1));

		// The cancel's time differs by one second, so no stored key matches.
		alarm.cancelUnique(7, 1, "2031-02-03 04:05:07"); // unknown key: nothing cancelled
		assertEquals(3, alarms.getScheduledAlarms().size());
		// the process starts again while the alarms stay scheduled: a new alarm replaces none of them
		ReflectionHelpers.setStaticField(AlarmCallback.class, "count", 0);
		alarm = js(ServicesTestSupport.start(), "uexAlarm");
		alarm.setUnique(8, 1, "2031-02-03 04:05:06");
		// A fourth alarm appears even though the counter restarted at 0, so the new request code
		// did not replace any of the three already scheduled.
		assertEquals(4, alarms.getScheduledAlarms().size());
		// Cancelling with the exact original arguments removes every alarm, including those
		// scheduled before the restart.
		alarm.cancelUnique(8, 1, "2031-02-03 04:05:06");
		alarm.cancelFixedTime(5, 0, "2031-02-03 04:05:06", 60000);
		alarm.cancelRepeat(6, 1, "2031-02-03 04:05:06", 1000, "2031-02-01", "2031-03-01");
		alarm.cancelUnique(7, 1, "2031-02-03 04:05:06");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void elapsedAlarmsCountFromBootAndBadTimesScheduleNothing() throws Exception {
		page = ServicesTestSupport.start();
		AlarmCallback alarm = js(page, "uexAlarm");
		// A time not in "yyyy-MM-dd HH:mm:ss" form fails to parse, and nothing is scheduled.
		alarm.setUnique(8, 1, "03/02/2031");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		String in1h = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + 3600000);
		// For ELAPSED_REALTIME, the wall-clock time is turned into its distance from now and added
		// to elapsedRealtime; the 2-second tolerance covers time passing between the clock reads.
		alarm.setUnique(9, AlarmManager.ELAPSED_REALTIME, in1h);
		long expected = SystemClock.elapsedRealtime() + 3600000;
		assertTrue(Math.abs(alarms.getScheduledAlarms().get(0).triggerAtTime - expected) < 2000);
	}

	@Test
	public void audioOpensPlaysRecordsAndPicks() throws Exception {
		page = ServicesTestSupport.start();
		AudioCallback audio = js(page, "uexAudio");
		File song = new File(Environment.getExternalStorageDirectory(), "DCIM/music/a.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new MediaInfo(4321, 0));
		audio.open("box://music/a.mp3");
		audio.start();
		MediaPlayer player = ReflectionHelpers.getField(audio, "mMediaPlayer");
		assertTrue(player.isPlaying());
		audio.seekTo(1000);
		// The seek completes through a posted callback, so the looper is run before reading the
		// position.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, player.getCurrentPosition());
		audio.pause();
		assertFalse(player.isPlaying());
		audio.release();
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new MediaInfo(50, 0));
		audio.open("wgt://beep.wav");
		// An empty path and a missing file both fail, with codes 1 and 2 respectively and duration
		// -1.
		audio.open("");
		audio.open("box://music/none.mp3");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the media store as an app of target 16 sees it: it takes the file path of a new row
		Robolectric.setupContentProvider(MediaJobsTest.MediaStoreProvider.class, "media");
		MediaJobsTest.MediaStoreProvider.PATHS.put(Uri.parse("content://media/external/audio/media/1"),
				"/sdcard/Music/picked.mp3");
		audio.startRecord();
		audio.stopRecord();
		audio.stopRecord(); // nothing more to stop: no second answer
		MmsPlayerActivity mms = ReflectionHelpers.getField(audio, "mmsPlayer");
		audio.playMms("{}");
		audio.closeMMSPlayer();
		assertNull("module_mms_key gate stays closed", mms.lastCall);

		Activity activity = (Activity) page.getContext();
		audio.pick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent picked = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("audio/*", picked.getType());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
		shadowOf(Looper.getMainLooper()).idle();

		// Answers in order: the two successful opens with their durations, the failed empty and
		// missing paths, a single recording answer despite two stopRecord calls, and the picked
		// path.
		assertEquals("javascript:uexAudio.cbOpen(0, 2, 4321)", JS.get(0));
		assertEquals("javascript:uexAudio.cbOpen(0, 2, 50)", JS.get(1));
		assertEquals("javascript:uexAudio.cbOpen(1, 2, -1)", JS.get(2));
		assertEquals("javascript:uexAudio.cbOpen(2, 2, -1)", JS.get(3));
		assertTrue(JS.get(4), JS.get(4).matches("javascript:uexAudio.cbRecord\\(0,'box://Audio/AID_\\d{8}_\\d{6}\\.3gpp'\\)"));
		assertEquals("javascript:uexAudio.cbPick(0,0,'/sdcard/Music/picked.mp3')", JS.get(5));
	}

	@Test
	public void ringtonePlaysOnTheAlarmStreamForTenSeconds() {
		page = ServicesTestSupport.start();
		AudioCallback audio = js(page, "uexAudio");
		Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, ring), new MediaInfo(60000, 0));
		AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// With the alarm stream at volume 0, playDefaultUri does not start playing.
		am.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		audio.playDefaultUri();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(audio, "mMediaPlayer")).isPlaying());
		am.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		audio.playDefaultUri();
		MediaPlayer player = ReflectionHelpers.getField(audio, "mMediaPlayer");
		assertTrue(player.isPlaying());
		// Advancing the clock by 10 seconds runs the scheduled stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(player.isPlaying());
		// EMULATE makes calls on a player in an invalid state behave as on a device instead of
		// throwing, so start and seek can be called on the released ringtone.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		audio.start(); // the released ringtone is not started again
		audio.seekTo(0);
	}

	@Test
	public void shakeReportsOnceEveryTwoSecondsAndVibrates() {
		SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		page = ServicesTestSupport.start();
		ShakeCallback shake = js(page, "uexShake");
		shake.startShake();
		// The first reading is close to gravity alone and produces no answer.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 3, 2, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JS.isEmpty());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0, -14, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		// The second reading, with a strong y value, is reported. The third, also strong, comes
		// right after it and is dropped, so only one answer appears.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 13, 0, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("javascript:uexShake.shakeCallBack('1')"), JS);
		// A reported shake vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		shake.stopShake();
		// stopShake unregisters the sensor listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void incomingSmsReachesTheTopPageAsParsableJson() throws Exception {
		page = ServicesTestSupport.start();
		// SMS-DELIVER from +8613800138000, 2024-05-06 07:08:09 UTC, 7-bit text "it's ok"
		byte[] pdu = hex("00040D91683108108300F00000425060708090000769FA690E7AAF01");
		// its second part (a long message's parts come in one broadcast), UCS-2 text "Reply \"YES\"" + line break + "to confirm"
		byte[] quoted = hex("00040D91683108108300F0000842506070809000"
				+ "2C005200650070006C0079002000220059004500530022000A0074006F00200063006F006E006600690072006D");
		// Both PDUs arrive in one broadcast under "pdus", and the receiver joins their texts into
		// one message.
		ctx.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu, quoted }));
		shadowOf(Looper.getMainLooper()).idle();

		// Both parts produce a single answer.
		assertEquals(1, JS.size());
		JSONObject json = smsJson(JS.get(0));
		assertEquals("+8613800138000", json.getString("address"));
		assertEquals("it's okReply \"YES\"\nto confirm", json.getString("content"));
		// The PDU's UTC timestamp is reported in the device's default time zone, so the expected
		// string is converted the same way.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(f.parse("2024-05-06 07:08:09")),
				json.getString("endTime"));
	}

	/** The JSON that a page's JavaScript gets from uexSMS.cbReceive(0, 1, '...'). */
	private static JSONObject smsJson(String js) throws Exception {
		// Unescapes the page string: a backslash followed by n becomes a line break, and a
		// backslash before any other character yields that character, so \' gives '. The answer
		// must sit on one line, so a raw line break in the content fails the check.
		String prefix = "javascript:uexSMS.cbReceive(0, 1, '";
		assertTrue(js, js.startsWith(prefix) && js.endsWith("')") && !js.contains("\n"));
		StringBuilder value = new StringBuilder();
		// Stops two characters before the end, dropping the closing quote and parenthesis.
		for (int i = prefix.length(); i < js.length() - 2; i++) {
			char c = js.charAt(i);
			value.append(c != '\\' ? c : js.charAt(++i) == 'n' ? '\n' : js.charAt(i));
		}
		return new JSONObject(value.toString());
	}

	/**
	 * Reads two hex digits per byte; a trailing odd digit is ignored.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** Points the push URL, read once at start-up, at the test's server. */
	private static void setPushUrl(String url) throws Exception {
		// Writes the URL straight into the field's static storage through Unsafe, at the base and
		// offset of the public PUSH_SERVICE_URL field, rather than through Field.set.
		Field f = Constants.class.getField("PUSH_SERVICE_URL");
		Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
		u.putObject(u.staticFieldBase(f), u.staticFieldOffset(f), url);
	}

	@Test
	public void pushPollingNotifiesAndStoresMessagesForThePage() throws Exception {
		setPushUrl(url(server, "/push"));
		ReflectionHelpers.setStaticField(DeviceUtil.class, "mContext", null); // started by the boot alarm
		// Two messages, each with a bcontent of the form key=json; the first has ticker text and
		// the second has empty content.
		pushReply = "jsonp({\"pushmsg\":[{\"content\":\"Sale today\",\"bcontent\":\"m1={\\\"id\\\":1}\"},"
				+ "{\"content\":\"\",\"bcontent\":\"m2={\\\"id\\\":2}\"}]})";
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		// Waits until the second and last message of the reply is stored.
		await(() -> ctx.getSharedPreferences("pushContent", 0).contains("m2"));

		SharedPreferences prefs = ctx.getSharedPreferences("pushContent", 0);
		String token = prefs.getString("device_id", "");
		// The device token sent to the server equals the stored uu_id.
		assertEquals(prefs.getString("uu_id", "?"), token);
		assertTrue(posts.get(0), posts.get(0).startsWith("/push?") && posts.get(0).contains("devicetoken=" + token)
				&& posts.get(0).contains("jsoncallback=jsonp"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// After both messages there is exactly one notification, and it carries the first
		// message's text.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sale today", n.tickerText.toString());
		// Tapping the notification opens MDMActivity with the notification_start extra.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MDMActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("notification_start", open.getStringExtra("notification_start"));

		page = ServicesTestSupport.start();
		WidgetOneCallback widgetOne = js(page, "uexWidgetOne");
		widgetOne.getPushMsg();
		String msgs = JS.get(0);
		// The two stored messages may come back in either order, so both orders are accepted.
		assertTrue(msgs, msgs.equals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[{\\\"id\\\":1},{\\\"id\\\":2}]')")
				|| msgs.equals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[{\\\"id\\\":2},{\\\"id\\\":1}]')"));
		// Deleting both keys leaves an empty array.
		widgetOne.deletePushMsg("m1");
		widgetOne.deletePushMsg("m2");
		widgetOne.getPushMsg();
		assertEquals("javascript:uexWidgetOne.cbGetPushMsg(0, 0, '[]')", JS.get(JS.size() - 1));

		// a reply that is not jsonp(...) with a pushmsg array changes nothing
		pushReply = "{\"pushmsg\":[{\"content\":\"x\",\"bcontent\":\"m3=3\"}]}";
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		// Waits for the second poll to reach the server, then runs the looper so that any
		// notification would already be posted before the checks.
		await(() -> posts.size() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertFalse(prefs.contains("m3"));
	}

	@Test
	public void bootSchedulesPushPollingOnlyWhenEnabled() {
		// setConfig returns the previous value, which is restored in finally so other tests see
		// the original config.
		String start = setConfig("push_service_start", "true");
		String url = setConfig("push_service_url", url(server, "/push"));
		try {
			ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			// Boot schedules a repeating RTC_WAKEUP alarm every 600000 ms (ten minutes) that
			// starts PushService.
			ScheduledAlarm poll = alarms.getScheduledAlarms().get(0);
			assertEquals(AlarmManager.RTC_WAKEUP, poll.type);
			assertEquals(600000, poll.interval);
			assertTrue(shadowOf(poll.operation).isService());
			assertEquals(PushService.class.getName(),
					shadowOf(poll.operation).getSavedIntent().getComponent().getClassName());

			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(poll.operation);
			setConfig("push_service_start", "false");
			ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(alarms.getScheduledAlarms().isEmpty());
		} finally {
			setConfig("push_service_start", start);
			setConfig("push_service_url", url);
		}
	}

	@Test
	public void backgroundServiceChecksInWithOneLocationFix() throws Exception {
		String old = setConfig("location_sign_in_url", url(server, "/bsc/signIn.do"));
		try {
			// Without a location fix, the service posts nothing.
			LocationClient.setLocation(null);
			Intent intent = new Intent(ctx, BackgroundService.class).putExtra("userId", "u7").putExtra("userToken", "t7");
			Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("no fix, no post", posts.isEmpty());

			LocationClient.setLocation(new BDLocation(30.5, 114.25, "East Rd 1"));
			Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 2);
			await(() -> posts.size() == 1);
			String post = posts.get(0);
			assertTrue(post, post.startsWith("/bsc/signIn.do?"));
			// Each form field is checked on its own, and the spaces in the address are
			// form-encoded as "+".
			for (String p : new String[] { "action=3", "latitude=30.5", "longitude=114.25", "address=East+Rd+1",
					"userid=u7", "usertoken=t7", "jsoncallback=jsonp" }) {
				assertTrue(post, post.contains(p));
			}
			// The user id and token from the Intent are saved to the "user" preferences.
			SharedPreferences user = ctx.getSharedPreferences("user", 0);
			assertEquals("u7", user.getString("userId", ""));
			assertEquals("t7", user.getString("userToken", ""));
		} finally {
			// Reset so the static location does not carry over into other tests.
			LocationClient.setLocation(null);
			setConfig("location_sign_in_url", old);
		}
	}
}
