/*
 * Holds one in-app purchase product of a channel, read from JSON. getByJson is the only way values
 * get in, since every setter is private, so an instance does not change after it is returned.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Iaps {
	private String channelname = null;
	private String iapcode = null;
	private String productid = null;
	private String gross = null;
	private String currency = null;
	private String amount = null;
	private String item = null;

	/**
	 * The channel name comes from the caller, not the JSON. Iapcode, productid, gross, currency,
	 * amount and item are all required, and if any is missing the result is null rather than a
	 * partly filled object. Prices stay as the strings sent.
	 */
	public static Iaps getByJson(String channelname, JSONObject json) {
		Iaps instance = null;
		try {
			instance = new Iaps();
			instance.setChannelname(channelname);
			instance.setIapcode(json.getString("iapcode"));
			instance.setProductid(json.getString("productid"));
			instance.setGross(json.getString("gross"));
			instance.setCurrency(json.getString("currency"));
			instance.setAmount(json.getString("amount"));
			instance.setItem(json.getString("item"));
	
		} catch (JSONException e) {
			e.printStackTrace();
			instance = null;
		}
		return instance;
	}

	// Getter and Setter
	public String getAmount() {
		return amount;
	}

	private void setAmount(String amount) {
		this.amount = amount;
	}

	public String getChannelname() {
		return channelname;
	}

	private void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getCurrency() {
		return currency;
	}

	private void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getGross() {
		return gross;
	}

	private void setGross(String gross) {
		this.gross = gross;
	}

	public String getIapcode() {
		return iapcode;
	}

	private void setIapcode(String iapcode) {
		this.iapcode = iapcode;
	}

	public String getItem() {
		return item;
	}

	private void setItem(String item) {
		this.item = item;
	}

	public String getProductid() {
		return productid;
	}

	private void setProductid(String productid) {
		this.productid = productid;
	}

}
