package com.calrolin.payment.v3.utils;

// Thrown by Base64.decode for text that is not Base64
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
