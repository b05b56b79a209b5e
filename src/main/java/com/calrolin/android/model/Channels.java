/*
 * Models a payment channel built from server JSON. A channel is either a "self" channel that pays
 * directly or a "sub" channel that groups PaymentMethod entries keyed by method code. needShow
 * combines the channel's optional currency restriction with its type and, for sub channels, the
 * methods' own needShow checks to decide whether an order should list it. dstActivity and selfPay
 * are plain settings that callers fill in after parsing.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Channels {

	// Keys
	private static final String CHANNEL_KEYS_NAME = "name";
	private static final String CHANNEL_KEYS_LOGO = "img";
	private static final String CHANNEL_KEYS_INFO = "info";
	private static final String CHANNEL_KEYS_TYPE = "type";
	private static final String CHANNEL_KEYS_CURRENCY = "currency";
	private static final String CHANNEL_KEYS_CHANNEL = "channel";
	private static final String CHANNEL_KEYS_PAYMETHODS = "payment_method";

	// Types
	private static final String CHANNEL_TYPE_SELF = "self";
	private static final String CHANNEL_TYPE_SUB = "sub";

	// Attributes
	private Class<?> dstActivity = null;
	private String name = null;
	private String logo = null;
	private String info = null;
	private String type = null;
	private String currency = null;
	private String channel = null;
	private List<PaymentMethod> methods = null;
	private boolean selfPay = false;

	public Channels(String name, String logo, String info, String type, String channel) {
		super();
		this.name = name;
		this.logo = logo;
		this.info = info;
		this.type = type;
		this.channel = channel;
		methods = new ArrayList<PaymentMethod>();
	}

	/**
	 * Returns null when any of name, img, info, type or channel is missing. It also returns null
	 * when reading the currency or payment methods fails after the channel was built, since that
	 * inner catch falls through to the final return.
	 */
	public static Channels getByJson(JSONObject json) {
		try {
			String name = json.getString(CHANNEL_KEYS_NAME);
			String logo = json.getString(CHANNEL_KEYS_LOGO);
			String info = json.getString(CHANNEL_KEYS_INFO);
			String type = json.getString(CHANNEL_KEYS_TYPE);
			String channel = json.getString(CHANNEL_KEYS_CHANNEL);
			L.v("Create channels:" + name);
			Channels instance = new Channels(name, logo, info, type, channel);
			try {
				if (json.has(CHANNEL_KEYS_CURRENCY)) {
					instance.setCurrency(json.getString(CHANNEL_KEYS_CURRENCY));
				}
				// Payment methods are read only for sub channels; a self channel keeps an empty
				// list even if its JSON has payment_method.
				if (instance.isSub() && json.has(CHANNEL_KEYS_PAYMETHODS)) {
					// Parse payment method
					JSONObject methodObj = json.getJSONObject(CHANNEL_KEYS_PAYMETHODS);
					Iterator<String> it = methodObj.keys();
					while (it.hasNext()) {
						String key = it.next();
						PaymentMethod method = PaymentMethod.getByJson(methodObj.getJSONObject(key));
						if (method != null) {
							// The JSON key becomes the method's code, so {"card":{...}} yields
							// method "card"; entries that PaymentMethod.getByJson turns into null
							// are skipped.
							method.setMethod(key);
							instance.addPaymentMethod(method);
							L.v("Channel " + instance.getName() + " add payment method:" + method.getName());

						}
					}
				}
				L.v("Finish Create Channel:" + instance.getName());
				return instance;
			} catch (JSONException e) {

			}
		} catch (JSONException e) {
			return null;
		}
		return null;

	}

	// Methods
	public boolean isSelf() {

		return type.equals(CHANNEL_TYPE_SELF);
	}

	public boolean isSub() {
		return type.equals(CHANNEL_TYPE_SUB);
	}

	// Getter and Setter
	public String getName() {
		return name;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public Class<?> getDstActivity() {
		return dstActivity;
	}

	public void setDstActivity(Class<?> dstActivity) {
		this.dstActivity = dstActivity;
	}

	public String getLogo() {
		return logo;
	}

	public String getInfo() {
		return info;
	}

	public List<PaymentMethod> getMethods() {
		return methods;
	}

	public void addPaymentMethod(PaymentMethod method) {
		methods.add(method);
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * A channel with no currency set accepts every currency; otherwise the codes must match
	 * exactly, so a "USD" channel rejects a "CNY" order.
	 */
	public boolean supportCurrency(String code) {
		return Cutil.checkNull(new String[]{currency}) || currency.equals(code);
	}

	public boolean isSelfPay() {
		return this.selfPay;
	}

	public void setSelfPay(boolean selfpay) {
		this.selfPay = selfpay;
	}

	/**
	 * Any type other than self or sub hides the channel. A sub channel shows when at least one
	 * method shows, so two methods where only the second accepts the order still give true.
	 */
	public boolean needShow(Order order) {
		boolean result = false;
		if (supportCurrency(order.getCurrency())) {
			if (isSelf()) {
				result = true;
			} else {
				if (isSub()) {
					for (PaymentMethod method : methods) {
						if (method.needShow(order)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
}
