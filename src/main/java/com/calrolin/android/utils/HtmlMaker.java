/*
 * Builds an HTML element as text: the constructor writes the opening tag, content is appended, and
 * the first toString adds the closing tag exactly once, so nesting a maker through addHtml closes
 * it.
 */
package com.calrolin.android.utils;

public class HtmlMaker {
	private String begin = null;
	private String end = null;
	private StringBuffer sb = null;
	private boolean closed = false;
	
	public HtmlMaker(String pBeginTag) {
		begin = "<" + pBeginTag + ">";
		end = "</" + pBeginTag + ">";
		sb = new StringBuffer();
		sb.append(begin);
	}
	
	public void addContent(String pContent) {
		sb.append(pContent);
	}
	
	public void addHtml(HtmlMaker pHtmlMaker) {
		sb.append(pHtmlMaker.toString());
	}
	
	public String toString() {
		if (!closed) {
			sb.append(end);
			closed = true;
		}
		
		return sb.toString();
	}
}
