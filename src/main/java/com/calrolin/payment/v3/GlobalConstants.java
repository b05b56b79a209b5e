/*
 * Holds one shared public string constant.
 */
package com.calrolin.payment.v3;

public class GlobalConstants {
	public static final String PAYELEX_TAG = "PaymentMobile";
}
