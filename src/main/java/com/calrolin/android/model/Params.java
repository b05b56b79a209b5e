/*
 * Collects request parameters in a key-value map and renders them three ways: as loopj
 * RequestParams, as Apache NameValuePair lists, or as a query-string fragment. merge overlays
 * another Params onto this one in place.
 */
package com.calrolin.android.model;

import com.loopj.android.http.RequestParams;
import com.calrolin.android.utils.Cutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @describe:请求网络参数封装类
 */
public class Params {
	/**
	 * HashMap, so every rendering below follows hash order, not the order in which parameters were
	 * added.
	 */
	HashMap<String, String> param = null;

	public Params() {
		param = new HashMap<String, String>();
	}

	public void addParameter(String key, String value) {
		param.put(key, value);
	}

	/**
	 * Leaves out every value for which Cutil.checkNull returns true, so this rendering can drop
	 * values that getParams and toUrl keep.
	 */
	public RequestParams getAsyncRarams() {
		RequestParams rp = new RequestParams();
		Set<String> keys = param.keySet();
		for (String key : keys) {
			String p = param.get(key);
			if (Cutil.checkNull(p)) {
				continue;
			}
			rp.add(key, p);
		}
		return rp;
	}

	/**
	 * Returns the live map; writes through it change this Params.
	 */
	public Map<String, String> getMap() {
		return param;
	}

	/**
	 * Only null values are skipped here.
	 */
	public List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Set<String> keys = param.keySet();
		for (String key : keys) {
			String p = param.get(key);
			if (p != null) {
				params.add(new BasicNameValuePair(key, p));
			}
		}
		return params;
	}

	public boolean hasKey(String key) {
		return param.containsKey(key);
	}

	/**
	 * Mutates and returns this. The first loop only overwrites keys both sides share, and the
	 * second then copies every xparam key anyway, so the result is this map with all of xparam's
	 * entries winning; for example, {a=1,b=2} merged with {b=3,c=4} gives {a=1,b=3,c=4}.
	 */
	public Params merge(Params xparam) {
		if (xparam == null) {
			return this;
		}
		Set<String> keys = param.keySet();
		for (String key : keys) {
			if (xparam.hasKey(key)) {
				param.put(key, xparam.getMap().get(key));
			}
		}

		keys = xparam.getMap().keySet();
		for (String key : keys) {
			param.put(key, xparam.getMap().get(key));
		}
		return this;
	}

	/**
	 * Values are appended without URL encoding, and the trailing "&" is cut off at the end; for
	 * example, {a=1, b=null} gives "a=1", and an empty or all-null map gives "".
	 */
	public String toUrl() {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = param.keySet();
		for (String key : keys) {
			String p = param.get(key);
			if (p != null) {
				sb.append(key + "=" + p + "&");
			}
		}
		return sb.length() > 0 ? sb.toString().substring(0, sb.length() - 1) : "";
	}
}
