/*
 * Collects string parameters in a HashMap and renders them as "k=v&k2=v2" for
 * HttpUtils.createPara, skipping null values; neither keys nor values are URL-encoded, and pair
 * order follows HashMap iteration.
 */
package com.calrolin.payment.v3.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Params {
	HashMap<String, String> param = null;

	public Params() {
		param = new HashMap<String, String>();
	}

	public void addParameter(String name, String value) {
		param.put(name, value);
	}

	public Map<String, String> getMap() {
		return param;
	}

	public String toUrl() {
		StringBuffer sb = new StringBuffer();
		Set<String> set = param.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String v = param.get(key);
			if (v != null) {
				sb.append(key + "=" + v + "&");
			}
		}
		// Drops the trailing "&" left by the loop; with no non-null values the result is "".
		return sb.length() == 0 ? "" : sb.toString().substring(0, sb.length() - 1);
	}
}
