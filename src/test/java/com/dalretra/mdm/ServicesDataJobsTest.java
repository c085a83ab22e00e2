package com.dalretra.mdm;

import static com.dalretra.mdm.ServicesTestSupport.JS;
import static com.dalretra.mdm.ServicesTestSupport.await;
import static com.dalretra.mdm.ServicesTestSupport.awaitJs;
import static com.dalretra.mdm.ServicesTestSupport.body;
import static com.dalretra.mdm.ServicesTestSupport.js;
import static com.dalretra.mdm.ServicesTestSupport.reply;
import static com.dalretra.mdm.ServicesTestSupport.url;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;

import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.callback.WindowCallback;
import com.dalretra.mdm.callback.XmlHttpMgrCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** uexFileMgr, uexDownloaderMgr, uexUploaderMgr and uexXmlHttpMgr, from the running program. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTestSupport.RecordingWebView.class)
public class ServicesDataJobsTest {

	/**
	 * Static, and refilled in every setUp: byte i holds i cut to a byte, so a chunk written at the
	 * wrong offset makes the array compare fail.
	 */
	private static final byte[] DATA = new byte[20000];
	/**
	 * The Range header of each /f.bin request in arrival order, recorded as "null" when absent.
	 */
	private final List<String> ranges = new ArrayList<>();
	/**
	 * Decoded bodies posted to /echo, in arrival order.
	 */
	private final List<String> posts = new ArrayList<>();
	/**
	 * Keeps /slow from answering until a test counts it down.
	 */
	private final CountDownLatch held = new CountDownLatch(1);
	private HttpServer server;
	private WebView page;
	private File dcim;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) i;
		}
		server = ServicesTestSupport.server();
		server.createContext("/f.bin", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			// A header of "bytes=12000-20000" gives from = 12000, and the tail from that offset is
			// sent with 206; without a header the whole array is sent with 200.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			ranges.add(String.valueOf(range));
			reply(ex, range == null ? 200 : 206, Arrays.copyOfRange(DATA, from, DATA.length));
		});
		server.createContext("/missing.bin", ex -> reply(ex, 404, "no".getBytes()));
		server.createContext("/slow", ex -> {
			try {
				// The handler thread blocks here until closeUploaderTakesTheDialogAway counts the
				// latch down.
				held.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			reply(ex, 200, "late".getBytes());
		});
		server.createContext("/echo", ex -> {
			String b = new String(body(ex), UTF_8);
			posts.add(b);
			// A path ending in "fail", such as /echo/fail, answers 500 with a body holding a quote
			// and a line break to exercise escaping; any other path echoes the body after a quoted
			// first line.
			boolean fail = ex.getRequestURI().getPath().endsWith("fail");
			reply(ex, fail ? 500 : 200, (fail ? "it's\nbroken" : "got 'it'\n" + b).getBytes(UTF_8));
		});
		page = ServicesTestSupport.start();
		dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void fileJobsCreateWriteReadAndDelete() {
		FileMgrCallback files = js(page, "uexFileMgr");
		// Answers take the form cb...(opId, 2, status), where status 0 means success and 1
		// failure; calls that take no opId report 0 in its place.
		files.createFile(1, "box://notes/a.txt");
		// Mode 0 writes from the start and mode 1 appends, giving "it's ok"; neither write sends
		// an answer to the page.
		files.writeFile(1, 0, "it's");
		files.writeFile(1, 1, " ok");
		// A length of -1 reads the whole file.
		files.readFile(1, -1);
		files.isFileExistByPath(2, "box://notes/a.txt");
		files.getFileRealPath("box://notes/a.txt");
		// Creating a file that already exists fails with status 1.
		files.createFile(3, "box://notes/a.txt");
		files.openFile(4, "box://notes/none.txt", 0);
		files.deleteFileByPath("box://notes/a.txt");
		// The second delete fails because the file is already gone.
		files.deleteFileByPath("box://notes/a.txt");
		files.createDir(5, "box://notes/sub");
		// Deleting a folder that still holds sub fails by path, while deleteDir then removes it
		// together with its contents.
		files.deleteFileByPath("box://notes");
		files.deleteDir("box://notes");
		// The apostrophe comes back as \' so the page's single-quoted string stays intact.
		assertEquals(Arrays.asList("javascript:uexFileMgr.cbCreateFile(1,2,0)",
				"javascript:uexFileMgr.cbReadFile(1,0,'it\\'s ok')",
				"javascript:uexFileMgr.cbIsFileExistByPath(2,2,1)",
				"javascript:uexFileMgr.cbGetFileRealPath(0,0,'" + new File(dcim, "notes/a.txt") + "')",
				"javascript:uexFileMgr.cbCreateFile(3,2,1)",
				"javascript:uexFileMgr.cbOpenFile(4,2,1)",
				"javascript:uexFileMgr.cbDeleteFileByPath(0,2,0)",
				"javascript:uexFileMgr.cbDeleteFileByPath(0,2,1)",
				"javascript:uexFileMgr.cbCreateDir(5,2,0)",
				"javascript:uexFileMgr.cbDeleteFileByPath(0,2,1)",
				"javascript:uexFileMgr.cbDeleteDirByPath(0,2,0)"), JS);
	}

	@Test
	public void readFileAnswersOnlyTheBytesReadOrFailure() {
		FileMgrCallback files = js(page, "uexFileMgr");
		files.createFile(6, "box://notes/b.txt");
		// Reading an empty file succeeds with an empty string, while reading with an opId that was
		// never created fails.
		files.readFile(6, -1);
		files.readFile(7, 10);
		files.writeFile(6, 0, "hello world!");
		// Asking for 40 bytes returns only the 12 that exist.
		files.readFile(6, 40);
		assertEquals(Arrays.asList("javascript:uexFileMgr.cbCreateFile(6,2,0)", "javascript:uexFileMgr.cbReadFile(6,0,'')",
				"javascript:uexFileMgr.cbReadFile(7,2,1)", "javascript:uexFileMgr.cbReadFile(6,0,'hello world!')"), JS);
	}

	@Test
	public void downloadSavesTheFileInTheFolderWithProgress() throws Exception {
		DownloaderMgrCallback downloads = js(page, "uexDownloaderMgr");
		downloads.createDownloader(7);
		downloads.download(7, url(server, "/f.bin"), "box://dl", 1);
		// Completion is reported as onStatus(op, total size, 100, 1), whereas in-progress reports
		// end in status 0.
		awaitJs("javascript:uexDownloaderMgr.onStatus(7,20000,100,1)");

		assertEquals("javascript:uexDownloaderMgr.cbCreateDownloader('7',2,'0')", JS.get(0));
		// For a 20000-byte file, more than one percentage must be reported, each strictly higher
		// than the one before and none above 100.
		List<Integer> pct = progress(7);
		assertTrue(pct.toString(), pct.size() > 1 && pct.get(0) > 0 && pct.get(pct.size() - 1) <= 100);
		for (int i = 1; i < pct.size(); i++) {
			assertTrue(pct.toString(), pct.get(i) > pct.get(i - 1));
		}
		// The file is saved under the target folder with the file name taken from the URL.
		assertArrayEquals(DATA, Files.readAllBytes(new File(dcim, "dl/f.bin").toPath()));
	}

	@Test
	public void downloadResumesAPartialFileWithARangeRequest() throws Exception {
		// A partial file holding the first 12000 bytes makes the downloader resume from that
		// length.
		File partial = inBox("dl2/f.bin", Arrays.copyOf(DATA, 12000));
		DownloaderMgrCallback downloads = js(page, "uexDownloaderMgr");
		downloads.createDownloader(8);
		downloads.download(8, url(server, "/f.bin"), "box://dl2", 1);
		awaitJs("javascript:uexDownloaderMgr.onStatus(8,20000,100,1)");

		// The resume request runs from the existing length to the full size.
		assertEquals("bytes=12000-20000", ranges.get(ranges.size() - 1));
		// The first progress report is at least 60, because 12000 of the 20000 bytes, 60%, were
		// already on disk.
		assertTrue(progress(8).toString(), progress(8).get(0) >= 60);
		assertArrayEquals(DATA, Files.readAllBytes(partial.toPath()));

		// complete file: done at once; a url is ignored until clearTask
		JS.clear();
		// clearTask frees the URL so download 9 can run; download 10 for the same URL starts while
		// 9 holds it and never reports.
		downloads.clearTask(url(server, "/f.bin"));
		downloads.createDownloader(9);
		downloads.download(9, url(server, "/f.bin"), "box://dl2", 1);
		downloads.createDownloader(10);
		downloads.download(10, url(server, "/f.bin"), "box://dl2", 1);
		awaitJs("javascript:uexDownloaderMgr.onStatus(9,20000,100,1)");
		assertFalse(JS.toString(), JS.toString().contains("onStatus(10,"));
	}

	@Test
	public void downloadOnAnOpNeverCreatedOrBusyLeavesTheUrlFree() {
		DownloaderMgrCallback downloads = js(page, "uexDownloaderMgr");
		// Op 169 was never created, so its download does nothing and leaves the URL free for 161.
		// The second download on 161, made while the first is still busy, is dropped, and the
		// first still completes.
		downloads.download(169, url(server, "/f.bin"), "box://dl4", 1);
		downloads.createDownloader(161);
		downloads.download(161, url(server, "/f.bin"), "box://dl4", 1);
		downloads.download(161, url(server, "/missing.bin"), "box://dl4", 1);
		awaitJs("javascript:uexDownloaderMgr.onStatus(161,20000,100,1)");
	}

	@Test
	public void downloadWithoutALengthFetchesAPartialFileWhole() throws Exception {
		server.createContext("/chunk.bin", ex -> {
			// A response length of 0 makes HttpServer use chunked encoding, so the client gets no
			// content length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(DATA);
			ex.close();
		});
		File partial = inBox("dl5/chunk.bin", Arrays.copyOf(DATA, 12000));
		DownloaderMgrCallback downloads = js(page, "uexDownloaderMgr");
		downloads.createDownloader(13);
		downloads.download(13, url(server, "/chunk.bin"), "box://dl5", 1);
		// A total of -1 means the size is unknown. The 12000 bytes already there are replaced by
		// the whole body rather than resumed, and no progress reports are sent.
		awaitJs("javascript:uexDownloaderMgr.onStatus(13,-1,100,1)");
		assertTrue(JS.toString(), progress(13).isEmpty());
		assertArrayEquals(DATA, Files.readAllBytes(partial.toPath()));
	}

	/** Writes data at box://path. */
	private File inBox(String path, byte[] data) throws IOException {
		// Creates any missing parent folders; Files.write replaces any existing content.
		File file = new File(dcim, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * Collects the percentage, the third comma-separated field, from each in-progress answer for
	 * op (those ending in ",0)"); for example "onStatus(7,20000,45,0)" gives 45.
	 */
	private static List<Integer> progress(int op) {
		List<Integer> pct = new ArrayList<>();
		for (String s : JS) {
			if (s.startsWith("javascript:uexDownloaderMgr.onStatus(" + op + ",") && s.endsWith(",0)")) {
				pct.add(Integer.valueOf(s.split(",")[2]));
			}
		}
		return pct;
	}

	@Test
	public void downloadErrorsReportStatusTwo() {
		DownloaderMgrCallback downloads = js(page, "uexDownloaderMgr");
		downloads.createDownloader(11);
		downloads.download(11, url(server, "/missing.bin"), "box://dl3", 1);
		// A 404 answer and an empty URL both end in status 2, the last argument.
		awaitJs("javascript:uexDownloaderMgr.onStatus(11,2,0,2)");
		downloads.createDownloader(12);
		downloads.download(12, "", "box://dl3", 1);
		awaitJs("javascript:uexDownloaderMgr.onStatus(12,0,0,2)");
	}

	@Test
	public void uploadPostsTheBoxFileAndHandsOnTheAnswer() throws Exception {
		inBox("up/photo.txt", "hello upload".getBytes(UTF_8));
		UploaderMgrCallback uploads = js(page, "uexUploaderMgr");
		uploads.createUploader(3, "");
		uploads.uploadToast(3, "Upload", "Sending");
		uploads.uploadFile(3, url(server, "/echo"), "box://up/photo.txt", "");
		// Waits for any answer ending in status 1, which marks the upload as finished.
		await(() -> JS.stream().anyMatch(s -> s.contains(", 1)")));

		assertEquals("javascript:uexUploaderMgr.cbCreateUploader(3,2,0)", JS.get(0));
		// A progress report for the 12-byte file: size 12, 100 percent, an empty body and status
		// 0.
		assertTrue(JS.contains("javascript:uexUploaderMgr.onStatus('3', '12', '100',\"\", 0)"));
		String posted = posts.get(0);
		// The file is posted as a multipart form field named "file" that carries the box file's
		// name.
		assertTrue(posted, posted.contains("name=\"file\"; filename=\"photo.txt\""));
		assertTrue(posted, posted.contains("hello upload"));
		String last = JS.get(JS.size() - 1);
		// The server's answer reaches the page escaped, with quotes as \' and line breaks as \n;
		// the echoed multipart body follows, starting with its "--" boundary.
		assertTrue(last, last.startsWith("javascript:uexUploaderMgr.onStatus('3', '12', '100','got \\'it\\'\\n--"));
	}

	@Test
	public void uploadFailuresReportStatusTwo() throws Exception {
		UploaderMgrCallback uploads = js(page, "uexUploaderMgr");
		uploads.createUploader(4, "doc");
		// A box file that does not exist fails at once with size 0 and percent 0.
		uploads.uploadFile(4, url(server, "/echo"), "box://up/none.txt", "");
		awaitJs("javascript:uexUploaderMgr.onStatus('4', '0', '0',\"\", 2)");
		// an answer cut short
		server.createContext("/cut", ex -> {
			body(ex);
			// Declares 9 bytes but writes only 1 before closing, so the client's read ends early.
			ex.sendResponseHeaders(200, 9);
			ex.getResponseBody().write(1);
			ex.getResponseBody().flush();
			ex.close();
		});
		inBox("up/cut.txt", "cut".getBytes(UTF_8));
		uploads.createUploader(6, "");
		uploads.uploadFile(6, url(server, "/cut"), "box://up/cut.txt", "");
		// The 3-byte file is reported with its size and then ends in status 2.
		await(() -> JS.stream().anyMatch(s -> s.startsWith("javascript:uexUploaderMgr.onStatus('6', '3', '") && s.endsWith(", 2)")));
	}

	@Test
	public void closeUploaderTakesTheDialogAway() throws Exception {
		inBox("up/slow.txt", "slow".getBytes(UTF_8));
		UploaderMgrCallback uploads = js(page, "uexUploaderMgr");
		uploads.createUploader(5, "");
		uploads.uploadFile(5, url(server, "/slow"), "box://up/slow.txt", "");
		// The upload dialog is showing while /slow holds back its answer.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The uploader is closed before the server answers; once the server is released, the
		// dialog must end up dismissed.
		uploads.closeUploader(5);
		held.countDown();
		await(() -> !dialog.isShowing());
	}

	@Test
	public void xmlHttpSendsThePostAndHandsOnTheAnswer() {
		XmlHttpMgrCallback http = js(page, "uexXmlHttpMgr");
		http.open(21, "POST", url(server, "/echo"), 10);
		// The form field is URL-encoded on send, so "x y" comes back in the echo as "x+y".
		http.setPostData(21, 0, "name", "x y");
		http.send(21);
		awaitJs("javascript:uexXmlHttpMgr.onData(21,1,'got \\'it\\'\\nname=x+y')");
	}

	@Test
	public void xmlHttpErrorBodyIsEscapedForThePage() {
		XmlHttpMgrCallback http = js(page, "uexXmlHttpMgr");
		// A lower-case method name is accepted; the 500 answer is reported with -1 and its body
		// escaped.
		http.open(22, "post", url(server, "/echo/fail"), 10);
		http.send(22);
		awaitJs("javascript:uexXmlHttpMgr.onData(22,-1,'it\\'s\\nbroken')");
	}

	@Test
	public void requestOpenedByTheWindowIsSentByXmlHttpMgr() {
		WindowCallback window = js(page, "uexWindow");
		// uexWindow opens request 23 here, and it is sent later through uexXmlHttpMgr.
		window.openHttp(23, "GET", url(server, "/echo"), 10);
		// a later WebView gets its own XmlHttpMgrCallback; the request stays
		WebView other = new WebView(page.getContext());
		// Installing the interfaces on another WebView creates a new XmlHttpMgrCallback, yet the
		// page's interface still finds and sends request 23.
		com.dalretra.mdm.util.WebViewUtil.addJavascriptInterface(other, page.getContext());
		XmlHttpMgrCallback http = js(page, "uexXmlHttpMgr");
		http.send(23);
		awaitJs("javascript:uexXmlHttpMgr.onData(23,1,'got \\'it\\'\\n')");
	}
}
