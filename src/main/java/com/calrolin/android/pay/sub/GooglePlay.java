/*
 * Sells Google Play in-app items: bindSKU maps product ids to store SKUs, init builds an IabHelper
 * and records whether setup succeeded, and order launches the purchase flow for the SKU bound to
 * the PRODUCTID attribute. A bought item is consumed before PayCenter.orderSuccess is called,
 * while failures and cancels go to PayCenter.orderFailed and PayCenter.orderCancel. check finds
 * purchases still owned from earlier and consumes one per query; each successful consume of such a
 * purchase calls check again, until no bound SKU is owned. Each async step takes the flag with
 * setflagStartAsync and releases it first thing in its callback. Activity results must be passed
 * to handleResult for the purchase flow to finish.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.L;
import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.inapp.util.IabResult;
import com.lorvorix.inapp.util.Inventory;
import com.lorvorix.inapp.util.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play channel: buys the SKU bound to the order's product id through IabHelper, consumes it
 * and reports the order through PayCenter.
 */
public class GooglePlay extends AbstractSubSDK {
	public static final String CHANNEL = "googleplay";
	/**
	 * Passed to launchPurchaseFlow; the result comes back through handleResult, where the helper
	 * matches it.
	 */
	private static final int REQUEST_CODE = 10001;
	private static GooglePlay instance = null;

	private Context context = null;
	private IabHelper helper = null;
	/**
	 * True only after a successful setup of the current helper; dispose clears it. order, needShow
	 * and check all test it first.
	 */
	private boolean setupDone = false;
	/** product id -> SKU */
	private Map<String, String> skus = new HashMap<String, String>();

	public interface initGooglePlayListener {
		public void initSuccess();

		public void initFailed(String info);
	}

	public static GooglePlay getInstance() {
		if (instance == null) {
			instance = new GooglePlay();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Keyed by item id, so binding a second SKU to the same item replaces the first.
	 */
	public void bindSKU(String sku, String itemId) {
		skus.put(itemId, sku);
	}

	public void init(final initGooglePlayListener listener) {
		// Drops any earlier helper and flag, so calling init again starts from a clean state.
		dispose();
		helper = new IabHelper(context);
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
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

	@Override
	public Channels getChannels() {
		Channels c = new Channels("Google Play", "", "", "self", CHANNEL);
		c.setSelfPay(true);
		return c;
	}

	@Override
	public boolean isInit() {
		return setupDone;
	}

	@Override
	public boolean needShow() {
		// The channel is offered only when setup succeeded and the current product has a bound
		// SKU.
		return setupDone && skus.containsKey(getAttribute(PRODUCTID));
	}

	@Override
	public void order(Activity context) {
		String sku = skus.get(getAttribute(PRODUCTID));
		// Not set up or no SKU for this product: the failure is reported at once with code 106,
		// and no flow starts.
		if (!setupDone || sku == null) {
			PayCenter.orderFailed(new Msg(106, "Google Play can not pay " + getAttribute(PRODUCTID)));
			return;
		}
		// When the flag is refused, the call returns without reporting anything.
		if (!setflagStartAsync("purchase")) {
			return;
		}
		helper.launchPurchaseFlow(context, sku, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				// The flag is released before consume, because consume must take it again.
				flagEndAsync();
				if (result.isSuccess()) {
					consume(info, null);
				} else if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
					PayCenter.orderCancel();
				} else {
					PayCenter.orderFailed(new Msg(result.getResponse(), result.getMessage()));
				}
			}
		}, getAttribute(CUSTOM));
	}

	/** Consumes the purchase, then reports it; productId is null for an order of this session. */
	private void consume(Purchase p, final String productId) {
		if (!setflagStartAsync("consume")) {
			return;
		}
		helper.consumeAsync(p, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				flagEndAsync();
				if (!result.isSuccess()) {
					PayCenter.orderFailed(new Msg(result.getResponse(), result.getMessage()));
					return;
				}
				Order order;
				// A null productId means an order of this session, built from the pay attributes.
				// A leftover purchase is rebuilt from the purchase itself, with its developer
				// payload as the custom data.
				if (productId == null) {
					order = paidOrder(GooglePlay.this, CHANNEL, purchase.getOrderId(), purchase.getToken());
				} else {
					order = new Order();
					order.setProductId(productId);
					order.setCustomData(purchase.getDeveloperPayload());
					order.setChannel(CHANNEL);
					order.setPaymentMethod(CHANNEL);
					order.setOrderid(purchase.getOrderId());
					order.setTransid(purchase.getToken());
				}
				PayCenter.orderSuccess(order);
				// After a leftover is reported, the inventory is queried again, so remaining
				// leftovers are handled one by one.
				if (productId != null) {
					check();
				}
			}
		});
	}

	/** Consumes and reports owned purchases of bound SKUs left from before. */
	public void check() {
		if (!setupDone || !setflagStartAsync("check")) {
			return;
		}
		helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				flagEndAsync();
				if (result.isFailure()) {
					L.e("Google Play check failed:" + result);
					return;
				}
				for (Map.Entry<String, String> e : skus.entrySet()) {
					// Only the first owned bound SKU is consumed per query. The return ends the
					// loop, and the chain started in consume reaches the others.
					if (inv.hasPurchase(e.getValue())) {
						consume(inv.getPurchase(e.getValue()), e.getKey());
						return;
					}
				}
			}
		});
	}

	/** The order of this session's pay attributes, paid through channel. */
	static Order paidOrder(AbstractSubSDK sdk, String channel, String orderId, String transId) {
		// TWM also uses this builder, with its carrier order id passed as both ids.
		Order order = new Order(sdk.getAttribute(VAMOUNT), sdk.getAttribute(GROSS), sdk.getAttribute(CURRENCY),
				sdk.getAttribute(PRODUCTID), sdk.getAttribute(DESCRIPTION), sdk.getAttribute(CUSTOM));
		order.setChannel(channel);
		order.setPaymentMethod(channel);
		order.setOrderid(orderId);
		order.setTransid(transId);
		return order;
	}

	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		// Returns false when init was never called or the helper was disposed.
		return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void dispose() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
		setupDone = false;
		// Releases a flag that a pending purchase, consume or check may still hold.
		flagEndAsync();
	}
}
