/*
 * Holds one purchasable entry of a package, that is its gross price, amount, token, currency and
 * description, either parsed from JSON or assembled by Packages.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:计费点描述
 */
public class PackagesData {

	private String gross = null;
	private String amount = null;
	private String token = null;
	private String currency = null;
	private String des = null;

	/**
	 * Keys "gross", "amount" and "token" are all required; if any is missing the method returns
	 * null and the caller skips the entry. Currency and description are not read from the entry
	 * JSON but passed in from the enclosing package.
	 */
	public static PackagesData getByJson(JSONObject json, String currency, String pkname) {
		PackagesData data = null;
		try {
			data = new PackagesData();
			data.setGross(json.getString("gross"));
			data.setAmount(json.getString("amount"));
			data.setToken(json.getString("token"));
			data.setCurrency(currency);
			data.setDes(pkname);
		} catch (JSONException e) {
			data = null;
			e.printStackTrace();
		}
		return data;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDes() {
		return des;
	}

	public String getGross() {
		return gross;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Setters are protected so Packages, in the same package, can build token-less entries from a
	 * channel's gross list.
	 */
	protected void setAmount(String amount) {
		this.amount = amount;
	}

	protected void setCurrency(String currency) {
		this.currency = currency;
	}

	protected void setDes(String des) {
		this.des = des;
	}

	protected void setGross(String gross) {
		this.gross = gross;
	}

	protected void setToken(String token) {
		this.token = token;
	}
}
