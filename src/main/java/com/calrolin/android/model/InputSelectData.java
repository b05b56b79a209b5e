/*
 * Wraps one key and display value from a select field's options. toString returns the value, so
 * anything rendering items by toString shows the value and not the key.
 */
package com.calrolin.android.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputSelectData {
	private String key = null;
	private String value = null;

	public InputSelectData(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public static List<InputSelectData> getFromMap(Map<String, String> map) {
		List<InputSelectData> result = new ArrayList<InputSelectData>();
		for (String key : map.keySet()) {
			// Items follow the map's iteration order, so a HashMap from ChannelInput gives no
			// fixed order.
			result.add(new InputSelectData(key, map.get(key)));
		}
		return result;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	// Numeric keys compare as numbers, otherwise values compare as text
	public int compareTo(InputSelectData other) {
		try {
			// Keys "2" and "10" give 2 - 10 = -8, so "2" comes first where text order would put
			// "10" first; if either key is not a number, the values are compared instead.
			return Integer.valueOf(this.getKey()) - Integer.valueOf(other.getKey());
		} catch (NumberFormatException e) {

			return this.getValue().compareTo(other.getValue());
		}
	}
}
