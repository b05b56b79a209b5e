/*
 * Checks that SdkCore.initAll reads tracker settings from the app's manifest meta-data. A missing
 * Tapjoy key leaves Tapjoy without an app id, and Fiksu set to "off" records no events. Chartboost
 * and Facebook receive their IDs, and the HasOffers tracker logs install on the first run and
 * update on a later one. It also checks that Purchases and registerAction report actions to that
 * tracker.
 */
package com.calrolin.android.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.calrolin.android.MainActivity;
import com.chartboost.sdk.Chartboost;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

	@Test
	public void initAllStartsTrackersWithTheirMetaDataAndReportsUpdate() throws Exception {
		// SdkCore keeps the meta-data and trackers for the process: start from none
		for (String name : new String[] { "info", "cb", "mobileAppTracker", "update" }) {
			Field f = SdkCore.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("update") ? false : null);
		}
		TapjoyConnect.appId = null;
		FiksuTrackingManager.events.clear();
		Chartboost.events.clear();
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// Edits the live package meta-data before initAll reads it.
		Bundle meta = shadowOf(main.getPackageManager())
				.getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.metaData;
		meta.remove("337_TAPJOY_APPKEY");
		meta.putString("337_FIKSU_ON", "off");

		SdkCore.initAll(main);
		assertTrue(SdkCore.isInitFinish());
		assertNull(TapjoyConnect.appId);
		assertTrue(Chartboost.events.contains("onCreate MainActivity YOUR_CHARTBOOST_APPID YOUR_CHARTBOOST_APPKEY"));
		assertEquals("YOUR_FACEBOOK_APPID", com.facebook.Settings.publishedAppId);
		List<String> hasoffers = SdkCore.getMobileAppTracker().events;
		assertTrue(hasoffers.contains("create YOUR_HASOFFERS_APPID"));
		assertTrue(hasoffers.contains("install"));

		SdkCore.Purchases(main, "coin_id_500_inapp", 4.99, "USD");
		SdkCore.registerAction(main, "42");
		assertTrue(hasoffers.contains("action purchase 4.99 USD"));
		assertTrue(hasoffers.contains("action registration"));
		assertTrue(FiksuTrackingManager.events.isEmpty());

		// After a second initAll in the same process, the tracker's events include update and not
		// install.
		SdkCore.initAll(main);
		assertTrue(SdkCore.getMobileAppTracker().events.contains("update"));
		assertFalse(SdkCore.getMobileAppTracker().events.contains("install"));
	}
}
