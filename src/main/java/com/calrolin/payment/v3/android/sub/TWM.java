package com.calrolin.payment.v3.android.sub;

import android.app.Activity;
import android.content.Context;

import com.lorvorix.stubs.CarrierBilling;
import com.calrolin.payment.v3.android.CallbackGame;
import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.model.ErrorMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * TWM carrier billing. Carrier codes are bound to the game's item ids; an order pays the code
 * bound to the order's product id and reports it through the CallbackGame.
 */
public class TWM extends AbstractSubSDK {

	public static final String CHANNEL = "TWM";

	private static TWM instance = null;
	private Context context = null;
	private CallbackGame callback = null;
	/** item id -> carrier code */
	private Map<String, String> codes = new HashMap<String, String>();

	private TWM() {
	}

	public static TWM getInstance() {
		if (instance == null) {
			instance = new TWM();
		}
		return instance;
	}

	public void setCallback(CallbackGame callback) {
		this.callback = callback;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void bind(String code, String itemId) {
		codes.put(itemId, code);
	}

	@Override
	public boolean needShow() {
		return isInit() && codes.containsKey(getAttribute(PRODUCTID));
	}

	@Override
	public boolean isInit() {
		return context != null;
	}

	@Override
	public void order(Activity a) {
		carrierPay(this, CHANNEL, a, codes.get(getAttribute(PRODUCTID)), callback);
	}

	@Override
	public Channel getChannel() {
		Channel channel = new Channel("", CHANNEL, "");
		channel.setChannel(CHANNEL);
		channel.setSelfPay(true);
		return channel;
	}

	/**
	 * Pays a code through the carrier and reports the order: paid -> onSuccess, unpaid or no code ->
	 * onFailed. One payment at a time.
	 */
	static void carrierPay(final AbstractSubSDK sdk, final String channel, Activity a, String code, final CallbackGame callback) {
		if (code == null || !sdk.isInit()) {
			callback.onFailed(GooglePlay.makeOrder(sdk, channel, null, null), new ErrorMsg("-1", channel + " not ready or no code for " + sdk.getAttribute(PRODUCTID)));
			return;
		}
		if (!sdk.setflagStartAsync("pay " + code)) return;
		CarrierBilling.pay(a, code, new CarrierBilling.Callback() {
			public void onResult(boolean paid, String orderId) {
				sdk.flagEndAsync();
				if (paid) {
					callback.onSuccess(GooglePlay.makeOrder(sdk, channel, orderId, orderId));
				} else {
					callback.onFailed(GooglePlay.makeOrder(sdk, channel, null, null), new ErrorMsg("-1", channel + " payment not paid"));
				}
			}
		});
	}
}
