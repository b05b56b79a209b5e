package com.calrolin.payment.v3.utils;

public class HtmlMaker {
	private String   begin = null;
	private String   end = null;
	private StringBuffer sb = null;
	private boolean closed = false;
	
	/**
	 * tag is the tag name: "p" gives "<p>", closed later as "</p>".
	 */
	public HtmlMaker(String tag) {
		begin = "<"+tag+">";
		end = "</"+tag+">";
		sb = new StringBuffer();
		sb.append(begin);
	}
	
	public void addContent(String text) {
		sb.append(text);
	}
	
	public void addHtml(HtmlMaker element) {
		sb.append(element.toString());
	}
	
	public String toString() {
		// Closes the element only once, so repeated calls return the same text.
		if(!closed) {
			sb.append(end);
			closed = true;
		}
		
		return sb.toString();
	}
}
