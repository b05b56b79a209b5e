/*
 * Currency code strings for the currency argument of Payelex.beginPay.
 */
package com.calrolin.payment.v3.android;

public class Currency {

	public static final String USD = "USD";
	public static final String CNY = "CNY";
	public static final String TWD = "TWD";
}
