/*
 * Sells through MM carrier billing by handing the order's product id straight to TWM.carrierPay as
 * the carrier code, so no binding table is needed. That method checks readiness, holds the async
 * flag and reports to the CallbackGame set here.
 */
package com.calrolin.payment.v3.android.sub;

import android.app.Activity;
import android.content.Context;

import com.calrolin.payment.v3.android.CallbackGame;
import com.calrolin.payment.v3.model.Channel;

/**
 * MM carrier billing. An order pays the order's product id itself as the carrier code and reports
 * it through the CallbackGame.
 */
public class MM extends AbstractSubSDK {

	public static final String CHANNEL = "MM";

	private static MM instance = null;
	private Context context = null;
	private CallbackGame callback = null;

	private MM() {
	}

	public static MM getInstance() {
		if (instance == null) {
			instance = new MM();
		}
		return instance;
	}

	public void setCallback(CallbackGame callback) {
		this.callback = callback;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean needShow() {
		// No per-product binding exists, so MM is offered for every product once a context is set.
		return isInit();
	}

	@Override
	public boolean isInit() {
		return context != null;
	}

	@Override
	public void order(Activity a) {
		// A null product id arrives as a null code, which carrierPay reports through onFailed.
		TWM.carrierPay(this, CHANNEL, a, getAttribute(PRODUCTID), callback);
	}

	@Override
	public Channel getChannel() {
		Channel channel = new Channel("", CHANNEL, "");
		channel.setChannel(CHANNEL);
		channel.setSelfPay(true);
		return channel;
	}
}
