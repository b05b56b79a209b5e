/*
 * Describes one input field of a payment form, read from a JSON object: id, name, caption,
 * placeholder, type and option type. Each is left null when its key is absent, and choices are
 * read only for the "select" type.
 */
package com.calrolin.android.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInput {
	private String id = null;
	private String name = null;
	private String caption = null;
	private String placeholder = null;
	private String type = null;
	// Optional Attr
	private Map<String, String> options = null;
	private String option_type = null;

	public ChannelInput(JSONObject json) {
		super();
		try {
			if (json.has("id")) {
				this.id = json.getString("id");
			}
			if (json.has("name")) {
				this.name = json.getString("name");
			}

			if (json.has("caption")) {
				this.caption = json.getString("caption");
			}
			if (json.has("placeholder")) {
				this.placeholder = json.getString("placeholder");
			}
			if (json.has("type")) {
				this.type = json.getString("type");
			}
			// Options on a field that is not a select are ignored, so getOptions stays null. For
			// select fields the map is a HashMap, so its iteration order does not follow the JSON
			// order.
			if ("select".equals(this.type)) {
				if (json.has("options")) {
					options = new HashMap<String, String>();
					Iterator<String> iterator = json.getJSONObject("options").keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						options.put(key, json.getJSONObject("options").getString(key));
					}
				}
			}
			if (json.has("option_type")) {
				this.option_type = json.getString("option_type");
			}
		} catch (JSONException e) {
			// A JSON error stops parsing where it happens. Fields read earlier keep their values,
			// later ones stay null, and no exception reaches the caller.
			e.printStackTrace();
		}
	}

	public String getCaption() {
		return caption;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOption_type() {
		return option_type;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getType() {
		return type;
	}

}
