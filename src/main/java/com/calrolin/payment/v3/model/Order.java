/*
 * Models a purchase order and converts it to and from a JSON string. toJsonStr writes every field,
 * and getByJsonStr rebuilds an order from that text, so the two must agree on key names and
 * formats. The status enum is written by name and read back with Status.valueOf, and gross is read
 * as text into an exact BigDecimal. lastUpdate is written out, but reading sets it to the current
 * time rather than taking it from the text.
 */
package com.calrolin.payment.v3.model;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private String orderId;
	private String transId;
	private String productId;
	private BigDecimal gross;
	private int amount;
	private Status status;
	private String channel;
	private String currency;
	private String description;
	private String appId;
	private String uid;
	private long timestamp;
	private long lastUpdate;
	private String customData;

	/**
	 * These are the stages an order moves through. toJsonStr stores each constant's name, so
	 * renaming a constant breaks reading text stored earlier.
	 */
	public static enum Status {
		ORDER_CREATED, ORDER_COMPLETED, ORDER_CONFIRMED
	}

	/**
	 * Returns null when the text is not a JSON object or a required field is missing; a missing
	 * transId or customData is read as null.
	 */
	public static Order getByJsonStr(String jsonStr) {
		Order order = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			order = new Order();
			order.setAmount(jsonObject.getInt("amount"));
			order.setAppId(jsonObject.getString("appId"));
			order.setChannel(jsonObject.getString("channel"));
			order.setCurrency(jsonObject.getString("currency"));
			order.setDescription(jsonObject.getString("description"));
			// Reading gross with getString and building the BigDecimal from that text keeps its
			// exact digits, so 9.99 stays 9.99 and never passes through a double.
			order.setGross(new BigDecimal(jsonObject.getString("gross")));
			// lastUpdate is not taken from the text; each parse stamps the order with the time of
			// parsing.
			order.setLastUpdate(System.currentTimeMillis());
			order.setOrderId(jsonObject.getString("orderId"));
			order.setProductId(jsonObject.getString("productId"));
			order.setStatus(Status.valueOf(jsonObject.getString("status")));
			order.setTimestamp(jsonObject.getLong("timestamp"));
			// toJsonStr leaves out a null transId or customData
			order.setTransId(jsonObject.optString("transId", null));
			// uid is read with getString like the other required keys, so when it is missing the
			// whole order is rejected and null is returned.
			order.setUid(jsonObject.getString("uid"));
			order.setCustomData(jsonObject.optString("customData", null));
		} catch (JSONException e) {
			order = null;
			e.printStackTrace();
		}
		return order;
	}

	public int getAmount() {
		return amount;
	}

	public String getAppId() {
		return appId;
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

	public BigDecimal getGross() {
		return gross;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public Status getStatus() {
		return status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTransId() {
		return transId;
	}

	public String getUid() {
		return uid;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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

	public void setGross(BigDecimal gross) {
		this.gross = gross;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setOrderId(String oid) {
		this.orderId = oid;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Fields are written in a fixed order. A JSONException stops at the failing key, and the
	 * partly built object is still returned as text.
	 */
	public String toJsonStr() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", getOrderId());
			jsonObject.put("transId", getTransId());
			jsonObject.put("productId", getProductId());
			jsonObject.put("gross", getGross());
			jsonObject.put("amount", getAmount());
			jsonObject.put("appId", getAppId());
			jsonObject.put("uid", getUid());
			jsonObject.put("status", getStatus());
			jsonObject.put("currency", getCurrency());
			jsonObject.put("description", getDescription());
			jsonObject.put("timestamp", getTimestamp());
			jsonObject.put("lastUpdate", getLastUpdate());
			jsonObject.put("channel", getChannel());
			jsonObject.put("customData", getCustomData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
