/*
 * Runs the pay SDK's flows end to end under Robolectric against PlatformServer: init, the channel
 * screen opened by beginPay, the packages screen, orders completed on the server, the PC-pay
 * screen, and TWM and Google Play orders. setUp resets the server and purchase store and builds a
 * fresh host activity for each test. PayCore and PayCenter keep static state, so tests that need a
 * fresh start clear it themselves. Rec records every callback, and await polls a condition while
 * draining the main looper so that posted results get delivered.
 */
package com.calrolin.android.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrolin.android.MainActivity;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.PackagesData;
import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.rts.R;
import com.lorvorix.stubs.CarrierBilling;
import com.lorvorix.stubs.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/** The current SDK's pay jobs, each from its start, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayCoreTest {
	/**
	 * The app key and uid shared by init, markPaid and the pay form; the form's uid field is
	 * expected to read u1.
	 */
	static final String KEY = "app1", UID = "u1";

	/**
	 * Records each PayCallback event: the last init and failure messages, a cancel count, every
	 * completed order in arrival order, and whether any completion ran off the main looper.
	 */
	static class Rec implements PayCore.PayCallback {
		Msg init, failed;
		int cancels;
		List<Order> done = new ArrayList<Order>();
		boolean offMain;

		public void onCancel() { cancels++; }
		/**
		 * offMain is combined with |=, so it stays true once any single completion runs off the
		 * main looper, even if later ones run on it.
		 */
		public void onComplete(Order o) { done.add(o); offMain |= Looper.myLooper() != Looper.getMainLooper(); }
		public void onFailed(Msg m) { failed = m; }
		public void onInitFinish(Msg m) { init = m; }
	}

	Activity host;
	Rec rec = new Rec();

	@Before
	public void setUp() {
		// Calls start and then reset, so configs, forced failures and paid orders set by an
		// earlier test don't carry over.
		PlatformServer.start();
		PlatformServer.reset();
		// Empties IabHelper's purchase store so that purchases left by an earlier test aren't
		// reported again.
		IabHelper.resetStore();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Polls c for up to 10000 ms and fails with "timed out" after that. Between checks it idles
	 * the main looper and sleeps 20 ms so that posted callbacks can run. It is static so
	 * PayRulesTest can reuse it.
	 */
	static void await(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The order matters: setUid runs only after onInitFinish, and the second wait lets Google Play
	 * finish setup. A null googleplay, left when the config closes it, also counts as done.
	 */
	void init() throws Exception {
		PayCore.init(host, KEY, rec);
		await(() -> rec.init != null);
		PayCore.setUid(UID);
		await(() -> PayCore.googleplay == null || PayCore.googleplay.isInit());
	}

	/** beginPay of the order, and the channel screen it opens. */
	PayCoreMobileActivity pay(String gross, String currency, String productId) {
		// The Order's first field, 60, is what the pay form later sends as vamount, while gross
		// becomes amount.
		PayCore.beginPay(host, new Order("60", gross, currency, productId, "60 Gold", "c1"));
		// beginPay starts the channel screen from host. The screen is built from that same intent,
		// so it reads the same order.
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(PayCoreMobileActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(PayCoreMobileActivity.class, i).setup().get();
	}

	/**
	 * Joins each row's label with ';' after it: a channel's name, or a package's gross for the
	 * package popup, giving strings such as "MOL;Google Play;".
	 */
	static String names(ListView l) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			s.append(o instanceof Channels ? ((Channels) o).getName() : ((PackagesData) o).getGross()).append(';');
		}
		return s.toString();
	}

	/**
	 * Clicks the first row whose channel name equals name, passing the row index as both position
	 * and id. If no row matches, it fails and lists the labels that were present.
	 */
	static void click(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (((Channels) l.getAdapter().getItem(i)).getName().equals(name)) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		fail(name + " not in " + names(l));
	}

	/**
	 * Walks v's view tree depth-first, v itself first, and appends to out every view that is an
	 * instance of type, in layout order.
	 */
	static <T extends View> List<T> views(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, out);
		}
		return out;
	}

	/** A1: the demo screen's Pay button inits, shows the pay page, and its button opens the channel list. */
	@Test
	public void demoPayButtonOpensChannelList() throws Exception {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.paybtn_pay).performClick();
		// The demo's Pay button runs init; paybtn exists only once the pay page is shown, and that
		// is what this waits for.
		await(() -> demo.findViewById(R.id.paybtn) != null);
		demo.findViewById(R.id.paybtn).performClick();
		Intent i = shadowOf(demo).getNextStartedActivity();
		PayCoreMobileActivity list = Robolectric.buildActivity(PayCoreMobileActivity.class, i).setup().get();
		// The expected labels in list order; Google Play appears because the server's default
		// config leaves it open.
		assertEquals("Alipay;MOL;Google Play;Pay from PC;", names((ListView) list.findViewById(R.id.mobilev2_337_pay_listview)));
		Thread.sleep(1200); // let the demo's delayed check finish before the next test
		// Runs the demo check's posted work on the main looper so it can't leak into the next
		// test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A2: init runs config, channels, packages and sub-SDKs to onInitFinish; a failed config gives 104. */
	@Test
	public void initFinishesAndFailedConfigGives104() throws Exception {
		init();
		assertTrue(rec.init.isSuccess());
		assertTrue(PayCore.isInitFinish());
		// The server gives four channels, USD packages under "origin" and one IAP for twm, and
		// both sub-SDKs report ready.
		assertEquals(4, PayCenter.getChannels().size());
		assertEquals("USD", PayCenter.getPackage("origin").getCurrency());
		assertEquals(1, PayCenter.getIaps("twm").size());
		assertTrue(PayCore.googleplay.isInit() && PayCore.twm.isInit());

		// Cleared so that the await below waits for the second init's result instead of seeing the
		// first.
		rec.init = null;
		// Fails the next request to the config endpoint, so the repeated init stops at the config
		// step and reports "Init Failed".
		PlatformServer.failNext("/api/index/act/mobile_get_config");
		PayCore.init(host, KEY, rec);
		await(() -> rec.init != null);
		assertEquals("Init Failed", rec.init.getMsg()); // code 104
	}

	/** A2: with Google Play closed by the server, init still finishes in a new process and lists no Google Play. */
	@Test
	public void closedGooglePlayStillFinishesInit() throws Exception {
		PlatformServer.setConfig("googleplay", "off");
		// Together with clearing getSubSdks, this stops init from reusing a Google Play helper set
		// up by an earlier test, so the "off" flag decides.
		PayCore.googleplay = null; // a new process
		PayCenter.getSubSdks().clear();
		init();
		assertTrue(rec.init.isSuccess());
		// For the same CNY 0.01 order, the hidden-channel test below lists Google Play, but here
		// it is absent.
		assertEquals("Alipay;MOL;Pay from PC;", names((ListView) pay("0.01", "CNY", "p4").findViewById(R.id.mobilev2_337_pay_listview)));
	}

	/** A3: the list by currency without hidden channels, MOL's input form refusing an empty field, the
	 * pay form with the order's fields, back as cancel. */
	@Test
	public void beginPayListsChannelsAndLoadsPayForm() throws Exception {
		// Hides Alipay through the config, so the list starts at MOL.
		PlatformServer.setConfig("hidden", "alipay");
		init();
		PayCoreMobileActivity a = pay("0.01", "CNY", "p4");
		ListView l = (ListView) a.findViewById(R.id.mobilev2_337_pay_listview);
		assertEquals("MOL;Google Play;Pay from PC;", names(l));
		click(l, "MOL");
		View form = shadowOf(a).getContentView();
		List<EditText> fields = views(form, EditText.class, new ArrayList<EditText>());
		// MOL's form has exactly two fields, the card serial and the pin, which are filled in that
		// order below.
		assertEquals(2, fields.size());
		Button ok = null;
		// Finds the submit button by its "Pay now" label among all buttons in the form.
		for (Button b : views(form, Button.class, new ArrayList<Button>())) if (b.getText().toString().equals("Pay now")) ok = b;
		fields.get(0).setText("S1");
		ok.performClick();
		// Only the first field is filled, so submitting shows the fill-in dialog and no WebView is
		// created.
		assertEquals("Please fill in every field.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(a.webView);
		fields.get(1).setText("P1");
		ok.performClick();
		// The pay page is loaded into the WebView as data. Each JSON pair below must appear in it,
		// combining the form input, the order's fields, the chosen channel and method, and the uid
		// set after init.
		String html = shadowOf(a.webView).getLastLoadData().data;
		for (String f : new String[] {"\"card_serial\":\"S1\"", "\"card_pin\":\"P1\"", "\"vamount\":\"60\"", "\"amount\":\"0.01\"",
				"\"currency\":\"CNY\"", "\"product_id\":\"p4\"", "\"channel\":\"mol\"", "\"payment_method\":\"molpoints\"", "\"uid\":\"u1\""}) {
			assertTrue(f, html.contains(f));
		}
		// Leaving the form with back reports exactly one cancel.
		a.onBackPressed();
		assertEquals(1, rec.cancels);
	}

	/** A3: an order missing its gross fails with 403 and the screen closes without its list. */
	@Test
	public void orderThatCantBePaidFailsAndCloses() throws Exception {
		init();
		// The screen is built directly with a null gross rather than through beginPay, so the
		// screen itself must reject the order.
		Intent i = new Intent(host, PayCoreMobileActivity.class).putExtra("order", new Order("60", null, "USD", "p4", "60 Gold", "c1"));
		PayCoreMobileActivity a = Robolectric.buildActivity(PayCoreMobileActivity.class, i).setup().get();
		// The screen finishes during setup and reports the failure message, and its channel list
		// is never inflated.
		assertTrue(a.isFinishing());
		assertEquals("This Order Can not be purchase", rec.failed.getMsg());
		assertNull(a.findViewById(R.id.mobilev2_337_pay_listview));
	}

	/** A4: the packages screen; PayPal's package popup orders the chosen package through the pay form. */
	@Test
	public void packagesScreenOrdersAPackage() throws Exception {
		init();
		// show starts the packages screen from the host passed to init.
		PayCore.show();
		Intent i = shadowOf(host).getNextStartedActivity();
		PayShowPackagesActivity a = Robolectric.buildActivity(PayShowPackagesActivity.class, i).setup().get();
		ListView l = (ListView) a.findViewById(R.id.mobilev2_337_pay_listview_package);
		assertEquals("PayPal;MOL;Google Play;TWM;Pay from PC;", names(l));
		click(l, "PayPal");
		// Clicking PayPal opens a popup of its packages, which the test reads as the application's
		// latest popup window.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView p = (ListView) pop.getContentView().findViewById(R.id.mobilev2_337_pay_packages_list);
		assertEquals("0.99;4.99;9.99;19.99;", names(p));
		// Picks index 1, the 4.99 package. After the looper runs, the pay form is loaded with that
		// amount and the PayPal channel.
		p.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		String html = shadowOf(a.webView).getLastLoadData().data;
		assertTrue(html, html.contains("\"amount\":\"4.99\"") && html.contains("\"channel\":\"paypal\""));
	}

	/** A5: an order booked through the pay form and paid on the server reaches onComplete once, on the
	 * main thread, and is confirmed; a Play purchase left unconsumed is consumed and reported too. */
	@Test
	public void paidOrderCompletesOnceAndIsConfirmed() throws Exception {
		init();
		// Leaves an unconsumed purchase in the store: setup, a launch with request code 5, and a
		// RESULT_OK result carrying purchase data with order id GPA.5.
		IabHelper store = new IabHelper(host);
		store.startSetup(r -> {});
		shadowOf(Looper.getMainLooper()).idle();
		store.launchPurchaseFlow(host, "android.test.purchased", 5, (r, p) -> {});
		store.handleActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "s")
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"android.test.purchased\",\"orderId\":\"GPA.5\",\"purchaseToken\":\"t5\"}"));
		Order o = new Order("60", "4.99", "USD", "p4", "60 Gold", "c1");
		o.setChannel("paypal");
		o.setPaymentMethod("paypal");
		// Submitting the pay page books the order on the server; markPaid marks it paid for KEY
		// and UID and returns its order id.
		PlatformServer.submitPage(PayCenter.getPayHtml(o));
		String id = PlatformServer.markPaid(KEY, UID);
		// Both the server order and the leftover store purchase must each reach onComplete, giving
		// a total of two.
		PayCore.check(0);
		await(() -> rec.done.size() == 2);
		assertFalse(rec.offMain);
		// Waits past any further checks, so a second delivery of either order would show up as a
		// third completion.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rec.done.size());
		String ids = rec.done.get(0).getOrderid() + rec.done.get(1).getOrderid();
		assertTrue(ids, ids.contains(id) && ids.contains("GPA.5"));
		// Reads the server's check endpoint directly. Its first token is "false" once the paid
		// order has been confirmed and nothing is pending for this uid.
		assertEquals("false", new java.util.Scanner(new java.net.URL("http://pay.vendor.example/api/index/act/mobile_check_order?appkey="
				+ KEY + "&uid=" + UID).openStream()).next());
	}

	/** A6: the PC screen shows the uid and its link redirects to the web pay page. */
	@Test
	public void payFromPcShowsUidAndLink() throws Exception {
		// Set without init, because the PC screen only needs the uid.
		PayCore.setUid(UID);
		PayFromPCActivity a = Robolectric.buildActivity(PayFromPCActivity.class).setup().get();
		assertEquals("Your user id: u1", ((TextView) a.findViewById(R.id.mobilev2_337_pay_from_pc_id_notice)).getText().toString());
		a.findViewById(R.id.mobilev2_337_paybypc).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The redirect link carries the percent-encoded pay URL as uri, with the app's package
		// name as its source parameter.
		assertEquals("https://web.example/mobile/mobileRedirect?src=androidsdk&uri=http%3A%2F%2Fweb.pay.example%2Fpay%2Fmobile_game%3Fsource%3D"
				+ a.getPackageName(), i.getDataString());
	}

	/** A7: TWM's order paid and unpaid; Google Play's order paid and cancelled. */
	@Test
	public void subSdkOrders() throws Exception {
		init();
		// A TWD 150 order lists MyCard and TWM as well as MOL and Google Play.
		PayCoreMobileActivity a = pay("150", "TWD", "p5");
		ListView l = (ListView) a.findViewById(R.id.mobilev2_337_pay_listview);
		assertEquals("MOL;MyCard;Google Play;TWM;Pay from PC;", names(l));
		// The first TWM click isn't paid, so onFailed is called. setNextPaid(true) makes the
		// second click complete with channel twm and product p5.
		click(l, "TWM");
		await(() -> rec.failed != null);
		CarrierBilling.setNextPaid(true);
		click(l, "TWM");
		await(() -> rec.done.size() == 1);
		assertEquals("p5", rec.done.get(0).getProductId());
		assertEquals("twm", rec.done.get(0).getChannel());

		click(l, "Google Play");
		// Google Play starts its purchase activity for result with the SKU mapped from the order.
		// The result is then fed back with purchase data for GPA.7.
		Intent buy = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("337testpay001", buy.getStringExtra("sku"));
		shadowOf(a).receiveResult(buy, Activity.RESULT_OK, new Intent()
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"337testpay001\",\"orderId\":\"GPA.7\",\"purchaseToken\":\"t7\"}")
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "s"));
		await(() -> rec.done.size() == 2);
		assertEquals("GPA.7", rec.done.get(1).getOrderid());
		// The completed Play order keeps the order's gross of 150, not a store price.
		assertEquals("150", rec.done.get(1).getGross());

		// A new channel screen for a second order; a RESULT_CANCELED from Play counts as the
		// test's first cancel.
		a = pay("150", "TWD", "p5");
		click((ListView) a.findViewById(R.id.mobilev2_337_pay_listview), "Google Play");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, rec.cancels);
	}
}
