/*
 * Builds and sends the account API's HTTP requests through one shared AsyncHttpClient. Each
 * request helper puts its own fields into a fresh Params, merges the caller's params, and hands
 * off to get or post. Those two resolve the full URL from an API type and a path, and append the
 * version and "android" mode fields. Responses go straight to the caller's handler, so results
 * arrive asynchronously.
 */
package com.calrolin.android.user;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;

public class UClient {

	/**
	 * Selectors for getApiUrl; each picks the base that the language segment and path are appended
	 * to.
	 */
	protected static final int WEB_API_TYPE = 1;
	protected static final int ACCOUNT_API_TYPE = 2;

	protected static final String WEB_BASE = "https://web.gameportal.example/";
	protected static final String CHECKUSER_URL = "/user/mobileucheck";
	protected static final String ACCOUNT_BASE = "https://account.gameportal.example/";
	/**
	 * Evaluated once when the class loads, so a later language change does not alter it.
	 */
	protected static final String GETPASS_URL = ACCOUNT_BASE
			+ Settings.getLanguage() + "/pass/forgetPassword";
	protected static final String LOGIN_URL = "/user/mobilelogin";

	protected static final String REGISTER_URL = "/user/mobileregister";

	protected static final String USET_URL = "/user/mobileuset";

	protected static final String FBURL = "/mobile/fblogin";
	
	/**
	 * One client instance serves every request made through this class.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();


	protected static void check(User user, Params params,
			AsyncHttpResponseHandler handler) {
		Params _param = new Params();
		_param.addParameter("uid", user.getUid());
		_param.addParameter("key", user.getLoginkey());
		// The caller's params are merged after the fixed uid and key fields.
		_param.merge(params);
		get(WEB_API_TYPE, CHECKUSER_URL, _param, handler);
	}

	protected static void fbLoginByToken(String token, Params params,
			AsyncHttpResponseHandler handler) {
		Params _param = new Params();
		_param.addParameter("token", token);
		_param.merge(params);
		post(WEB_API_TYPE, FBURL, _param, handler);
	}
	
	protected static void get(int apiType, String path, Params params,
			AsyncHttpResponseHandler handler) {

		String url = getApiUrl(path, apiType);

		// These fields are added to the Params object passed in, so the caller's instance is
		// modified.
		params.addParameter("version", Settings.getVersion());
		params.addParameter("mode", "android");
		client.get(url, params.getAsyncRarams(), handler);
	}

	/**
	 * The URL is the base, then the language code, then the path. For example, with language "en",
	 * WEB_API_TYPE and LOGIN_URL yield the web base followed by "en/user/mobilelogin". Any other
	 * type value returns null.
	 */
	private static String getApiUrl(String path, int type) {

		String url = null;
		switch (type) {

		case WEB_API_TYPE:
			url = WEB_BASE + Settings.getLanguage() + path;
			break;
		case ACCOUNT_API_TYPE:
			url = ACCOUNT_BASE + Settings.getLanguage() + path;
			break;
		}
		return url;
	}

	protected static void login(String username, String password, Params params,
			AsyncHttpResponseHandler handler) {
		Params _param = new Params();
		_param.addParameter("username", username);
		_param.addParameter("password", password);
		_param.merge(params);
		post(WEB_API_TYPE, LOGIN_URL, _param, handler);
	}

	/**
	 * Same URL and fields as get, but sent as a POST with the params as the body.
	 */
	protected static void post(int apiType, String path, Params params,
			AsyncHttpResponseHandler handler) {
		
		String url = getApiUrl(path, apiType);
		params.addParameter("version", Settings.getVersion());
		params.addParameter("mode", "android");
		
		client.post(url, params.getAsyncRarams(), handler);
	}

	protected static void register(String username, String password,
			String email, Params params, AsyncHttpResponseHandler handler) {
		Params _param = new Params();
		_param.addParameter("username", username);
		_param.addParameter("password", password);
		_param.addParameter("email", email);
		_param.merge(params);
		post(WEB_API_TYPE, REGISTER_URL, _param, handler);
	}
	
}
