/*
 * Carries one payment order in two halves. The local fields are filled by a caller through the
 * six-argument constructor before paying. The server fields are filled by getByJson from a
 * response and include transaction id, order id, app id, user id and channel. It is Serializable
 * with a fixed serialVersionUID.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;
	// Local attributes
	private String amount = null;
	private String gross = null;
	private String currency = null;
	private String description = null;
	private String productId = null;
	private String customData = null;

	// Network attributes
	private String appid = null;
	private String uid = null;
	private String channel = null;
	private String paymentMethod = null;
	private String transid = null;
	private String orderid = null;

	/**
	 * The argument order differs from the field order: currency comes third, and productId comes
	 * before description.
	 */
	public Order(String amount, String gross, String currency, String productId, String description, String customData) {
		super();
		this.amount = amount;
		this.gross = gross;
		this.currency = currency;
		this.productId = productId;
		this.description = description;
		this.customData = customData;
	}

	public Order() {
	}

	/**
	 * trans_id, order_id, gross, amount, app_id, user_id, channel, currency and custom_data are
	 * required, and any missing one makes the result null. description and product_id are
	 * optional. paymentMethod is never read from JSON and stays null until setPaymentMethod is
	 * called.
	 */
	public static Order getByJson(JSONObject json) {
		Order order = null;
		try {
			order = new Order();
			order.setTransid(json.getString("trans_id"));
			order.setOrderid(json.getString("order_id"));
			order.setGross(json.getString("gross"));
			order.setAmount(json.getString("amount"));
			order.setAppid(json.getString("app_id"));
			order.setUid(json.getString("user_id"));
			order.setChannel(json.getString("channel"));
			order.setCurrency(json.getString("currency"));
			order.setCustomData(json.getString("custom_data"));
			if (json.has("description")) {
				order.setDescription(json.getString("description"));
			}
			if (json.has("product_id")) {
				order.setProductId(json.getString("product_id"));
			}

		} catch (JSONException e) {
			order = null;
			e.printStackTrace();
		}
		return order;
	}

	/**
	 * Text that is not a JSON object also yields null, so callers get null both for malformed text
	 * and for missing keys.
	 */
	public static Order getByJsonStr(String str) {
		Order instance = null;
		try {
			JSONObject json = new JSONObject(str);
			instance = Order.getByJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Decided by Cutil.checkNull over amount, gross, description, currency and productId;
	 * customData is not passed, so it cannot affect the result.
	 */
	public boolean forbidPay() {
		return Cutil.checkNull(new String[]{amount, gross, description, currency, productId});
	}

	public String getAmount() {
		return amount;
	}

	public String getAppid() {
		return appid;
	}

	public String getChannel() {
		return channel;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCustomData() {
		return customData;
	}

	public String getDescription() {
		return description;
	}

	public String getGross() {
		return gross;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getProductId() {
		return productId;
	}

	public String getTransid() {
		return transid;
	}

	public String getUid() {
		return uid;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGross(String gross) {
		this.gross = gross;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setTransid(String transid) {
		this.transid = transid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
