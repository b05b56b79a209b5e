/*
 * Holds one payment channel: the image and display text given to the constructor, the billing
 * fields (channel, method, currency, gross, proxy and the self-pay flag) set afterwards, and the
 * input fields a payer must fill. A Payinfo collects these entries in its channel list.
 */
package com.calrolin.payment.v3.model;

import java.util.ArrayList;
import java.util.List;

public class Channel {

	private String id = null;
	
	private String img = null;
	private String name = null;
	private String text = null;
	
	private String channel = null;
	private String method = null;
	private String currency = null;
	private String gross = null;
	private boolean selfPay = false;
	
	private String proxy;

	/**
	 * The list is created empty in the constructor, so getInputs never returns null, and callers
	 * receive the live list, not a copy.
	 */
	private List<ChannelInput> inputs = null;
	
	public Channel(String img, String name, String description) {
		this.img = img;
		this.name = name;
		this.text = description;
		inputs = new ArrayList<ChannelInput>();
	}

	public String getChannel() {
		return channel;
	}

	public String getCurrency() {
		return currency;
	}

	public String getGross() {
		return gross;
	}
	
	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public List<ChannelInput> getInputs() {
		return inputs;
	}

	public String getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}
	
	public String getProxy() {
		return proxy;
	}

	public String getText() {
		return text;
	}

	public boolean isSelfPay() {
		return selfPay;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public void setGross(String gross) {
		this.gross = gross;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * Appends rather than replaces: calling it with input A and then input B leaves [A, B].
	 */
	public void setInputs(ChannelInput input) {
		inputs.add(input);
	}

	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
	
	public void setSelfPay(boolean selfPay) {
		this.selfPay = selfPay;
	}

	public void setText(String text) {
		this.text = text;
	}

}
