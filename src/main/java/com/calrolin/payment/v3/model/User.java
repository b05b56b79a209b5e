/*
 * Holds a user's account data, reads it from and writes it to a JSON string, and answers questions
 * the login screens ask, such as whether the account is temporary or its email is verified.
 * getByJsonStr and toJsonStr handle the same thirteen keys. Country, phone, fromgame and the two
 * password fields are never serialized, so a round trip loses them and equals ignores them.
 * Setting both the old and the new password marks a pending password change.
 */
package com.calrolin.payment.v3.model;

import com.calrolin.android.utils.Cutil;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private String uid = null;
	private String identify_id = null;
	private String username = null;
	private String nickname = null;
	private String gender = null;
	private String birthday = null;
	private String avatar = null;
	private String level = null;
	private String language = null;
	private String loginkey = null;
	private String session_key = null;
	private String email = null;
	private String emailverify = null;
	private String country = null;
	private String phone = null;
	private String fromgame = null;
	private String oldpassword = null;
	private String newpassword = null;

	public String getAvatar() {
		return avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailverify() {
		return emailverify;
	}

	public String getFromgame() {
		return fromgame;
	}

	public String getGender() {
		return gender;
	}

	public String getIdentify_id() {
		return identify_id;
	}

	public String getLanguage() {
		return language;
	}

	public String getLevel() {
		return level;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOldpassword() {
		return oldpassword;
	}

	public String getPhone() {
		return phone;
	}

	public String getSession_key() {
		return session_key;
	}

	public String getStringEmail() {
		
		if(isEmailVerify()){
			String _email = this.getEmail();
			int at = _email.indexOf('@');
			String mask = "***";
			
			// The first and last characters of the local part stay, when it has two or more.
			return at < 2 ? mask + _email.substring(at) : _email.substring(0, 1) + mask + _email.substring(at - 1);
			
		}else{
			return this.getEmail();
		}
		
		
	}
	
	
	
	
	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public boolean hasUpdate() {
		return ((oldpassword != null) && (newpassword != null));
	}
	
	/**
	 * Every key is read with getString, so a single missing key fails the whole parse, and null is
	 * returned instead of a partly filled user.
	 */
	public static User getByJsonStr(String jsonStr) {
		User user = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			user = new User();
			user.setAvatar(jsonObject.getString("avatar"));
			user.setBirthday(jsonObject.getString("birthday"));
			user.setGender(jsonObject.getString("gender"));
			user.setIdentify_id(jsonObject.getString("identify_id"));
			user.setLanguage(jsonObject.getString("language"));
			user.setLevel(jsonObject.getString("level"));
			user.setLoginkey(jsonObject.getString("loginkey"));
			user.setNickname(jsonObject.getString("nickname"));
			user.setSession_key(jsonObject.getString("session_key"));
			user.setUid(jsonObject.getString("uid"));
			user.setUsername(jsonObject.getString("username"));
			user.setEmail(jsonObject.getString("email"));
			user.setEmailverify(jsonObject.getString("emailverify"));
		} catch (JSONException e) {
			user = null;
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * This overloads Object.equals rather than overriding it, so collections and callers of
	 * equals(Object) do not use it. Two users match when their JSON text is identical and neither
	 * has a pending password change. A user with both oldpassword and newpassword set never equals
	 * anything, not even itself.
	 */
	public boolean equals(User user) {
		return (this.toJsonStr().equals(user.toJsonStr()))
				&& (!user.hasUpdate()) && (!this.hasUpdate());
	}

	/**
	 * Only the exact string 1 counts as verified.
	 */
	public boolean isEmailVerify() {
		return emailverify.equals("1");
	}
	/**
	 * A user is temporary when Cutil.checkNull flags the email and the identify_id starts with
	 * elex337_. The same id with an email that checkNull accepts is not temporary.
	 */
	public boolean isTempUser(){
		return (Cutil.checkNull(email) && this.getIdentify_id().startsWith("elex337_"));
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailverify(String emailverify) {
		this.emailverify = emailverify;
	}

	public void setFromgame(String fromgame) {
		this.fromgame = fromgame;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setIdentify_id(String identify_id) {
		this.identify_id = identify_id;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = oldpassword;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSession_key(String session_key) {
		this.session_key = session_key;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Keys are put in the same order every time, so users with equal fields yield equal text,
	 * which equals relies on.
	 */
	public String toJsonStr(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("avatar", getAvatar());
			jsonObject.put("birthday", getBirthday());
			jsonObject.put("gender", getGender());
			jsonObject.put("identify_id", getIdentify_id());
			jsonObject.put("language", getLanguage());
			jsonObject.put("level", getLevel());
			jsonObject.put("loginkey", getLoginkey());
			jsonObject.put("nickname", getNickname());
			jsonObject.put("session_key", getSession_key());
			jsonObject.put("uid", getUid());
			jsonObject.put("username", getUsername());
			jsonObject.put("email", getEmail());
			jsonObject.put("emailverify", getEmailverify());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
