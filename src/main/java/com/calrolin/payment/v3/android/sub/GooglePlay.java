/*
 * Sells Google Play items for the v3 payment flow: bindSKU maps item ids to SKUs, and init builds
 * an IabHelper and keeps whether setup succeeded. order launches the purchase for the SKU bound to
 * PRODUCTID, consumes it in the same chain and reports to the CallbackGame: onSuccess, onCancelled
 * or onFailed with an order from makeOrder. The async flag is held from launch until the consume
 * ends or the purchase fails. makeOrder is shared with the carrier channels, so every v3 sub-SDK
 * reports orders built the same way.
 */
package com.calrolin.payment.v3.android.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.inapp.util.IabResult;
import com.lorvorix.inapp.util.Purchase;
import com.calrolin.payment.v3.android.CallbackGame;
import com.calrolin.payment.v3.android.Payelex;
import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.Order;
import com.calrolin.payment.v3.utils.L;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Google Play in-app billing. Store SKUs are bound to the game's item ids; an order buys the SKU
 * bound to the order's product id, consumes it and reports it through the CallbackGame.
 */
public class GooglePlay extends AbstractSubSDK {

	public interface initGooglePlayListener {
		public void initSuccess();
		public void initFailed(String msg);
	}

	public static final String CHANNEL = "googleplay";
	/**
	 * The request code for the purchase flow; handleResult hands activity results to the helper,
	 * which matches this code.
	 */
	static final int RC_REQUEST = 10001;

	private static GooglePlay instance = null;
	private Context context = null;
	private CallbackGame callback = null;
	private IabHelper mHelper = null;
	private boolean setupDone = false;
	/** item id -> store SKU */
	private Map<String, String> skus = new HashMap<String, String>();

	/**
	 * Private, so the single instance comes only from getInstance.
	 */
	private GooglePlay() {
	}

	public static GooglePlay getInstance() {
		if (instance == null) {
			instance = new GooglePlay();
		}
		return instance;
	}

	public void setCallback(CallbackGame callback) {
		this.callback = callback;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void bindSKU(String sku, String itemId) {
		skus.put(itemId, sku);
	}

	public void init(final initGooglePlayListener listener) {
		// Disposes any earlier helper before a new one replaces it, and setup is counted as not
		// done until the new result arrives.
		if (mHelper != null) mHelper.dispose();
		setupDone = false;
		mHelper = new IabHelper(context);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				setupDone = result.isSuccess();
				if (setupDone) {
					listener.initSuccess();
				} else {
					listener.initFailed(result.getMessage());
				}
			}
		});
	}

	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void dispose() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		setupDone = false;
		clear();
	}

	@Override
	public boolean needShow() {
		return isInit() && skus.containsKey(getAttribute(PRODUCTID));
	}

	@Override
	public boolean isInit() {
		return setupDone;
	}

	@Override
	public void order(Activity a) {
		final String sku = skus.get(getAttribute(PRODUCTID));
		if (!isInit() || sku == null) {
			// A failure is reported with an order in CREATED status and code "-1", because there
			// is no order id yet.
			callback.onFailed(makeOrder(this, CHANNEL, null, null), new ErrorMsg("-1", "Google Play not ready or no SKU for " + getAttribute(PRODUCTID)));
			// The paying activity is closed on each path where no purchase flow starts.
			a.finish();
			return;
		}
		// A refused flag also closes the activity, but nothing is reported to the callback.
		if (!setflagStartAsync("launchPurchaseFlow " + sku)) {
			a.finish();
			return;
		}
		mHelper.launchPurchaseFlow(a, sku, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// A failed purchase releases the flag here. On success the flag stays held until
				// the consume finishes.
				if (result.isFailure()) {
					flagEndAsync();
					if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
						callback.onCancelled();
					} else {
						callback.onFailed(makeOrder(GooglePlay.this, CHANNEL, null, null), new ErrorMsg("" + result.getResponse(), result.getMessage()));
					}
					return;
				}
				// The purchase is consumed right away, so the same SKU can be bought again.
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						flagEndAsync();
						// Built from the purchase's ids even when the consume fails, so onFailed
						// then gets an order in COMPLETED status.
						Order order = makeOrder(GooglePlay.this, CHANNEL, purchase.getOrderId(), purchase.getToken());
						if (result.isSuccess()) {
							callback.onSuccess(order);
						} else {
							callback.onFailed(order, new ErrorMsg("" + result.getResponse(), result.getMessage()));
						}
					}
				});
			}
		}, getAttribute(CUSTOM));
	}

	@Override
	public Channel getChannel() {
		Channel channel = new Channel("", "Google Play", "");
		channel.setChannel(CHANNEL);
		channel.setSelfPay(true);
		return channel;
	}

	/**
	 * The order a sub-SDK reports: the pay request's attributes, the payment's ids and the app and
	 * user Payelex was set up with. A paid order (one with an order id) is completed.
	 */
	static Order makeOrder(AbstractSubSDK sdk, String channel, String orderId, String transId) {
		Order order = new Order();
		order.setOrderId(orderId);
		order.setTransId(transId);
		order.setProductId(sdk.getAttribute(PRODUCTID));
		order.setDescription(sdk.getAttribute(DESCRIPTION));
		order.setCurrency(sdk.getAttribute(CURRENCY));
		order.setCustomData(sdk.getAttribute(CUSTOM));
		// GROSS and VAMOUNT are parsed only when present. For example, a GROSS of "4.99" becomes
		// BigDecimal 4.99, and a VAMOUNT of "500" becomes the int 500.
		if (sdk.hasAttribute(GROSS)) order.setGross(new BigDecimal(sdk.getAttribute(GROSS)));
		if (sdk.hasAttribute(VAMOUNT)) order.setAmount(Integer.parseInt(sdk.getAttribute(VAMOUNT)));
		order.setChannel(channel);
		order.setAppId(Payelex.getAppId());
		order.setUid(Payelex.getUid());
		// Only a known order id marks the order completed; the failure paths pass null and get
		// CREATED.
		order.setStatus(orderId != null ? Order.Status.ORDER_COMPLETED : Order.Status.ORDER_CREATED);
		order.setTimestamp(System.currentTimeMillis());
		// Both times come from one clock read, so a new order has lastUpdate equal to timestamp.
		order.setLastUpdate(order.getTimestamp());
		return order;
	}
}
