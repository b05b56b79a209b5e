/*
 * Unit checks under Robolectric of the rules the pay flows depend on. Channels.needShow filters by
 * channel type, currency and each method's gross list, and Packages.mergeData combines a channel's
 * method gross lists into packages. AppConfig parses the server flags, and a repeated PayCore.init
 * can take its channel list from the cache. The JSON literals use org.json's lenient syntax, with
 * unquoted names and single-quoted strings.
 */
package com.calrolin.android.pay;

import static org.junit.Assert.*;

import android.app.Activity;

import com.calrolin.android.model.AppConfig;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;

import com.lorvorix.stubs.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the pay jobs rest on: config flags and channel cache, which channels show, the packages merge. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	private static Channels channel(String json) throws Exception {
		return Channels.getByJson(new JSONObject(json));
	}

	/**
	 * An order with virtual amount 1, product p1 and a null last field, where only gross and
	 * currency vary.
	 */
	private static Order order(String gross, String currency) {
		return new Order("1", gross, currency, "p1", "d", null);
	}

	/**
	 * A sub channel whose methods take 0.99 or 4.99 and 4.99 or 9.99, so together they accept
	 * 0.99, 4.99 and 9.99.
	 */
	private static final String MOL = "{name:MOL,img:'',info:'',type:sub,channel:mol,payment_method:{"
			+ "a:{name:A,gross:'0.99;4.99'},b:{name:B,gross:'4.99;9.99'}}}";

	@Test
	public void channelsShowByCurrencyTypeAndMethodGross() throws Exception {
		Channels self = channel("{name:P,img:'',info:'',type:self,channel:p,currency:USD}");
		// A self channel shows only when its currency matches the order's currency.
		assertTrue(self.needShow(order("3", "USD")));
		assertFalse(self.needShow(order("3", "CNY")));
		Channels sub = channel(MOL);
		assertTrue(sub.needShow(order("9.990", "TWD")));   // gross compared as numbers
		assertFalse(sub.needShow(order("3", "TWD")));      // no method takes 3
		assertTrue(channel("{name:S,img:'',info:'',type:sub,channel:s,payment_method:{a:{name:A}}}")
				.needShow(order("3", "TWD")));             // no gross list: every amount
		// A web-type channel doesn't show, even for a USD order.
		assertFalse(channel("{name:X,img:'',info:'',type:web,channel:x}").needShow(order("3", "USD")));
		// Without an img field, getByJson returns null instead of a channel.
		assertNull(channel("{name:X,info:'',type:self,channel:x}"));
	}

	@Test
	public void mergeDataJoinsMethodGrossListsDescending() throws Exception {
		Packages usd = Packages.getByJson("USD", new JSONObject("{name:Gold,currency:USD,unit:'10',datas:["
				+ "{gross:'0.99',amount:'99',token:t1},{gross:'1.99',amount:'199',token:t2}]}"));
		Channels self = channel("{name:P,img:'',info:'',type:self,channel:p}");
		// A self channel has no method gross lists, so mergeData returns the same Packages object.
		assertSame(usd, Packages.mergeData(usd, self));

		Packages merged = Packages.mergeData(usd, channel(MOL));
		StringBuilder s = new StringBuilder();
		for (PackagesData d : merged.getDatas()) {
			s.append(d.getGross()).append('=').append(d.getAmount()).append(d.getCurrency()).append(' ');
		}
		// Grosses from both MOL methods, without duplicates and sorted in descending order. Each
		// amount is gross times the unit of 10 rounded down (9.99 gives 99, 4.99 gives 49, 0.99
		// gives 9), in the package's currency.
		assertEquals("9.99=99USD 4.99=49USD 0.99=9USD ", s.toString());
		assertEquals("Gold", merged.getDatas().get(0).getDes());
		Packages hundred = Packages.getByJson("USD", new JSONObject("{name:Gold,currency:USD,unit:'100',datas:["
				+ "{gross:'0.99',amount:'99',token:t1}]}"));
		// With a unit of 100, the middle gross 4.99 gives an amount of exactly 499.
		assertEquals("499", Packages.mergeData(hundred, channel(MOL)).getDatas().get(1).getAmount());

		Packages plain = Packages.mergeData(usd,
				channel("{name:S,img:'',info:'',type:sub,channel:s,payment_method:{a:{name:A}}}"));
		// A sub channel without gross lists keeps the two original packages. 1.99 coming first
		// shows that they are also in descending order.
		assertEquals(2, plain.getDatas().size());
		assertEquals("1.99", plain.getDatas().get(0).getGross());
	}

	/**
	 * Fetches the config for key through the async listener, stores it in a one-element array that
	 * the callback can write to, and waits with PayCoreTest.await.
	 */
	private static AppConfig config(String key) throws Exception {
		final AppConfig[] c = new AppConfig[1];
		AppConfig.getConfig(key, new AppConfig.configListener() {
			public void onFinish(AppConfig config) { c[0] = config; }
		});
		PayCoreTest.await(() -> c[0] != null);
		return c[0];
	}

	@Test
	public void configFlagsOnExactKeywordsAndChannelCache() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		PlatformServer.setConfig("hidden", "mol,twm");
		PlatformServer.setConfig("cache", "OPEN");
		PlatformServer.setConfig("googleplay", "Off");
		PlatformServer.setConfig("channels", "some");
		PlatformServer.setConfig("pcpay", "yes");
		AppConfig c = config("k");
		// Hidden-channel matching is case-sensitive: "twm" is hidden, while "MOL" doesn't match
		// "mol".
		assertTrue(c.isChannelHidden("twm") && !c.isChannelHidden("MOL"));
		// "OPEN" turns the cache on and "Off" turns Google Play off, but "some" and "yes" don't
		// enable show-all or PC pay. Packages show even though no flag was set for them.
		assertTrue(c.cache() && !c.isGooglePlayOpen() && !c.isShowAll() && !c.canPayByPC() && c.isShowPackages());
		c = config("");   // an error status keeps the defaults
		// These defaults differ from a successful fetch: packages are off here and Google Play
		// stays open.
		assertTrue(c.isGooglePlayOpen() && !c.cache() && !c.isShowAll() && !c.isShowPackages());

		// cache open: a second init takes the channel list from the cache, without the server
		PlatformServer.setConfig("googleplay", "on");
		PayCoreTest.Rec rec = new PayCoreTest.Rec();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The first init loads the channel list and caches it. Failing the channel endpoint on the
		// second init then shows that the four cached channels are used.
		PayCore.init(host, "k", rec);
		PayCoreTest.await(() -> rec.init != null);
		// Cleared so that the second await sees only the second init's result.
		rec.init = null;
		PlatformServer.failNext("/api/index/act/mobile_list_channels_api_v2");
		PayCore.init(host, "k", rec);
		PayCoreTest.await(() -> rec.init != null);
		assertTrue(rec.init.isSuccess());
		assertEquals(4, PayCenter.getChannels().size());
	}
}
