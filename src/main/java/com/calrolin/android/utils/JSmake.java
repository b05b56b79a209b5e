/*
 * Accumulates JavaScript text inside an HTML script element, opening the tag when constructed and
 * closing it when rendered.
 */
package com.calrolin.android.utils;

public class JSmake {
	private static final String BEGIN = "<script type=\"text/javascript\">";
	private static final String END = "</script>";
	private static final String LINE = ";";
	
	private StringBuffer sb = null;
	
	public JSmake() {
		sb = new StringBuffer();
		sb.append(BEGIN);
	}
	
	public JSmake addJS(String pJS) {
		sb.append(pJS);
		
		return this;
	}
	
	public String toString() {
		// The suffix check stops repeated toString calls from appending another closing tag.
		if (!sb.toString().endsWith(END)) {
			sb.append(END);
		};
		
		return sb.toString();
	}
}
