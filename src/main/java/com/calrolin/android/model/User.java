/*
 * Holds a logged-in user's uid, login key, name and level, and converts it to and from JSON using
 * the keys "level", "loginkey", "uid" and "username". toJsonStr writes the same keys that
 * BuildByJsonStr reads, so a user can be saved as a string and rebuilt.
 */
package com.calrolin.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private String uid = null;
	private String loginkey = null;
	private String username = null;
	private String viplevel = null;

	/**
	 * All four keys are required; if one is missing the whole user is discarded and null is
	 * returned. The JSON key "level" fills viplevel.
	 */
	public static User BuildByJson(JSONObject obj) {
		User user = null;
		try {
			user = new User();
			user.setViplevel(obj.getString("level"));
			user.setLoginkey(obj.getString("loginkey"));
			user.setUid(obj.getString("uid"));
			user.setUsername(obj.getString("username"));
		} catch (JSONException e) {
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * Same field mapping as BuildByJson; a malformed string also ends in the catch and gives null.
	 */
	public static User BuildByJsonStr(String str) {
		User user = null;
		try {
			JSONObject obj = new JSONObject(str);
			user = new User();
			user.setViplevel(obj.getString("level"));
			user.setLoginkey(obj.getString("loginkey"));
			user.setUid(obj.getString("uid"));
			user.setUsername(obj.getString("username"));
		} catch (JSONException e) {
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getViplevel() {
		return viplevel;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setViplevel(String viplevel) {
		this.viplevel = viplevel;
	}

	/**
	 * With org.json, putting a null value drops that key, so a user with any null field serialises
	 * to a string that BuildByJsonStr would turn back into null.
	 */
	public String toJsonStr() {

		String content = null;

		JSONObject obj = new JSONObject();
		try {
			obj.put("level", getViplevel());
			obj.put("loginkey", getLoginkey());
			obj.put("uid", getUid());
			obj.put("username", getUsername());
			content = obj.toString();
		} catch (JSONException e) {
			content = null;
			e.printStackTrace();
		}

		return content;
	}
}
