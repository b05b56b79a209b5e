/*
 * Builds an inline script element: the constructor opens the tag, addJS appends code unchanged and
 * can be chained, and toString adds the closing tag only if the text does not already end with it.
 */
package com.calrolin.payment.v3.utils;

public class JSmake {
	private static final String BEGIN = "<script type=\"text/javascript\">";
	private static final String LINE  = ";";
	private static final String END   = "</script>";
	
	private StringBuffer sb = null;
	
	public JSmake() {
		sb = new StringBuffer();
		sb.append(BEGIN);
	}
	
	public JSmake addJS(String js) {
		sb.append(js);
		return this;
	}
	
	public String toString() {
		if(!sb.toString().endsWith(END)) {
			sb.append(END);
		}
		return sb.toString();
	}
}
