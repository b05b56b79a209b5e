/*
 * Maps a currency code to a Currency holding that code and the name of its image resource; the
 * public constants are the codes callers pass.
 */
package com.calrolin.android.model;

public class Currency {
	private String name = null;
	private String img = null;

	public static final String CNY = "CNY";
	public static final String USD = "USD";
	public static final String TWD = "TWD";
	public static final String BRL = "BRL";
	public static final String HKD = "HKD";
	public static final String TRY = "TRY";

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public Currency(String name, String img) {
		super();
		this.name = name;
		this.img = img;
	}

	/**
	 * Handles CNY, USD, TWD, BRL and TRY. Any other code, HKD and null included, returns null, so
	 * callers must check the result.
	 */
	public static Currency getClass(String code) {
		Currency instance = null;
		if (CNY.equals(code)){
			instance = new Currency(CNY, "mobilev2_337_currency_cny");
		}
		else if (USD.equals(code)) {
			instance = new Currency(USD, "mobilev2_337_currency_usd");
		}
		
		else if (TWD.equals(code)) {
			instance = new Currency(TWD, "mobilev2_337_currency_twd");
		}
		
		else if (BRL.equals(code)) {
			instance = new Currency(BRL, "mobilev2_337_currency_brl");
		}
		else if (TRY.equals(code)) {
			instance = new Currency(TRY, "mobilev2_337_currency_try");
		}
		
		return instance;

	}

}
