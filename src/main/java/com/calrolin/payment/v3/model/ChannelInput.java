/*
 * Describes one form field of a payment channel, read from a JSON object. Its keys id, name,
 * caption, placeholder and type are each optional and stay null when absent. A select field also
 * copies its options object into a map from key to string value.
 */
package com.calrolin.payment.v3.model;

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
	private Map<String, String> options = null;
	
	public ChannelInput(JSONObject obj) {
		try {
			if(obj.has("id")) {
				id = obj.getString("id");
			}
			if(obj.has("name")) {
				name = obj.getString("name");
			}
			if(obj.has("caption")) {
				caption = obj.getString("caption");
			}
			if(obj.has("placeholder")) {
				placeholder = obj.getString("placeholder");
			}
			if(obj.has("type")) {
				type = obj.getString("type");
			}
			// Options are kept only for type select; any other type leaves getOptions null even
			// when options are present.
			if("select".equals(type) && obj.has("options")) {
				options = new HashMap<String, String>();
				for(Iterator<String> iter = obj.getJSONObject("options").keys(); iter.hasNext(); ){
				    String key = iter.next();
				    options.put(key, obj.getJSONObject("options").getString(key));
				}
			}
		} catch (JSONException e) {
			// A failure part way, such as an options value that is not an object, stops parsing
			// there and leaves the later fields null.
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
