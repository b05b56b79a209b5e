/*
 * Drives the Payelex payment SDK end to end under Robolectric, against PlatformServer for config,
 * orders and form posts, IabHelper for the store and CarrierBilling for carrier payments. setUp
 * resets the server, the store and Payelex's statics. Each test then calls init, which answers
 * later on another thread through the Game callback. Tests open the mall or the Google Play page
 * with beginPay, act on its views, and block in waitFor, which pumps the main looper until a
 * condition holds. Game records every callback, so assertions can check both what the SDK reported
 * and how many times.
 */
package com.calrolin.payment.v3.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.rts.R;
import com.lorvorix.stubs.CarrierBilling;
import com.lorvorix.stubs.PlatformServer;
import com.calrolin.payment.v3.MainActivity;
import com.calrolin.payment.v3.android.sub.GooglePlay;
import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.model.ChannelInput;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.Order;
import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.Params;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayelexTest {

	/**
	 * Context for every init and beginPay call; activities the SDK starts are read back from this
	 * activity's shadow.
	 */
	private Activity host;
	/**
	 * JUnit builds a new test instance for each test, so Game's records start empty every time.
	 */
	private final Game game = new Game();
	/**
	 * Holds only the latest mall's controller, so a test can drive that mall through lifecycle
	 * steps after mall() returns.
	 */
	private ActivityController<PayelexMobileMall> mallController;

	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		// Every setConfig call in the tests comes after this reset, so a test sees only the
		// settings it sets itself.
		PlatformServer.reset();
		IabHelper.resetStore();
		// Carrier payments come back unpaid unless a test calls setNextPaid(true) before clicking.
		CarrierBilling.setNextPaid(false);
		// Payelex keeps its state in statics, which outlive a test: start each from a fresh load.
		Payelex.getChannels().clear();
		Payelex.getSubSDK().clear();
		Payelex.hiddenChannels.clear();
		Payelex.googleplay = null;
		Payelex.twm = null;
		Payelex.mm = null;
		Payelex.screenSetting = Payelex.NOSETTING;
		// Sets cache and googleplay_on to true and setFinish to false; these fields are reached by
		// reflection, and set(null, …) works only because they are static.
		for (String f : new String[] { "cache", "googleplay_on", "setFinish" }) {
			Field field = Payelex.class.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, !f.equals("setFinish"));
		}
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	// B1: Pay -> Payelex.init -> onInit -> Google Play and TWM added -> pay page -> beginPay
	@Test
	public void demoPayButtonLeadsToGooglePlayPurchase() {
		final MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.pay_btn).performClick();
		// Init finishes on another thread, so the pay button exists only after onInit has built
		// the page and the Google Play helper has finished its own init.
		waitFor(() -> demo.findViewById(R.id.button_beginPay) != null && Payelex.googleplay != null && Payelex.googleplay.isInit());
		assertNotNull(Payelex.twm);
		demo.findViewById(R.id.button_beginPay).performClick();
		// With Google Play on and initialised, beginPay starts PayelexGooglePlay rather than the
		// mall.
		Intent next = shadowOf(demo).getNextStartedActivity();
		assertEquals(PayelexGooglePlay.class.getName(), next.getComponent().getClassName());
		Activity gp = Robolectric.buildActivity(PayelexGooglePlay.class, next).setup().get();
		// The page launches the store for a result and passes the SKU that the demo bound.
		assertEquals("android.test.purchased", shadowOf(gp).getNextStartedActivityForResult().intent.getStringExtra("sku"));
	}

	// B2: add waits for the config; the config thread reaches onInit(100), loading the channel
	// list when Google Play is off
	@Test
	public void initReachesOnInitWithChannels() {
		PlatformServer.setConfig("googleplay", "off");
		// add must return false before init has run; the checks below then show which SDKs init
		// itself turns on.
		assertFalse(Payelex.add(Payelex.SDK_TWM));
		init("app_b2", false);
		assertEquals(CallbackGame.INIT_SUCCESS, game.init);
		assertFalse(Payelex.isSDKon(Payelex.SDK_GOOGLEPLAY));
		assertFalse(Payelex.getChannels().isEmpty());
		assertEquals("US", Payelex.getCountry());
	}

	// B2: Google Play off and no channel to offer (the cached list is empty) -> onInit(101)
	@Test
	public void initWithoutChannelsFails() {
		PlatformServer.setConfig("googleplay", "off");
		PlatformServer.setConfig("cache", "open");
		// The cached channel list is kept in this preferences file under keys suffixed with the
		// app key; the server's cache config makes init read it.
		SharedPreferences.Editor cached = host.getSharedPreferences("com.elextech.payment", 0).edit();
		cached.putString("channelinfosapp_none", "{\"status\":\"ok\",\"val\":{}}");
		// The stored time is one minute ahead of now, so the empty cached entry counts as current.
		cached.putString("channelinfostimeapp_none", "" + (System.currentTimeMillis() + 60000)).commit();
		init("app_none", false);
		assertEquals(CallbackGame.INIT_FAILED, game.init);
		assertEquals("11101", game.initError.getCode());
		// After a failed init, add still refuses, so no SDK can be attached.
		assertFalse(Payelex.add(Payelex.SDK_GOOGLEPLAY));
	}

	// B3 + B2: a channel click posts the pay form with the order's fields, and the pay page outlives
	// a stop; once the order is paid on the server, check reaches onSuccess and finishOrder confirms
	// it. A failed confirm ends the check: the order comes again at the next one.
	@Test
	public void mallPaysAndCheckDeliversOrder() throws Exception {
		PlatformServer.setConfig("googleplay", "off");
		init("app_pay", false);
		PayelexMobileMall mall = mall(500, "4.99", "USD", "p1");
		click(mall, "PayPal");
		// submitPage posts the form the WebView was loaded with and returns the server's answer,
		// which echoes the amount, title, gross, currency and method.
		String answer = PlatformServer.submitPage(lastPage(mall));
		assertTrue(answer, answer.contains("500 Gold: 4.99 USD by paypal paypal"));
		// A full stop-and-restart cycle; the WebView must survive it so that a payment in progress
		// is not lost.
		mallController.pause().stop().restart().start().resume();
		assertFalse(shadowOf(mall.webView).wasDestroyCalled());
		// markPaid returns the id of the order the server now reports as paid for this app and
		// user.
		String orderId = PlatformServer.markPaid("app_pay", "u1");
		assertNotNull(orderId);
		// Only the next confirm request fails, so the first check delivers the order without
		// confirming it.
		PlatformServer.failNext("/api/index/act/mobile_confirm_order");
		Payelex.check();
		waitFor(() -> game.success.size() > 0);
		Order order = game.success.get(0);
		assertEquals(orderId, order.getOrderId());
		assertEquals("T" + orderId, order.getTransId());
		assertEquals("p1", order.getProductId());
		assertEquals("4.99", order.getGross().toPlainString());
		assertEquals(500, order.getAmount());
		assertEquals("cd", order.getCustomData());
		// No second onSuccess arrives within a second, which shows that check does not retry the
		// failed confirm by itself.
		Thread.sleep(1000);
		assertEquals(1, game.success.size());
		// A new check delivers the same still-unconfirmed order again, and this time the confirm
		// goes through.
		Payelex.check();
		waitFor(() -> game.success.size() == 2);
		Map<String, String> p = new HashMap<String, String>();
		p.put("appkey", "app_pay");
		p.put("uid", "u1");
		// The server's check endpoint is polled directly until it reports no pending order, which
		// proves the confirm landed.
		waitFor(() -> "false".equals(HttpUtils.postRequest("http://v3.pay.example/api/index/act/mobile_check_order", p, 10)));
	}

	// Rules: the models read JSON with keys left out, and empty params
	@Test
	public void modelsReadMissingKeys() throws Exception {
		Order o = new Order();
		o.setOrderId("9");
		o.setAppId("a");
		o.setChannel("c");
		o.setCurrency("USD");
		o.setDescription("d");
		o.setGross(new BigDecimal("0.99"));
		o.setProductId("p");
		o.setStatus(Order.Status.ORDER_CREATED);
		o.setUid("u1");
		// transId and customData are left unset, yet the parse succeeds and they read back as
		// null.
		Order back = Order.getByJsonStr(o.toJsonStr()); // no transId or customData yet
		assertEquals("u1", back.getUid());
		assertNull(back.getTransId());
		// JSON holding only amount lacks the fields getByJsonStr needs, so it yields null.
		assertNull(Order.getByJsonStr("{\"amount\":5}"));
		assertEquals("n", new ChannelInput(new JSONObject("{\"name\":\"n\"}")).getName());
		// Params with no entries gives an empty query string.
		assertEquals("", new Params().toUrl());
	}

	// B3: the list keeps channels of the order's currency (or none) whose gross list holds the
	// gross (0.01 in test mode), drops hidden ones, and adds a bound sub-SDK; the screen setting
	// fixes the orientation.
	@Test
	public void mallListsChannelsByCurrencyGrossHiddenAndSubSdk() {
		PlatformServer.setConfig("googleplay", "off");
		PlatformServer.setConfig("hidden", "mol");
		init("app_list", false);
		addTwm("p5");
		// The orientation is set before the mall opens; the mall applies it, as the assertion
		// below checks.
		Payelex.setScreen(Payelex.PORTRAIT);
		PayelexMobileMall mall = mall(150, "4.99", "USD", "p5");
		// MOL is hidden by config and TWM is bound to p5, so the USD 4.99 order lists one USD
		// channel plus the sub-SDK.
		assertEquals("[PayPal, TWM]", names(mall).toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mall.getRequestedOrientation());
		// Clearing the hidden set directly brings MOL channels back for later malls.
		Payelex.hiddenChannels.clear();
		// A TWD 150 order keeps only TWD channels. TWM is absent because p6 has no bound TWM code.
		assertEquals("[MOL Points card, MyCard in game]", names(mall(150, "150", "TWD", "p6")).toString());
		assertEquals("[PayPal, MOL Points card]", names(mall(150, "1.00", "USD", "p6")).toString());
		// Test mode swaps the gross for 0.01, which the gross lists of all three USD channels
		// hold; the description shows the swapped gross.
		Payelex.isTest = true;
		mall = mall(150, "4.99", "USD", "p6");
		assertEquals("[PayPal, MOL Points card, MOL wallet]", names(mall).toString());
		assertTrue(((TextView) mall.findViewById(R.id.payelexDes)).getText().toString().endsWith("(0.01 USD)"));
	}

	// B3: an input channel shows its form (select -> spinner), OK posts with the chosen value;
	// the page's bridge "back" closes the mall.
	@Test
	public void inputChannelShowsFormAndPostsChoice() throws Exception {
		PlatformServer.setConfig("googleplay", "off");
		init("app_in", false);
		PayelexMobileMall mall = mall(150, "150", "TWD", "p6");
		click(mall, "MyCard in game");
		// The form has no id of its own, so it is found as the parent of its close button; child 1
		// is the first row, holding a label and a control.
		ViewGroup form = (ViewGroup) mall.findViewById(R.id.elex_pay_listinput_closebtn).getParent();
		ViewGroup row = (ViewGroup) form.getChildAt(1);
		assertEquals("Area：", ((TextView) row.getChildAt(0)).getText().toString());
		Spinner spinner = (Spinner) row.getChildAt(1);
		// Index 1 is the second option, which posts as "2". Idling lets the spinner's selection
		// listener run before OK is clicked.
		spinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		// The OK button is the form's last child.
		form.getChildAt(form.getChildCount() - 1).performClick();
		String page = lastPage(mall);
		assertTrue(page, page.contains("\"area\":\"2\"") && page.contains("\"payment_method\":\"mycard_ingame\""));
		// The page's JavaScript bridge is registered under the name android; calling its call
		// method with back mimics a page script.
		Object bridge = shadowOf(mall.webView).getJavascriptInterface("android");
		Method call = bridge.getClass().getMethod("call", String.class);
		// The bridge class need not be public, so the method is made accessible before invoke.
		call.setAccessible(true);
		call.invoke(bridge, "back");
		ShadowLooper.idleMainLooper();
		assertTrue(mall.isFinishing());
	}

	// B4/B5: beginPay on the Google Play path buys the bound SKU in PayelexGooglePlay, consumes it
	// and reaches onSuccess with the order.
	@Test
	public void googlePlayPurchaseReachesOnSuccess() {
		Activity gp = googlePlayPay("p1");
		// The delivered purchase data carries orderId GPA.1, which becomes the order id checked
		// below.
		deliver(gp, Activity.RESULT_OK);
		waitFor(() -> game.success.size() > 0);
		Order order = game.success.get(0);
		assertEquals("GPA.1", order.getOrderId());
		assertEquals("p1", order.getProductId());
		assertEquals("googleplay", order.getChannel());
		assertEquals("u1", order.getUid());
		// The page finishes itself once the purchase is consumed and reported.
		assertTrue(gp.isFinishing());
	}

	// B5: a cancelled store screen -> onCancelled; an item without SKU -> onFailed, page closed
	@Test
	public void googlePlayCancelAndUnboundItem() {
		deliver(googlePlayPay("p1"), Activity.RESULT_CANCELED);
		assertEquals(1, game.cancelled);
		// p404 has no bound SKU, so the page fails at once, before any store screen opens.
		Activity gp = googlePlayPay("p404");
		assertEquals(1, game.failed.size());
		assertTrue(gp.isFinishing());
	}

	// B5: TWM pays its bound code, MM the product id, through carrier billing, one payment at a
	// time; unpaid -> onFailed
	@Test
	public void carrierChannelsPaidAndUnpaid() {
		PlatformServer.setConfig("googleplay", "off");
		init("app_cb", false);
		addTwm("p5");
		// MM is added by name with no binding, because it pays the product id itself.
		assertTrue(Payelex.add("MM"));
		PayelexMobileMall mall = mall(150, "4.99", "USD", "p5");
		CarrierBilling.setNextPaid(true);
		click(mall, "TWM");
		// The second click comes while the first payment is still running; the single
		// CarrierBilling log line shows it was not paid twice.
		click(mall, "TWM");
		waitFor(() -> game.success.size() == 1);
		assertEquals(1, ShadowLog.getLogsForTag("CarrierBilling").size());
		assertEquals("TWM", game.success.get(0).getChannel());
		assertNotNull(game.success.get(0).getOrderId());
		// The one paid result was used up by the TWM payment, so this MM payment comes back unpaid
		// and reaches onFailed.
		click(mall, "MM");
		waitFor(() -> game.failed.size() == 1);
		CarrierBilling.setNextPaid(true);
		click(mall, "MM");
		waitFor(() -> game.success.size() == 2);
		assertEquals("MM", game.success.get(1).getChannel());
		// TWM paid its bound code TAI1, while MM paid the product id p5.
		assertTrue(logged("CarrierBilling", "pay TAI1: paid") && logged("CarrierBilling", "pay p5: paid"));
	}

	/**
	 * Starts Payelex as user u1 with test mode off. Game.init stays 0 until onInit runs, so any
	 * result ends the wait.
	 */
	private void init(String app, boolean test) {
		Payelex.init(host, app, "u1", game, test);
		waitFor(() -> game.init != 0);
	}

	private void addTwm(String item) {
		assertTrue(Payelex.add(Payelex.SDK_TWM));
		Payelex.twm.init(host);
		// Binds code TAI1 to the item, so TWM is listed for that product and pays TAI1.
		Payelex.twm.bind("TAI1", item);
	}

	private Activity googlePlayPay(String item) {
		// Google Play is set up once per test; setUp clears the field, so the first call in each
		// test does the setup.
		if (Payelex.googleplay == null) {
			init("app_gp", false);
			assertTrue(Payelex.add("GooglePlay"));
			// Only p1 gets a SKU, so any other item, such as p404, stays unbound.
			Payelex.googleplay.bindSKU("coin_id_500_inapp", "p1");
			Payelex.googleplay.init(new GooglePlay.initGooglePlayListener() {
				public void initSuccess() {
				}

				public void initFailed(String msg) {
					fail(msg);
				}
			});
			waitFor(() -> Payelex.googleplay.isInit());
		}
		Payelex.beginPay(host, 500, "500 Gold", "4.99", "USD", item, "cd");
		// On the Google Play path beginPay starts PayelexGooglePlay, which is built here from that
		// intent.
		return Robolectric.buildActivity(PayelexGooglePlay.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	private void deliver(Activity gp, int resultCode) {
		ShadowActivity.IntentForResult store;
		// The page may start other activities for a result first, so the loop skips ahead to the
		// one with the purchase action.
		do {
			store = shadowOf(gp).getNextStartedActivityForResult();
		} while (!IabHelper.ACTION_PURCHASE.equals(store.intent.getAction()));
		// The productId matches the SKU bound to p1, so the purchase maps back to that item.
		Intent data = new Intent().putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig").putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA,
				"{\"productId\":\"coin_id_500_inapp\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\"}");
		shadowOf(gp).receiveResult(store.intent, resultCode, data);
		// The result handling is posted to the main looper, so idling is needed before callbacks
		// can be asserted.
		ShadowLooper.idleMainLooper();
	}

	private PayelexMobileMall mall(int vamount, String gross, String currency, String item) {
		// The title is built from the amount, so 500 gives "500 Gold", the text the submit answer
		// echoes; custom data is always "cd".
		Payelex.beginPay(host, vamount, vamount + " Gold", gross, currency, item, "cd");
		mallController = Robolectric.buildActivity(PayelexMobileMall.class, shadowOf(host).getNextStartedActivity()).setup();
		return mallController.get();
	}

	private static List<String> names(PayelexMobileMall mall) {
		ListView list = (ListView) mall.findViewById(R.id.elex_pay_listview);
		List<String> names = new ArrayList<String>();
		// The adapter also counts footer views; subtracting them leaves only channel rows, which
		// come first.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			names.add(((Channel) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void click(PayelexMobileMall mall, String name) {
		ListView list = (ListView) mall.findViewById(R.id.elex_pay_listview);
		// The position comes from the visible names, so clicking a name that is not listed passes
		// -1.
		list.performItemClick(null, names(mall).indexOf(name), 0);
	}

	private static String lastPage(PayelexMobileMall mall) {
		WebView web = mall.webView;
		// The mall fills its WebView with loadData, so the last loaded data is the HTML of the
		// form it posts.
		return shadowOf(web).getLastLoadData().data;
	}

	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches by substring, because each log line holds more than the text looked for.
			if (item.msg.contains(text)) return true;
		}
		return false;
	}

	private static void waitFor(BooleanSupplier condition) {
		// Each wait may take at most 15 seconds before the test fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Callbacks posted to the main thread run only when its looper is idled, so it is
			// pumped on every round; the sleep gives background threads time.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The game's callback: remembers what it is told. */
	static class Game extends CallbackGame {
		/**
		 * Written by the init thread and read in waitFor's loop, so it is volatile for the read to
		 * see the write.
		 */
		volatile int init;
		ErrorMsg initError;
		/**
		 * onSuccess can arrive on a background thread while the test reads the list, hence the
		 * synchronized wrapper.
		 */
		final List<Order> success = Collections.synchronizedList(new ArrayList<Order>());
		final List<ErrorMsg> failed = new ArrayList<ErrorMsg>();
		int cancelled;

		public boolean onInit(int idRes, ErrorMsg msg) {
			init = idRes;
			initError = msg;
			return false;
		}

		public boolean onSuccess(Order order) {
			success.add(order);
			return false;
		}

		public boolean onPending(Order order) {
			return false;
		}

		public boolean onFailed(Order order, ErrorMsg msg) {
			failed.add(msg);
			return false;
		}

		public boolean onCancelled() {
			cancelled++;
			return false;
		}
	}
}
