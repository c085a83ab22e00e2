/*
 * Drives the uexBaiduMap object the started program registered on its WebView and checks the map
 * screen each call opens. Every call queues an intent; deliver takes it, builds BaiduMapActivity
 * on the first delivery and passes later intents to that same activity, then runs the main looper
 * so queued work lands before the MapView is read. The marker test starts a local HttpServer,
 * which stop() closes after the test.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.dalretra.mdm.callback.BaiduMapCallback;
import com.dalretra.mdm.map.BaiduMapActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** uexBaiduMap jobs, called on the registered object of the running program. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * The bridge object under test, fetched again before each test.
	 */
	private BaiduMapCallback map;
	/**
	 * Null until the first deliver; later deliveries reuse it.
	 */
	private ActivityController<BaiduMapActivity> screen;
	/**
	 * Set only by the test that serves an image.
	 */
	private HttpServer server;

	@Before
	public void start() {
		map = (BaiduMapCallback) shadowOf(StartTest.start()).getJavascriptInterface("uexBaiduMap");
	}

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 stops the server at once without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Hands the intent the call started to the one map screen (singleTask: onNewIntent once open). */
	private MapView deliver() {
		// Takes the oldest started intent, so each bridge call must be matched by one deliver; a
		// call that started nothing fails here with a null intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), intent.getComponent().getClassName());
		if (screen == null) {
			// setup drives the new activity through create, start and resume.
			screen = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup();
		} else {
			screen.newIntent(intent);
		}
		// Runs posted main-thread work before the map is read.
		shadowOf(Looper.getMainLooper()).idle();
		return screen.get().mMapView;
	}

	private static GeoPoint point(float lat, float lon) {
		// Uses the activity's own degree-to-E6 conversion so expected points come out exactly as
		// the code computes them.
		return new GeoPoint(BaiduMapActivity.convertParamToE6(lat), BaiduMapActivity.convertParamToE6(lon));
	}

	@Test
	public void openAndSetCenterMoveTheOneMap() {
		// Longitude is passed before latitude here, while GeoPoint takes latitude first; the
		// expected E6 values are written out rather than built with point.
		map.open("", 0, 0, 0, 0, 116.404f, 39.915f);
		MapView view = deliver();
		assertEquals(new GeoPoint(39915000, 116403999), view.getMapCenter());
		// With no zoom in the call, the map shows zoom 5.
		assertEquals(5, view.getZoomLevel());
		assertTrue(view.isBuiltInZoomControls());

		map.setCenter(121.47f, 31.23f);
		// The second call reaches the same MapView through onNewIntent rather than a new screen.
		assertSame(view, deliver());
		assertEquals(point(31.23f, 121.47f), view.getMapCenter());
	}

	@Test
	public void setZoomLevelAsFirstCallReachesTheMap() {
		// A zoom call with no earlier open still opens the map.
		map.setZoomLevel(12);
		assertEquals(12, deliver().getZoomLevel());
	}

	@Test
	public void addMarkShowsMarkersAndATapTogglesTheirImageAndTitle() throws Exception {
		// Port 0 lets the system choose a free port, read back when the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// An 8 by 8 PNG encoded in memory serves as the marker image.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		server.createContext("/m.png", ex -> {
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/m.png";
		// Mark 1 gives numbers as strings and mark 2 as plain numbers with an empty image URL, so
		// both forms must parse.
		map.addMark("{markInfo:[{id:'1',longitude:'116.40',latitude:'39.90',imageUrl:'" + url
				+ "',imageWidth:'30',imageHeight:'40',title:'Gate',message:'m'},"
				+ "{id:'2',longitude:117.2,latitude:39.1,imageUrl:'',imageWidth:30,imageHeight:40,title:'Port',message:''}]}");
		MapView view = deliver();
		// With no zoom or centre in the JSON, the map keeps zoom 5 and centres on the first mark.
		assertEquals(5, view.getZoomLevel());
		assertEquals(point(39.90f, 116.40f), view.getMapCenter());
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) view.getOverlays().get(0);
		assertEquals(2, marks.size());
		GeoPoint gate = point(39.90f, 116.40f);
		assertEquals(gate, marks.getItem(0).getPoint());

		// Tapping the mark's point adds a pop-up view as the map's first child, showing the mark's
		// title.
		assertTrue(marks.onTap(gate, view));
		View marker = view.getChildAt(0);
		BaiduMapActivity activity = screen.get();
		assertEquals("Gate", ((TextView) marker.findViewById(id(activity, "marker_title"))).getText());
		MapView.LayoutParams lp = (MapView.LayoutParams) marker.getLayoutParams();
		assertEquals(gate, lp.point);
		// y is -40, the negative of mark 1's imageHeight.
		assertEquals(-40, lp.y);
		assertEquals(81, lp.alignment);
		ImageView image = (ImageView) marker.findViewById(id(activity, "marker_image"));
		// The image loads from the local server off the main thread; the loop waits up to 200
		// rounds of 20 ms, running the main looper each round so the posted result reaches the
		// view.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("marker image loaded", image.getDrawable());

		// A second tap on the same mark removes the pop-up again.
		marks.onTap(gate, view);
		assertEquals(0, view.getChildCount());
	}

	private static int id(BaiduMapActivity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	@Test
	public void addMarkTakesZoomAndFractionalCentreFromTheJson() {
		// zoom and the centre keys take strings or numbers; the longitude key is spelled
		// centerLongtitude, as the code reads it.
		map.addMark("{zoom:'9',centerLatitude:39.915,centerLongtitude:'116.404',markInfo:[{id:'1',longitude:'121.5',"
				+ "latitude:'31.2',imageUrl:'',imageWidth:'1',imageHeight:'1',title:'t',message:''}]}");
		MapView view = deliver();
		assertEquals(9, view.getZoomLevel());
		// The centre comes from the JSON, not from the mark at 31.2, 121.5.
		assertEquals(point(39.915f, 116.404f), view.getMapCenter());
		assertEquals(point(31.2f, 121.5f), ((ItemizedOverlay<?>) view.getOverlays().get(0)).getItem(0).getPoint());
	}

	@Test
	public void badJsonOpensNoMap() {
		// A mark with no coordinates and a route with no points are both rejected before any
		// screen starts.
		map.addMark("{markInfo:[{id:'1'}]}");
		map.showRoutePlan("{type:'0'}");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private String route(int type) {
		// routePolicy 2 is passed through; the driving test checks the search reports policy 2.
		return "{type:'" + type + "',routePolicy:'2',city:'北京',startLatitude:'39.9',startLongitude:'116.3',"
				+ "endLatitude:'40.0',endLongitude:'116.5'}";
	}

	@Test
	public void showRoutePlanDrawsADrivingRouteBetweenThePoints() {
		map.showRoutePlan(route(0));
		MapView view = deliver();
		MKRoute r = ((RouteOverlay) view.getOverlays().get(0)).getRoute();
		assertEquals(MKRoute.ROUTE_TYPE_DRIVING, r.getRouteType());
		assertEquals(point(39.9f, 116.3f), r.getStart());
		assertEquals(point(40.0f, 116.5f), r.getEnd());
		assertEquals(2, screen.get().search.getDrivingPolicy());
	}

	@Test
	public void routeTypeChoosesTheSearch() {
		map.showRoutePlan(route(1));
		List<Overlay> overlays = deliver().getOverlays();
		// Type 1 gives a transit overlay whose plan keeps the city and end point.
		TransitOverlay transit = (TransitOverlay) overlays.get(0);
		assertEquals("北京", transit.getPlan().getCity());
		assertEquals(point(40.0f, 116.5f), transit.getPlan().getEnd());

		map.showRoutePlan(route(2));
		deliver();
		// The walking overlay is added after the transit one on the same list, so earlier results
		// stay on the map.
		assertEquals(MKRoute.ROUTE_TYPE_WALKING, ((RouteOverlay) overlays.get(1)).getRoute().getRouteType());

		map.showRoutePlan(route(3));
		deliver();
		// Type 3 adds no overlay, so the count stays 2.
		assertEquals(2, overlays.size());
	}

	@Test
	public void busLineSearchDrawsTheLine() {
		// Arguments are the city, then the line name.
		map.busLineSearch("北京", "22路");
		List<Overlay> overlays = deliver().getOverlays();
		// A bus line search adds exactly one route overlay.
		assertEquals(1, overlays.size());
		assertEquals(MKRoute.ROUTE_TYPE_BUS_LINE, ((RouteOverlay) overlays.get(0)).getRoute().getRouteType());
	}
}
