/*
 * setUp starts a server on the fixed port in BASE that answers from the replies map and records
 * each request URI. It also reports external storage as mounted with free space, starts the
 * activity and takes the uexSVGKit bridge. Tests call openSVG with a JSON map list built by
 * maps(), add marks and show a map. They then poll with await until the SvgUIGroupRelative overlay
 * in the root layout shows a finished SVGImageView. Checks use rectangles recorded on a shadow
 * canvas, cache files named by the MD5 of a URL or key, tab views and the last JS call. touch and
 * tap build one- or two-finger MotionEvents for taps, drags and pinches.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;
import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.callback.SvgCallback;
import com.dalretra.mdm.component.ComponentRegistry;
import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.svg.floatview.SvgAsyncAdapter;
import com.dalretra.mdm.svg.floatview.SvgUIGroupRelative;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ImageSDcardCache;
import com.dalretra.mdm.util.Md5Util;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The uexSVGKit jobs, run from MDMActivity against a loopback server (www/MDMConfig.json). */
@RunWith(RobolectricTestRunner.class)
public class SvgJobsTest {

	/**
	 * A fixed port, because every map and service URL in these tests is built on BASE. If another
	 * server already holds port 8080, setUp fails.
	 */
	static final String BASE = "http://127.0.0.1:8080";
	/** 200 x 100 user units; at 1.9 px per unit A1 is (19,19)-(95,76) and B2 (114,19)-(190,76); H outlines both. */
	static final String MAP = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\"><g>"
			+ "<rect id=\"A1\" x=\"10\" y=\"10\" width=\"40\" height=\"30\" fill=\"#eeeeee\"/>"
			+ "<rect id=\"B2\" x=\"60\" y=\"10\" width=\"40\" height=\"30\"/>"
			+ "<rect id=\"H\" x=\"0\" y=\"0\" width=\"200\" height=\"100\"/>"
			+ "<text x=\"12\" y=\"30\" font-size=\"10\">A1 <tspan>Co</tspan></text></g></svg>";
	/**
	 * Two maps: h1.svg with id m1 and h2.svg with id m2.
	 */
	static final String TWO_MAPS = maps("Hall 1", "Hall 2");

	/**
	 * Keyed by request path, except company.do, which is keyed by path plus "?boothNo=…". The map
	 * is synchronized because the server thread reads it while the test thread edits it.
	 */
	final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Full request URIs in arrival order, with their queries, so tests can check the parameters
	 * sent.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	HttpServer server;
	WebView page;
	SvgCallback svg;

	static String maps(String... names) {
		StringBuilder json = new StringBuilder("[");
		// Indexes count from 1, so maps("A", "B") gives entries h1.svg/m1/A and h2.svg/m2/B. Names
		// are inserted without JSON escaping.
		for (int i = 1; i <= names.length; i++) {
			json.append(i > 1 ? "," : "").append("{\"url\":\"" + BASE + "/maps/h" + i + ".svg\",\"mapid\":\"m" + i
					+ "\",\"name\":\"" + names[i - 1] + "\"}");
		}
		return json.append("]").toString();
	}

