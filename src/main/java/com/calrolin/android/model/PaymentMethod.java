/*
 * Describes one payment method of a channel: its display name, an optional message, an optional
 * ";"-separated list of allowed gross values, and the input fields the user must fill in.
 * getByJson builds it from JSON. needShow filters methods by an order's gross against that list,
 * and Packages.getDatas reads the same list to derive package entries.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:渠道支付方式对象,针对渠道的输入项
 */
public class PaymentMethod {
	private static final String KEYS_NAME = "name";
	private static final String KEYS_MESSAGE = "message";
	private static final String KEYS_GROSS = "gross";
	private static final String KEYS_INPUT = "input";

	/**
	 * Never set by getByJson; stays null unless setMethod is called.
	 */
	private String method = null;
	private String name = null;
	private String message = null;
	private String gross = null;
	private List<ChannelInput> inputs = null;

	public PaymentMethod(String name) {
		this.name = name;
		inputs = new ArrayList<ChannelInput>();
	}

	/**
	 * "name" is required, while "message", "gross" and "input" are optional. Each "input" element
	 * is cast to JSONObject and wrapped in a ChannelInput. A JSONException at any point gives
	 * null.
	 */
	public static PaymentMethod getByJson(JSONObject json) {
		PaymentMethod payment = null;
		try {
			payment = new PaymentMethod(json.getString(KEYS_NAME));

			if (json.has(KEYS_MESSAGE)) {
				payment.setMessage(json.getString(KEYS_MESSAGE));
			}

			if (json.has(KEYS_GROSS)) {
				payment.setGross(json.getString(KEYS_GROSS));
			}

			// Without an input array the method has an empty, non-null input list.
			if (!json.has(KEYS_INPUT)) {
				return payment;
			}

			JSONArray array = json.getJSONArray(KEYS_INPUT);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				payment.putInput(new ChannelInput(obj));
			}
		} catch (JSONException e) {
			payment = null;
			e.printStackTrace();
		}
		return payment;
	}

	/**
	 * No gross list means every gross is accepted. Otherwise values are compared as floats, so an
	 * allowed list "0.99;4.90" accepts "4.9" but rejects "5". Every allowed entry and the
	 * requested value must parse as numbers, or NumberFormatException is thrown.
	 */
	private boolean supportGross(String gross) {
		if (Cutil.checkNull(this.gross)) {
			return true;
		}

		String allowedGrosses[] = this.gross.split(";");
		for (String entry : allowedGrosses) {
			float allowed = Float.parseFloat(entry);
			float requested = Float.parseFloat(gross);
			if (allowed == requested) {
				return true;
			}
		}
		return false;
	}

	public String getGross() {
		return gross;
	}

	public List<ChannelInput> getInputs() {
		return inputs;
	}

	public String getMessage() {
		return message;
	}

	public String getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}

	/**
	 * Visible only when the order's gross appears in this method's allowed list, or when the
	 * method has none.
	 */
	public boolean needShow(Order order) {
		return supportGross(order.getGross());
	}

	public void putInput(ChannelInput input) {
		this.inputs.add(input);
	}

	public void setGross(String gross) {
		this.gross = gross;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
