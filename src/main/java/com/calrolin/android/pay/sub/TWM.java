/*
 * Sells items through TWM carrier billing: bind maps product ids to carrier codes, and order pays
 * the code bound to the PRODUCTID attribute. It reports success through PayCenter with an order
 * built by GooglePlay.paidOrder, and failure with code 106 (no code) or 107 (not paid).
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.content.Context;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.pay.PayCenter;
import com.lorvorix.stubs.CarrierBilling;

import java.util.HashMap;
import java.util.Map;

/**
 * TWM carrier channel: pays the code bound to the order's product id through carrier billing and
 * reports the order through PayCenter.
 */
public class TWM extends AbstractSubSDK {
	public static final String CHANNEL = "twm";
	private static TWM instance = null;

	private Context context = null;
	/** product id -> carrier code */
	private Map<String, String> codes = new HashMap<String, String>();

	public static TWM getInstance() {
		if (instance == null) {
			instance = new TWM();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void bind(String code, String itemId) {
		codes.put(itemId, code);
	}

	@Override
	public Channels getChannels() {
		Channels c = new Channels("TWM", "", "", "self", CHANNEL);
		c.setSelfPay(true);
		return c;
	}

	@Override
	public boolean isInit() {
		// Any non-null context set through init counts as ready.
		return context != null;
	}

	@Override
	public boolean needShow() {
		// Unlike Google Play, only the binding is checked, not isInit.
		return codes.containsKey(getAttribute(PRODUCTID));
	}

	@Override
	public void order(Activity context) {
		String code = codes.get(getAttribute(PRODUCTID));
		if (code == null) {
			PayCenter.orderFailed(new Msg(106, "TWM can not pay " + getAttribute(PRODUCTID)));
			return;
		}
		if (!setflagStartAsync("pay")) {
			return;
		}
		CarrierBilling.pay(context, code, new CarrierBilling.Callback() {
			@Override
			public void onResult(boolean paid, String orderId) {
				// The flag is released before reporting, so a new payment can start from a
				// callback.
				flagEndAsync();
				if (!paid) {
					PayCenter.orderFailed(new Msg(107, "TWM payment failed"));
					return;
				}
				// The carrier's order id fills both the order id and the transaction id.
				PayCenter.orderSuccess(GooglePlay.paidOrder(TWM.this, CHANNEL, orderId, orderId));
			}
		});
	}
}