	@Before
	public void setUp() throws Exception {
		replies.put("/maps/h1.svg", MAP);
		replies.put("/maps/h2.svg", MAP);
		replies.put("/maps/h3.svg", MAP);
		replies.put("/epg/company.do?boothNo=A1", "{\"result\":{\"id\":\"42\",\"companyName\":\"ACME\"}}");
		// B2 has an empty id and name, which the app shows as "no company" with the go button
		// hidden.
		replies.put("/epg/company.do?boothNo=B2", "{\"result\":{\"id\":\"\",\"companyName\":\"\"}}");
		replies.put("/epg/getThumbnails.do", "{\"result\":{\"file_path\":\"hall.png\"}}");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				String uri = ex.getRequestURI().toString();
				requests.add(uri);
				String path = ex.getRequestURI().getPath();
				String query = String.valueOf(ex.getRequestURI().getQuery());
				// Keeps only the boothNo parameter. For example,
				// "action=companyName&hallId=m1&boothNo=A1" becomes "?boothNo=A1". A missing query
				// reads as "null", so that lookup finds no reply.
				String booth = query.replaceAll(".*(boothNo=[^&]*).*", "?$1");
				String body = replies.get(path.endsWith("company.do") ? path + booth : path);
				try {
					// An unknown path gets a 404 with the body "no", which the tests use to
					// simulate failed downloads.
					byte[] bytes = (body == null ? "no" : body).getBytes("UTF-8");
					ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
					OutputStream out = ex.getResponseBody();
					out.write(bytes);
					out.close();
				} catch (Exception e) {
					ex.close();
				}
			}
		});
		server.start();
		// A mounted card with 50000 free blocks lets the code that writes the on-card cache run
		// under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		page = StartTest.start();
		svg = (SvgCallback) shadowOf(page).getJavascriptInterface("uexSVGKit");
	}

	@After
	public void tearDown() {
		// Stopping at once frees port 8080 for the next test's setUp.
		server.stop(0);
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Up to 1000 passes of idle, check and a 10 ms sleep, about 10 s plus the idling time.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	static File cache(String name) {
		// Cache files are named by the MD5 of a URL or key under the card's cache folder. Besides
		// URLs, keys such as "h1.svg1.9" (file name plus scale) are used.
		return new File(SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY + Md5Util.md5(name));
	}

	static SvgUIGroupRelative overlay() {
		// Returns the first SvgUIGroupRelative attached to the root layout, or null when none is
		// attached.
		ViewGroup root = ComponentRegistry.getRootLayout();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SvgUIGroupRelative) {
				return (SvgUIGroupRelative) root.getChildAt(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View parent, String id) {
		// Looks the view up by resource name through ResourcesUtil. The cast is unchecked, so a
		// wrong T fails at the caller.
		return (T) parent.findViewById(ResourcesUtil.getIDResIndentifier(id));
	}

	/** Shows the map and waits until the page shows its drawable (a new one when one was shown). */
	SVGImageView show(String mapId) throws Exception {
		svg.showMap(mapId);
		// With null as the old value, any image that has a drawable and has finished rendering is
		// accepted.
		return awaitPage(null);
	}

	static SVGImageView awaitPage(final Object before) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				SvgUIGroupRelative o = overlay();
				SVGImageView img = o == null ? null : (SVGImageView) find(o, "showImg");
				// The old value can be either an image view or a drawable, so both a new view and
				// a new drawable on the same view end the wait. Rendering must also have finished.
				return img != null && img != before && img.getDrawable() != null && img.getDrawable() != before
						&& img.isFinishRender();
			}
		});
		return find(overlay(), "showImg");
	}

	/** Rects drawn over the page in the given colour (alpha ignored). */
	static List<RectF> drawn(SVGImageView img, int color) {
		// Draws the view onto a fresh bitmap canvas. The canvas shadow records each drawRect with
		// its paint, which is what the marks are read from.
		Canvas canvas = new Canvas(Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888));
		img.draw(canvas);
		ShadowCanvas shadow = Shadow.extract(canvas);
		List<RectF> rects = new ArrayList<RectF>();
		for (int i = 0; i < shadow.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent e = shadow.getDrawnRect(i);
			// Only RGB is compared, so a half-transparent red such as 0x80FF0000 still matches
			// Color.RED.
			if ((e.paint.getColor() & 0xffffff) == (color & 0xffffff)) {
				rects.add(new RectF(e.left, e.top, e.right, e.bottom));
			}
		}
		return rects;
	}

	static void touch(View v, int action, float... xy) {
		// The values are read as x,y pairs, and an odd trailing value is ignored. Pointer ids run
		// from 0 to count-1 in the order given.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, with a scale of 1 for both x and y precision
		// and 0 for every remaining field.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	String lastJs() {
		return shadowOf(page).getLastLoadedUrl();
	}

	static void assertRect(RectF expected, RectF actual) {
		// Both rects are rounded to whole pixels and compared as short strings, so sub-pixel drift
		// does not fail the check.
		assertEquals(expected.toShortString(), new RectF(Math.round(actual.left), Math.round(actual.top),
				Math.round(actual.right), Math.round(actual.bottom)).toShortString());
	}

	@Test
	public void showMapFetchesEveryMapAndCentresTheMarks() throws Exception {
		svg.openSVG(TWO_MAPS);
		// Marks added before showMap are kept for later. The "[7]" list for m2 gives a number
		// rather than a booth id.
		svg.addMark("m1", "[\"A1\"]");
		svg.addMark("m2", "[7]");
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is attached to the screen until showMap is called.
		assertNull("prepared, not shown", overlay());

		// "M1" in upper case still opens map m1, as the cache file and the selected first tab
		// below confirm.
		SVGImageView img = show("M1");
		SvgUIGroupRelative o = overlay();
		assertEquals("svg_map", TmbWindow.getCurrentWebPage().getAppendChild().get(0));
		assertTrue(cache(BASE + "/maps/h1.svg").exists());
		// Both maps in the list are downloaded, although only the first is shown.
		assertTrue("the second missing map is fetched too", cache(BASE + "/maps/h2.svg").exists());
		assertTrue(cache("h1.svg1.9").exists());
		// Six elements are counted: the group, three rects, the text and the tspan.
		assertEquals("g, 3 rects, text, tspan parsed and drawn", 6, SvgAsyncAdapter.progressNum);
		assertEquals(SvgAsyncAdapter.svgChildNum, SvgAsyncAdapter.progressNum);

		ViewGroup tabs = find(o, "tittle_outer");
		assertEquals(2, tabs.getChildCount());
		// The selected tab is red and the others are gray.
		assertEquals(Color.RED, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());

		// The overlay width and height are halved as ints before the result becomes a float.
		float cx = o.getWidth() / 2, cy = o.getHeight() / 2;
		List<RectF> marks = drawn(img, Color.RED);
		assertEquals(1, marks.size());
		// The mark's top-left corner sits at the overlay centre. Its size is A1's 40×30 units at
		// 1.9 px per unit: 40 × 1.9 = 76 and 30 × 1.9 = 57.
		assertRect(new RectF(cx, cy, cx + 76, cy + 57), marks.get(0));
	}

	@Test
	public void marksAddedLaterAreDrawnOnTheirMapOnly() throws Exception {
		svg.openSVG(TWO_MAPS);
		final SVGImageView img = show("m1");
		assertTrue(drawn(img, Color.RED).isEmpty());

		svg.addMark("m1", "[\"A1\"]");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !drawn(img, Color.RED).isEmpty();
			}
		});
		assertEquals(1, drawn(img, Color.RED).size());
		// Added while map 1 is shown, this mark must appear only when map 2 is shown.
		svg.addMark("m2", "[\"B2\"]");

		ViewGroup tabs = find(overlay(), "tittle_outer");
		// Clicking a tab marks it red at once and loads that map, which is awaited next.
		tabs.getChildAt(1).performClick();
		assertEquals(Color.RED, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		SVGImageView second = awaitPage(img);
		assertTrue(cache("h2.svg1.9").exists());
		List<RectF> marks = drawn(second, Color.RED);
		assertEquals("only B2 of map 2", 1, marks.size());
		float cx = overlay().getWidth() / 2, cy = overlay().getHeight() / 2;
		assertRect(new RectF(cx, cy, cx + 76, cy + 57), marks.get(0));
	}

	@Test
	public void aSecondMarkListIsCentredToo() throws Exception {
		svg.openSVG(TWO_MAPS);
		svg.addMark("m1", "[\"A1\"]");
		SVGImageView img = show("m1");
		// A second mark list for the shown map triggers a redraw, so the test waits for a new
		// drawable. B2 is also 40×30, so the centred rect has the same size.
		svg.addMark("m1", "[\"B2\"]");
		awaitPage(img.getDrawable());
		float cx = overlay().getWidth() / 2, cy = overlay().getHeight() / 2;
		assertRect(new RectF(cx, cy, cx + 76, cy + 57), drawn(img, Color.RED).get(0));
	}

	@Test
	public void anEmptyMapListShowsNoTabs() throws Exception {
		// With an empty list, the view flow still gets children but no tab is made.
		svg.openSVG("[]");
		svg.showMap("x");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) find(overlay(), "viewflow")).getChildCount() > 0;
			}
		});
		assertEquals(0, ((ViewGroup) find(overlay(), "tittle_outer")).getChildCount());
	}

	@Test
	public void searchReportsTheShownMapAndTheArrowScrollsTheTabs() throws Exception {
		// Long names make the tab row wider than the screen, so the right arrow has room to
		// scroll.
		String name = "Exhibition hall with a rather long name for the tab row of the floor map";
		svg.openSVG(maps(name + " 1", name + " 2", name + " 3"));
		SVGImageView first = show("m1");
		SvgUIGroupRelative o = overlay();
		View search = find(o, "search");
		search.performClick();
		// Search reports the id of the map now shown.
		assertEquals("javascript:uexSVGKit.cbSearch(\"m1\")", lastJs());

		ViewGroup tabs = find(o, "tittle_outer");
		tabs.getChildAt(2).performClick();
		awaitPage(first);
		search.performClick();
		assertEquals("javascript:uexSVGKit.cbSearch(\"m3\")", lastJs());

		HorizontalScrollView row = find(o, "ll_viewpager");
		assertEquals(0, row.getScrollX());
		find(o, "rightArr").performClick();
		// The row starts unscrolled, and the arrow moves it right.
		assertTrue(row.getScrollX() > 0);
	}

	@Test
	public void tapOnABoothAsksForItsCompany() throws Exception {
		svg.openSVG(TWO_MAPS);
		svg.addMark("m1", "[\"A1\"]");
		SVGImageView img = show("m1");
		final SvgUIGroupRelative o = overlay();
		// The only red rect is A1's mark. Tapping 10 px inside it selects A1.
		RectF a1 = drawn(img, Color.RED).get(0);
		tap(img, a1.left + 10, a1.top + 10);
		// The tapped booth is outlined in blue over exactly the same rect.
		assertRect(a1, drawn(img, Color.BLUE).get(0));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((View) find(o, "showDialog")).getVisibility() == View.VISIBLE;
			}
		});
		// The last request must be the company lookup, carrying action, hallId and boothNo.
		String asked = requests.get(requests.size() - 1);
		assertTrue(asked, asked.startsWith("/epg/company.do?") && asked.contains("action=companyName")
				&& asked.contains("hallId=m1") && asked.contains("boothNo=A1"));
		assertEquals("A1", ((TextView) find(o, "dialogtittle")).getText().toString());
		assertEquals("ACME", ((TextView) find(o, "info")).getText().toString());
		View go = find(o, "gotoBtn");
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		// The go button sends the company id 42 to the page and hides the dialog.
		assertEquals("javascript:uexSVGKit.cbOpenCDetail(42)", lastJs());
		assertEquals(View.GONE, ((View) find(o, "showDialog")).getVisibility());

		// A1 starts at 19 px and B2 at 114 px, 95 px apart, so a1.left + 105 lands 10 px inside
		// B2.
		tap(img, a1.left + 105, a1.top + 10);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((View) find(o, "showDialog")).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("B2", ((TextView) find(o, "dialogtittle")).getText().toString());
		assertEquals(o.getResources().getString(ResourcesUtil.getStringResIndentifier("svg_no_company")),
				((TextView) find(o, "info")).getText().toString());
		assertEquals(View.GONE, go.getVisibility());
	}

	@Test
	public void hallOverviewOpensTheImageBrowser() throws Exception {
		svg.openSVG(TWO_MAPS);
		show("m1");
		// The snapshot button asks getThumbnails.do for a file name and opens the image browser
		// with BASE + "/img/" + file_path.
		find(overlay(), "snapBtn").performClick();
		final Activity activity = (Activity) page.getContext();
		final Intent[] started = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		assertEquals(ImageBrowseActivity.class.getName(), started[0].getComponent().getClassName());
		String[] urls = started[0].getStringArrayExtra("imageUrlSet");
		assertEquals(BASE + "/img/hall.png", urls[0]);
		// The reply is also cached under the request URL, which the offline test relies on.
		assertTrue(cache(BASE + "/epg/getThumbnails.do?appid=YOUR_APP_ID").exists());

		// The extras are replaced so the browser gets two URLs and a start index given as the
		// string "1".
		started[0].putExtra("imageUrlSet", new String[] { urls[0], BASE + "/img/b.png" });
		started[0].putExtra("activeIndex", "1");
		ImageBrowseActivity browser = Robolectric.buildActivity(ImageBrowseActivity.class, started[0]).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void dragAndPinchMoveTheMapAndTheMarksFollow() throws Exception {
		svg.openSVG(TWO_MAPS);
		svg.addMark("m1", "[\"A1\"]");
		SVGImageView img = show("m1");
		RectF mark = drawn(img, Color.RED).get(0);

		// A one-finger drag of (+50, +60) must move the mark by the same offset.
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		touch(img, MotionEvent.ACTION_MOVE, 150, 160);
		touch(img, MotionEvent.ACTION_UP, 150, 160);
		mark.offset(50, 60);
		assertRect(mark, drawn(img, Color.RED).get(0));

		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		// The second pointer's index goes in the action's pointer bits. The fingers move from 100
		// px apart to 200 px apart, which gives a scale of 2.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		touch(img, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(img, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100);
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001);
		assertEquals(2 * mark.width(), drawn(img, Color.RED).get(0).width(), 0.5);
	}

	@Test
	public void closeFingersAndStraightDragsPanWithoutATapOrAnOldSelection() throws Exception {
		svg.openSVG(TWO_MAPS);
		SVGImageView img = show("m1");
		// Tapping selects something and the back button then closes the map. After reopening, that
		// selection must not be drawn.
		tap(img, 30, 40);
		find(overlay(), "back").performClick();
		svg.showMap("m1");
		img = awaitPage(img);
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(img, MotionEvent.ACTION_DOWN, 30, 40);
		// The fingers start only 5 px apart, so the move counts as a pan of the first finger: 80 −
		// 30 = 50 px, with no zoom and no tap.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | second, 30, 40, 35, 40);
		touch(img, MotionEvent.ACTION_MOVE, 80, 40, 200, 40);
		touch(img, MotionEvent.ACTION_POINTER_UP | second, 80, 40, 200, 40);
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		assertEquals(50f, m[Matrix.MTRANS_X], 0.001);
		assertTrue("no tap, no earlier selection", drawn(img, Color.BLUE).isEmpty());
	}

	@Test
	public void zoomOutStopsAtTheScreenWidth() throws Exception {
		svg.openSVG(TWO_MAPS);
		SVGImageView img = show("m1");
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		// The map is 380 px wide (200 units × 1.9). Going from 200 px apart to 100 px gives a
		// scale of 0.5, 190 px wide, which is applied. Going on to 60 px apart gives 0.3, 114 px
		// wide, which is refused.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 100);
		touch(img, MotionEvent.ACTION_MOVE, 50, 100, 150, 100);
		touch(img, MotionEvent.ACTION_MOVE, 70, 100, 130, 100);
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		assertEquals("380 px map: 0.5 applied, 0.3 refused", 0.5f, m[Matrix.MSCALE_X], 0.001);
	}

	@Test
	public void closeBackAndReopen() throws Exception {
		svg.openSVG(TWO_MAPS);
		show("m1");
		SVGImageView before = find(overlay(), "showImg");
		find(overlay(), "back").performClick();
		// The back button removes the overlay and clears the page's list of appended children.
		assertNull(overlay());
		assertNull(TmbWindow.getCurrentWebPage().getAppendChild());

		svg.showMap("m1");
		awaitPage(before);
		// Reopening must not add a second set of tabs.
		assertEquals("one set of tabs", 2, ((ViewGroup) find(overlay(), "tittle_outer")).getChildCount());
		((Activity) page.getContext()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The hardware back key closes the overlay too.
		assertNull(overlay());

		svg.showMap("m1");
		svg.showMap("m1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(overlay());
		// "0" detaches the overlay but keeps it, so showMap brings it back.
		svg.closeSvg("0");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("detached, kept", overlay());
		svg.showMap("m1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(overlay());

		// "1" drops it, after which showMap shows nothing.
		svg.closeSvg("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay());
		svg.showMap("m1");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("dropped", overlay());
	}

	@Test
	public void offlineTheSavedFilesAreUsed() throws Exception {
		String dir = SDCardUtil.getSDCardDir() + "/" + ImageSDcardCache.BASE_FILE_DIRECTORY;
		FileUtils files = new FileUtils();
		// The map and both replies are saved beforehand under the MD5 of the exact keys the app
		// uses. The company key joins its parameters with no '&' between them.
		files.saveFileStr(MAP, dir, Md5Util.md5(BASE + "/maps/h1.svg"), true);
		files.saveFileStr("{\"result\":{\"id\":\"7\",\"companyName\":\"Saved Co\"}}", dir,
				Md5Util.md5(BASE + "/epg/company.do?action=companyNamehallId=m1boothNoA1"), true);
		files.saveFileStr("{\"result\":{\"file_path\":\"saved.png\"}}", dir,
				Md5Util.md5(BASE + "/epg/getThumbnails.do?appid=YOUR_APP_ID"), true);
		Context context = page.getContext();
		// Every network is reported as disconnected, so only the saved files can serve the map,
		// the company and the thumbnail.
		for (NetworkInfo net : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}

		svg.openSVG("[{\"url\":\"" + BASE + "/maps/h1.svg\",\"mapid\":\"m1\",\"name\":\"Hall 1\"}]");
		SVGImageView img = show("m1");
		SvgUIGroupRelative o = overlay();
		tap(img, 40, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Saved Co", ((TextView) find(o, "info")).getText().toString());
		find(o, "snapBtn").performClick();
		Intent started = shadowOf((Activity) context).getNextStartedActivity();
		assertEquals(BASE + "/img/saved.png", started.getStringArrayExtra("imageUrlSet")[0]);
		// The offline path must send no request at all to the server.
		assertTrue("nothing asked", requests.isEmpty());
	}

	@Test
	public void failedDownloadsAndBadMapsAreReported() throws Exception {
		// Map 2 gets a 404 and map 1 returns HTML instead of SVG, so the download-failure toast is
		// shown.
		replies.remove("/maps/h2.svg");
		replies.put("/maps/h1.svg", "<html><body>not a map</body></html>");
		svg.openSVG(TWO_MAPS);
		svg.showMap("m1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "svg数据下载失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// After the overlay is dropped, a list with only the HTML map shows the parse-error text
		// in the loading group.
		svg.closeSvg("1");
		svg.openSVG(maps("Hall 1"));
		svg.showMap("m1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				TextView text = overlay() == null || find(overlay(), "loading_group") == null ? null
						: (TextView) find(overlay(), "loading_group").findViewById(
						ResourcesUtil.getIDResIndentifier("emptyText"));
				return text != null && "地图解析出错".equals(text.getText().toString());
			}
		});

		// With the thumbnail reply removed, the snapshot button ends in its failure toast.
		replies.remove("/epg/getThumbnails.do");
		find(overlay(), "snapBtn").performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "展馆分布图获取失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
