/*
 * Tests the panorama viewer activity and its helper classes against a loopback HTTP server started
 * for each test. The server answers a path from the files map with status 200 and its bytes, or
 * 404, and logs every requested path in order. faces() fills that map with one small image per
 * face and size under the name path_face_NxN.jpg, and shows() compares what each cube face holds
 * byte for byte with those files. Tests start the activity with a JSON "content" extra and then
 * use await, which runs both the main looper and real time, until background loading is done. The
 * last tests use the hotspot parser and the GIF decoder directly.
 */
package com.dalretra.mdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dalretra.shoppingwidget.gif.GifDecodeListener;
import com.dalretra.shoppingwidget.gif.GifDecoder;
import com.dalretra.shoppingwidget.model.Hotspot;
import com.dalretra.shoppingwidget.parser.HotspotItemParser;
import com.dalretra.shoppingwidget.widget.PanoramaActivity;
import com.panoramagl.PLCamera;
import com.panoramagl.PLCubicPanorama;
import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The panorama viewer, started by its intent with a "content" extra; faces come from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaJobsTest {

	/** 2 frames 4x3 (red, blue); an interlaced 5x9 red image with one green pixel at (1,5). */
	private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhBAADAPAAAP8AAAAAACH5BAAAAAAAIf8LTkVUU0NBUE"
			+ "UyLjADAQAAACwAAAAABAADAAACA4SPVgAh+QQAAAAAACwAAAAABAADAIAAAP8AAAACA4SPVgA7");
	private static final byte[] INTERLACED = Base64.getDecoder().decode("R0lGODlhBQAJAPAAAP8AAAD/ACH5BAAAAAAALAAAAAAFAAkAQAIGhI+py8EFADs=");
	/**
	 * Must follow the order of PLCubeFaceOrientation.values(), since shows() pairs both by index.
	 */
	private static final String[] FACES = { "f", "b", "l", "r", "u", "d" };

	private HttpServer server;
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Synchronized because the server's thread appends while the test thread reads.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private String base;
	private ActivityController<PanoramaActivity> viewer;

	@Before
	public void serve() throws Exception {
		// Port 0 picks a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.add(ex.getRequestURI().getPath());
			byte[] body = files.get(ex.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Serves the six faces of path (without ".jpg") at the given edge sizes, each a distinct image. */
	private void faces(String path, int... sizes) throws Exception {
		// The colour is seeded from the path's hash and incremented for each image, so every face
		// at every size differs; two sizes give 12 distinct images. Masking keeps 24 RGB bits.
		int rgb = path.hashCode();
		for (int size : sizes) {
			for (String f : FACES) {
				BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
				img.setRGB(0, 0, rgb++ & 0xffffff);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				// PNG bytes are stored under .jpg names; shows() compares raw bytes, so the format
				// never matters to the check.
				files.put(path + "_" + f + "_" + size + "X" + size + ".jpg", png.toByteArray());
			}
		}
	}

	private static Intent intent(String content) {
		return new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class).putExtra("content", content);
	}

	private PLCubicPanorama start(String content) {
		viewer = Robolectric.buildActivity(PanoramaActivity.class, intent(content)).setup();
		// The viewer's panorama is cast to a cube, since every check here reads cube faces.
		return (PLCubicPanorama) viewer.get().getPanorama();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds, each advancing the looper 100 ms and sleeping 10 ms, so about 5
		// seconds of real time before failing.
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private boolean shows(PLCubicPanorama cube, String path, int size) {
		for (int i = 0; i < 6; i++) {
			byte[] face = cube.getImage(PLCubeFaceOrientation.values()[i]).getBuffer();
			// A face with no buffer, or one whose bytes differ from the served file, counts as not
			// shown.
			if (face == null || !java.util.Arrays.equals(files.get(path + "_" + FACES[i] + "_" + size + "X" + size + ".jpg"), face)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void startShowsTheDefaultCube() {
		// Fails if the package manager cannot resolve the viewer activity from its intent.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent("{}"), 0));
		// alpha sets the pitch and theta sets the yaw, both given as numeric strings.
		PLCubicPanorama cube = start("{\"alpha\":\"30\",\"theta\":\"-45\"}");
		for (PLCubeFaceOrientation face : PLCubeFaceOrientation.values()) {
			Bitmap bitmap = cube.getImage(face).getBitmap();
			// With no imgPath every face holds a 64-pixel-wide default bitmap.
			assertEquals(64, bitmap.getWidth());
		}
		assertEquals(30f, cube.getCamera().getPitch(), 0);
		assertEquals(-45f, cube.getCamera().getYaw(), 0);
	}

	@Test
	public void thumbnailsThenFullSizeFacesGoOnTheCube() throws Exception {
		faces("/p/pano", 128, 256);
		PLCubicPanorama cube = start("{\"imgPath\":\"" + base + "/p/pano.jpg\",\"alpha\":20,\"theta\":\"100\"}");
		await(() -> shows(cube, "/p/pano", 128));
		// Once the thumbnails are up the viewer is no longer blocked, while the full-size faces
		// are still loading.
		assertFalse(viewer.get().isBlocked());
		await(() -> shows(cube, "/p/pano", 256));
		List<String> expected = new ArrayList<>();
		for (int size : new int[] { 128, 256 }) {
			for (String f : FACES) {
				expected.add("/p/pano_" + f + "_" + size + "X" + size + ".jpg");
			}
		}
		// Exactly 12 requests: all six 128 faces in FACES order, then all six 256 faces, with no
		// retries.
		assertEquals(expected, requests);
		assertEquals(20f, cube.getCamera().getPitch(), 0);
		assertEquals(100f, cube.getCamera().getYaw(), 0);
	}

	@Test
	public void hotspotsArePlacedAndAGifIsDecodedIntoFrames() throws Exception {
		faces("/p/pano", 128, 256);
		// The still hotspot's image reuses a face image's bytes.
		files.put("/h/spot.png", files.get("/p/pano_f_128X128.jpg"));
		files.put("/h/anim.gif", GIF);
		PLCubicPanorama cube = start("{\"imgPath\":\"" + base + "/p/pano.jpg\",\"hotspots\":["
				+ "{\"id\":\"7\",\"imageUrl\":\"" + base + "/h/spot.png\",\"pitch\":\"10\",\"yaw\":-20},"
				+ "{\"id\":\"8\",\"imageUrl\":\"" + base + "/h/anim.gif\",\"pitch\":5,\"yaw\":40}]}");
		await(() -> cube.getHotspots().size() == 2);
		// Both hotspot images are requested, in the order listed, before any face.
		assertEquals("/h/spot.png", requests.get(0));
		assertEquals("/h/anim.gif", requests.get(1));
		PLHotspot still = cube.getHotspots().get(0);
		// The string id "7" becomes the integer identifier 7; pitch goes to atv and yaw to ath.
		assertEquals(7, still.getIdentifier());
		assertEquals(10f, still.getAtv(), 0);
		assertEquals(-20f, still.getAth(), 0);
		assertEquals(2, cube.getHotspots().get(1).getFrames().length);
	}

	@Test
	public void zoomControlsScaleTheFieldOfViewAndBackCloses() {
		PLCamera camera = start("{}").getCamera();
		Resources sys = Resources.getSystem();
		// The zoom buttons carry ids from the android package, so they are resolved through the
		// system resources.
		View zoomIn = viewer.get().findViewById(sys.getIdentifier("zoomIn", "id", "android"));
		View zoomOut = viewer.get().findViewById(sys.getIdentifier("zoomOut", "id", "android"));
		zoomIn.performClick();
		// One zoom-in sets the field of view to 45; two zoom-outs from there reach MAX_FOV.
		assertEquals(45f, camera.getFov(), 0);
		zoomOut.performClick();
		zoomOut.performClick();
		assertEquals(PLCamera.MAX_FOV, camera.getFov(), 0);
		viewer.get().findViewById(viewer.get().getResources().getIdentifier("back_logo", "id",
				viewer.get().getPackageName())).performClick();
		assertTrue(viewer.get().isFinishing());
	}

	@Test
	public void aNewIntentReloadsTheCubeWithOnlyItsOwnHotspots() throws Exception {
		faces("/p/pano", 128, 256);
		faces("/q/other", 128, 256);
		files.put("/h/spot.png", files.get("/p/pano_f_128X128.jpg"));
		PLCubicPanorama cube = start("{\"imgPath\":\"" + base + "/p/pano.jpg\",\"hotspots\":[{\"id\":\"7\",\"imageUrl\":\"" + base + "/h/spot.png\"}]}");
		await(() -> shows(cube, "/p/pano", 256) && cube.getHotspots().size() == 1);
		// The new intent first resets the cube: once the looper runs, the front face is the
		// 64-pixel default again. Then the new faces load, and the earlier hotspot is gone.
		viewer.newIntent(intent("{\"imgPath\":\"" + base + "/q/other.jpg\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(64, cube.getImage(PLCubeFaceOrientation.PLCubeFaceOrientationFront).getBitmap().getWidth());
		await(() -> shows(cube, "/q/other", 256));
		assertTrue(cube.getHotspots().isEmpty());
	}

	@Test
	public void badContentShowsItsToast() {
		// An empty imgPath, a type of "2" and truncated JSON each end with a toast, and none of
		// them sends a request.
		start("{\"imgPath\":\"\"}");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		start("{\"type\":\"2\",\"imgPath\":\"" + base + "/p/pano.jpg\"}");
		assertEquals("全景类型不正确,请重新上传", ShadowToast.getTextOfLatestToast());
		start("{\"imgPath\":\"" + base + "/p/pano.jpg\",");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void fullSizeEdgeFollowsTheScreenWidth() throws Exception {
		// Pairs of screen width in dp and the expected full-size edge; at mdpi a dp is one pixel,
		// so a 480-pixel screen asks for 512 faces and a 600-pixel one for 1024.
		int[][] widths = { { 480, 512 }, { 600, 1024 } };
		for (int[] w : widths) {
			RuntimeEnvironment.setQualifiers("w" + w[0] + "dp-h900dp-mdpi");
			requests.clear();
			start("{\"imgPath\":\"" + base + "/p/pano.jpg\"}");
			// no thumbnail is served, so the full-size faces are asked for next
			await(() -> requests.size() == 2);
			// The first request is the front thumbnail, which gets 404, so the second is the
			// full-size front face.
			assertEquals("/p/pano_f_" + w[1] + "X" + w[1] + ".jpg", requests.get(1));
		}
	}

	@Test
	public void alphaAndThetaOutOfRangeOrNaNLookAhead() {
		// 90 and 180 are kept, so those bounds are inclusive; -91 and -181, NaN, an empty string
		// and a non-number all give 0 for both angles.
		String[][] cases = { { "90", "180", "90", "180" }, { "-91", "-181", "0", "0" }, { "NaN", "NaN", "0", "0" }, { "", "x", "0", "0" } };
		for (String[] c : cases) {
			PLCamera camera = start("{\"alpha\":\"" + c[0] + "\",\"theta\":\"" + c[1] + "\"}").getCamera();
			assertEquals(Float.parseFloat(c[2]), camera.getPitch(), 0);
			assertEquals(Float.parseFloat(c[3]), camera.getYaw(), 0);
		}
	}

	@Test
	public void aGifDecodedForAnEarlierContentOrAfterCloseIsDropped() throws Exception {
		PLCubicPanorama cube = start("{}");
		// The hotspot is parsed on its own and is not part of the content the viewer was started
		// with.
		Hotspot earlier = new HotspotItemParser().parse(new JSONObject("{\"id\":\"8\"}"));
		Throwable[] thrown = new Throwable[1];
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				// The second round decodes after the viewer is destroyed; neither round adds a
				// hotspot.
				viewer.pause().stop().destroy();
			}
			GifDecoder gif = new GifDecoder(GIF, viewer.get(), earlier);
			// join() does not pass on a failure in the decoder's thread, so the handler records
			// any exception for the final check.
			gif.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
			gif.start();
			gif.join();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(cube.getHotspots().isEmpty());
		}
		assertEquals(null, thrown[0]);
	}

	@Test
	public void facesInTheImageCacheLoadWithoutTheNetwork() throws Exception {
		// With external storage mounted the viewer can cache faces, so a second start with the
		// same path makes no requests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		faces("/p/pano", 128, 256);
		PLCubicPanorama first = start("{\"imgPath\":\"" + base + "/p/pano.jpg\"}");
		await(() -> shows(first, "/p/pano", 256));
		requests.clear();
		PLCubicPanorama cube = start("{\"imgPath\":\"" + base + "/p/pano.jpg\"}");
		await(() -> shows(cube, "/p/pano", 256));
		assertTrue(requests.toString(), requests.isEmpty());
	}

	@Test
	public void hotspotParserReadsNumbersAndNumericStrings() throws Exception {
		// A numeric string and a plain number are both accepted for pitch and yaw; the id stays a
		// string.
		Hotspot spot = new HotspotItemParser().parse(new JSONObject("{\"id\":\"3\",\"imageUrl\":\"u\",\"pitch\":\"12.5\",\"yaw\":-30}"));
		assertEquals("3", spot.getId());
		assertEquals("u", spot.getImageUrl());
		assertEquals(12.5, spot.getPitch(), 0);
		assertEquals(-30, spot.getYaw(), 0);
		// A numeric id is accepted, a missing imageUrl stays null and a missing pitch reads 0.
		Hotspot bare = new HotspotItemParser().parse(new JSONObject("{\"id\":4}"));
		assertEquals(null, bare.getImageUrl());
		assertEquals(0, bare.getPitch(), 0);
	}

	private static GifDecoder decode(byte[] data, boolean[] ok) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		GifDecoder decoder = new GifDecoder(data, new GifDecodeListener() {
			@Override
			public void onDecodeFinished(Hotspot spot, boolean isGif, int flag, GifDecoder d) {
				// Success means the data was read as a GIF and the flag is -1; the latch waits up
				// to 5 seconds for the callback.
				ok[0] = isGif && flag == -1;
				done.countDown();
			}
		}, null);
		decoder.start();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return decoder;
	}

	@Test
	public void gifDecoderComposesFramesInterlacedRowsAndRejectsBadData() throws Exception {
		boolean[] ok = new boolean[1];
		GifDecoder two = decode(GIF, ok);
		assertTrue(ok[0]);
		assertEquals(2, two.getFrameCount());
		// getPixel returns ARGB values, so opaque red reads 0xFFFF0000 and opaque blue 0xFF0000FF.
		assertEquals(0xFFFF0000, two.getFrame(0).getPixel(3, 2));
		assertEquals(0xFF0000FF, two.getFrame(1).getPixel(0, 0));
		Bitmap one = decode(INTERLACED, ok).getFrame(0);
		// Interlaced rows are put back in display order: row 5 holds the green pixel and row 4 is
		// still red.
		assertEquals(0xFF00FF00, one.getPixel(1, 5));
		assertEquals(0xFFFF0000, one.getPixel(1, 4));
		assertArrayEquals(new int[] { 5, 9 }, new int[] { one.getWidth(), one.getHeight() });
		// The first 40 bytes alone are not a valid GIF; the callback still arrives but reports
		// failure.
		decode(java.util.Arrays.copyOf(GIF, 40), ok);
		assertFalse(ok[0]);
	}
}
