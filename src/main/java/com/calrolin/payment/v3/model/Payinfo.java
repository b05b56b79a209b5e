/*
 * Holds the payment options for one country: the pay URL and the list of Channel entries. Each is
 * null until set, and the list is stored as given, not copied.
 */
package com.calrolin.payment.v3.model;

import java.util.List;

public class Payinfo {
	private String country = null;
	
	private String payurl = null;
	
	private List<Channel> channels = null;
	
	public List<Channel> getChannels() {
		return channels;
	}

	public String getCountry() {
		return country;
	}
	
	public String getPayurl() {
		return payurl;
	}

	public void setChannels(List<Channel> channels) {
		this.channels = channels;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}
}
