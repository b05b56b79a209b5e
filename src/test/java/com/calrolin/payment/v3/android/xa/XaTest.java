/*
 * Tests the stats and upload side of the SDK against PlatformServer. The install-referrer receiver
 * stores the first referrer it can decode. A login then posts stats lines that carry that
 * referrer, and HttpUtils uploads a file and reads it back. Posted lines are read from
 * PlatformServer.logs(), each a map of the posted fields, with the request URL under _url.
 */
package com.calrolin.payment.v3.android.xa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorvorix.stubs.PlatformServer;
import com.calrolin.payment.v3.Tracker;
import com.calrolin.payment.v3.android.user.Ulogin;
import com.calrolin.payment.v3.android.user.UserCallback;
import com.calrolin.payment.v3.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/** B8: the stats lines (XA, Autoxa), the install referrer and the photo upload. */
@RunWith(RobolectricTestRunner.class)
public class XaTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	private void referrer(String ref) {
		// Sends the install referrer broadcast; idling the looper lets the receiver run.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ref));
		ShadowLooper.idleMainLooper();
	}

	/** A login posts XA's three lines and Autoxa's line with the install referrer. */
	@Test
	public void loginPostsXaAndAutoxaLinesWithReferrer() throws Exception {
		// The referrer arrives URL-encoded and is stored decoded.
		referrer("utm_source%3Dads%26utm_medium%3Dcpc");
		assertEquals("utm_source=ads&utm_medium=cpc", Tracker.getReferrer(app));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Ulogin.init(host, (UserCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { UserCallback.class }, (p, m, a) -> null));
		Ulogin.register("xan", "xan@example.com", "pw");
		// Waits for register to log xan in before the login call.
		for (long end = System.currentTimeMillis() + 10000; !Ulogin.isLogin(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		Ulogin.login("xan", "pw");
		// register posts XA's three lines; login the same three and Autoxa's
		List<Map<String, String>> lines = null;
		// Seven lines are expected: three from register, then the same three plus Autoxa's from
		// login. They are matched on the user's identify_id, which is read again each round.
		for (long end = System.currentTimeMillis() + 10000; lines == null || lines.size() < 7; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			String id = Ulogin.isLogin() ? Ulogin.getCurrentLoginUser().getIdentify_id() : "";
			lines = PlatformServer.logs().stream().filter(l -> id.equals(l.get("uid"))).collect(Collectors.toList());
		}
		String all = lines.toString();
		assertTrue(all, all.contains("update=equip,mobile") && all.contains("action=visit,")
				&& all.contains("action=playgame.com_lorvorix_rts,") && all.contains("appid=YOUR_XA_APP_ID"));
		// The stored referrer is posted URL-encoded once more in the ref field.
		assertTrue(all, all.contains("ref=" + URLEncoder.encode("utm_source=ads&utm_medium=cpc", "utf-8"))
				&& all.contains("source=com.lorvorix.rts"));
		for (Map<String, String> l : lines) {
			// Every matched line went to the same stats log URL.
			assertEquals("stats.example/mobile/log", l.get("_url"));
		}
	}

	/** Rule: a malformed referrer is dropped; the first good one is kept, not overwritten later. */
	@Test
	public void firstReferrerIsKept() {
		// "%zz" is not a valid percent escape, so the referrer is dropped and nothing is stored.
		referrer("bad%zz");
		assertNull(Tracker.getReferrer(app));
		referrer("first");
		referrer("second");
		// A later referrer does not replace the one already stored.
		assertEquals("first", Tracker.getReferrer(app));
	}

	@Test
	public void uploadPhotoReturnsTheStoredUrl() throws Exception {
		File f = new File(app.getFilesDir(), "me.jpg");
		byte[] photo = { 1, 2, 3, 4, 5 };
		FileOutputStream out = new FileOutputStream(f);
		out.write(photo);
		out.close();
		// uploadPhoto returns the URL where the server stored the file, ending in its file name.
		String url = HttpUtils.uploadPhoto(f);
		assertTrue(url, url.startsWith("http://upload.example/") && url.endsWith("me.jpg"));
		// Downloading that URL returns the same five bytes.
		assertArrayEquals(photo, HttpUtils.getByteFromUrl(url, 10));
	}

	@Test
	public void uploadPhotoOfMissingFileReturnsEmpty() {
		// A missing file yields an empty string, not an exception.
		assertEquals("", HttpUtils.uploadPhoto(new File(app.getFilesDir(), "missing.jpg")));
	}
}
