/*
 * Checks small utilities. XAutil.send refuses params without both source and uid, and the Facebook
 * fan page falls back to its web page. FileUtil and SharedPreferenceUtil read missing data as
 * empty, and ImageUtil fetches an image over HTTP. HtmlMaker nests same-named tags, and Settings
 * maps the default locale to a language code.
 */
package com.calrolin.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calrolin.android.MainActivity;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Params;
import com.calrolin.android.sdks.Utils;
import com.lorvorix.stubs.PlatformServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void xaLogNeedsSourceAndUid() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		Params params = new Params();
		params.addParameter("source", "com.lorvorix.rts");
		// With only source set, send logs the params error under tag Mobile337 and sends nothing.
		XAutil.send(params);
		assertEquals("Xa Auto Log Params Error!", ShadowLog.getLogsForTag("Mobile337").get(0).msg);
		params.addParameter("uid", "42");
		XAutil.send(params);
		List<Map<String, String>> logs = PlatformServer.logs();
		// The accepted log is sent asynchronously, so this polls up to 500 times, 20 ms apart,
		// draining the main looper each time.
		for (int i = 0; i < 500 && logs.isEmpty(); i++, logs = PlatformServer.logs()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(1, logs.size());
		assertEquals("analytics.example/mobile/log", logs.get(0).get("_url"));
		assertEquals("42", logs.get(0).get("uid"));
	}

	@Test
	public void fanPageFallsBackToTheBrowser() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// checkActivities makes starting an unresolvable intent fail, so only the registered
		// browser can handle the page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String page = "http://touch.facebook.com/pages/x/123";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// no Facebook app: the fb:// link finds nothing
		Utils.redirectFbFanPage(main, "123");
		// The started intent is the touch page for page id 123.
		assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void fileHttpAndPreferenceRules() {
		Application app = RuntimeEnvironment.getApplication();
		String path = new File(app.getFilesDir(), "f").getAbsolutePath();
		// missing files and keys read as empty, which callers take as absent
		assertEquals("", FileUtil.readFile(path));
		assertEquals("", SharedPreferenceUtil.getStringParam("p", app, "k"));
		// A null context also reads as empty.
		assertEquals("", SharedPreferenceUtil.getStringParam("p", null, "k"));
		FileUtil.writeFile(path, "a\nb");
		// The newline is dropped because readFile joins lines without a separator.
		assertEquals("ab", FileUtil.readFile(path));
		PlatformServer.start();
		// the images of the pay lists come through HttpUtil
		assertNotNull(ImageUtil.getInstance().getBitmapByUrl("http://payment.img.example/logo.png"));
	}

	@Test
	public void htmlMakerClosesNestedSameTag() {
		HtmlMaker outer = new HtmlMaker("div");
		outer.addHtml(new HtmlMaker("div"));
		assertEquals("<div><div></div></div>", outer.toString());
		// A second toString gives the same output, so rendering leaves the tree unchanged.
		assertEquals("<div><div></div></div>", outer.toString());
	}

	@Test
	public void languageFromLocale() throws Exception {
		Method init = Settings.class.getDeclaredMethod("initLanguage");
		init.setAccessible(true);
		Locale before = Locale.getDefault();
		// Each row holds a language, a country and the expected code: zh-TW gives tw, other zh
		// regions give zh, and anything else gives en.
		String[][] cases = { { "zh", "TW", "tw" }, { "zh", "CN", "zh" }, { "zh", "HK", "zh" }, { "fr", "FR", "en" } };
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				// initLanguage is private and static, so it is called by reflection after each
				// locale change.
				init.invoke(null);
				assertEquals(c[2], Settings.getLanguage());
			}
		} finally {
			// Restores the locale and runs initLanguage again so later tests see the original
			// language.
			Locale.setDefault(before);
			init.invoke(null);
		}
	}
}
