/*
 * Checks under Robolectric that an install-referrer broadcast sent through the manifest's receiver
 * is stored URL-decoded. A referrer that fails to decode is dropped, and when a later broadcast
 * arrives the first stored value is kept.
 */
package com.calrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

	@Test
	public void storesTheFirstReferrerDecoded() {
		Application app = RuntimeEnvironment.getApplication();
		// through the manifest's receiver, as the store's broadcast arrives; a malformed one is dropped
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "bad%zz"));
		// Broadcasts are delivered on the main looper, so the test idles it before reading what
		// the receiver stored.
		ShadowLooper.idleMainLooper();
		assertNull(Tracker.getReferrer(app));
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dcpc"));
		// Both broadcasts are queued before the looper idles, so the assertion below shows that
		// the first one wins.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dother"));
		ShadowLooper.idleMainLooper();
		assertEquals("utm_source=ads&utm_medium=cpc", Tracker.getReferrer(app));
	}
}
