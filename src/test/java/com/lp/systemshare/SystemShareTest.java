/*
 * Runs each JavaScript job of SystemShare through SystemShareHost.call. systemshare must wrap the
 * title and URL in a chooser. syswxfriend and syswxcircle must accept an image given either as
 * base64 or as an http URL, save one JPEG, and start the matching WeChat screen with a content
 * Uri. Bad input must end in a toast with nothing started. Images are an 8x8 red PNG built in
 * memory, and downloads come from a local HttpServer on a free port.
 */
package com.lp.systemshare;

import static com.lp.systemshare.SystemShareHost.activity;
import static com.lp.systemshare.SystemShareHost.call;
import static com.lp.systemshare.SystemShareHost.shareDir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Each job through a real SystemShare, created and called as the engine does it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemShareTest {

	/**
	 * JUnit creates a new instance for each test, so every test gets a fresh Activity with storage
	 * permission granted. The one-file check in assertSharedTo relies on each test starting with
	 * an empty share folder.
	 */
	private final Activity activity = activity();

	private static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect. The module is later
		// expected to re-encode these bytes as JPEG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String base64() {
		// NO_WRAP leaves out line breaks, so the string can be placed inside a JSON literal
		// without escaping.
		return Base64.encodeToString(png(), Base64.NO_WRAP);
	}

	private void callWithServedImage(String method) throws Exception {
		callWithServed(method, png());
	}

	/**
	 * Serves the bytes on 127.0.0.1, calls the method with their URL and stops serving.
	 */
	private void callWithServed(String method, byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
		// to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			call(activity, method, "{\"imgUrl\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/a.png\"}");
		} finally {
			// Stopping in finally frees the port even when the call throws. call has already
			// waited for the module's dialogs, so the download is over by then.
			server.stop(0);
		}
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * One JPEG is saved under Pictures/share, and WeChat's screen gets it as a content Uri.
	 */
	private void assertSharedTo(String screen) throws Exception {
		File[] files = shareDir().listFiles();
		assertEquals(1, files.length);
		byte[] head = new byte[2];
		try (InputStream in = new FileInputStream(files[0])) {
			in.read(head);
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker. Checking it shows the saved file is JPEG,
		// whatever format the input was.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
		Intent intent = next();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// flattenToShortString writes a class inside the package with a leading dot, for example
		// com.tencent.mm/.ui.tools.ShareImgUI.
		assertEquals("com.tencent.mm/.ui.tools." + screen,
				intent.getComponent().flattenToShortString());
		assertEquals("image/*", intent.getType());
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// A second empty next() proves exactly one activity was started.
		assertNull(next());
	}

	@Test
	public void systemshareSharesTitleAndUrlThroughChooser() throws Exception {
		call(activity, "systemshare", "{\"title\":\"Hi \",\"url\":\"https://example.org\"}");
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The trailing space in the title is what separates it from the URL. The expected text
		// shows the two are simply joined.
		assertEquals("Hi https://example.org", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(next());

		// With an empty title and URL the job must start nothing.
		call(activity, "systemshare", "{\"title\":\"\",\"url\":\"\"}");
		assertNull(next());
	}

	@Test
	public void syswxfriendSharesBase64Image() throws Exception {
		call(activity, "syswxfriend", "{\"imgUrl\":\"" + base64() + "\"}");
		assertSharedTo("ShareImgUI");
	}

	@Test
	public void syswxfriendSharesDownloadedImage() throws Exception {
		callWithServedImage("syswxfriend");
		assertSharedTo("ShareImgUI");

		// A later download that is not an image fails: no stale success shares an empty file.
		callWithServed("syswxfriend", "not an image".getBytes());
		assertNull(next());
	}

	@Test
	public void syswxcircleSharesDownloadedImage() throws Exception {
		callWithServedImage("syswxcircle");
		assertSharedTo("ShareToTimeLineUI");
	}

	@Test
	public void syswxcircleSharesBase64Image() throws Exception {
		call(activity, "syswxcircle", "{\"imgUrl\":\"" + base64() + "\"}");
		assertSharedTo("ShareToTimeLineUI");
	}

	@Test
	public void imageJobsStopWithToastOnBadInput() throws Exception {
		call(activity, "syswxfriend", "{\"imgUrl\":\"\"}");
		// The toast says that the image link must not be empty.
		assertEquals("图片链接不能为空", ShadowToast.getTextOfLatestToast());

		// The toast says the image download failed, and nothing must be started.
		call(activity, "syswxfriend", "{\"imgUrl\":\"bm90IGFuIGltYWdl\"}");
		assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(next());

		// Revoking the permission makes the next job stop with the toast asking the user to enable
		// storage read/write, even though its base64 image is valid.
		shadowOf(activity.getApplication()).denyPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		call(activity, "syswxcircle", "{\"imgUrl\":\"" + base64() + "\"}");
		assertEquals("请打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

}
