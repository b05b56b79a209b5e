/*
 * Base64 text with no line breaks (NO_WRAP), through the platform codec.
 */
package com.calrolin.payment.v3.utils;

// Base64 text for stored values, through android.util.Base64
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			// Turns the platform's unchecked error into the checked Base64DecoderException, so
			// callers must handle bad input.
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
