/*
 * Holds the logged-in user as process-wide static state and drives login, registration, session
 * checking and logout against the server through UClient. checkLogin must run first: it stores the
 * context and app callback that later calls read, loads the saved user from shared preferences,
 * and then either validates that user with the server or opens UserPage. Successful login,
 * registration and Facebook token exchange all replace the in-memory user and persist it as JSON.
 * logout clears both and closes the Facebook session. Server results arrive on
 * AsyncHttpResponseHandler callbacks and are passed on through the callback interfaces declared at
 * the end.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.MsgCenter;
import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class UserCore {

	private static final String USERPACK = "com.calrolin.android.user";
	private static final String CURRENTUSER = "currentloginuser";
	/**
	 * The username is kept under its own key; logout blanks only CURRENTUSER, so lastLoginUsername
	 * still returns the name afterwards.
	 */
	private static final String CURRENTUSER_USERNAME = CURRENTUSER + "_username";
	/**
	 * Set by checkLogin or setContext; almost every method reads it, so one of them must run
	 * first.
	 */
	private static Context fcontext = null;
	private static UserLoginCallback fcallback = null;
	private static User user = null;

	/**
	 * Takes checkLogin's third argument; the two-argument overload passes true.
	 */
	protected static boolean loginfirst = true;

	private static final String GETPASS_URL = "https://account.gameportal.example/"
			+ Settings.getLanguage() + "/pass/forgetPassword";

	protected static void FBLogout() {

		// The cast requires the stored context to be an Activity.
		FBlogin.logout((Activity) fcontext);
	}

	public static void check(User user, UserSelfCheckCallback callback) {

		// A null user is reported invalid at once, without a request.
		if (Cutil.checkNull(user)) {
			callback.onCheck(false);
			return;
		}
		if (Cutil.checkNull(callback)) {
			L.e("UserSelfCheckCallback Can Not Be Null");
			return;
		}

		Params params = new Params();
		params.addParameter("source", fcontext.getPackageName());

		UClient.check(user, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String response) {

				// a failed request keeps the stored login valid
				callback.onCheck(true);
			}

			@Override
			public void onSuccess(String response) {
				// Only a body of exactly "false" marks the login invalid; any other body counts as
				// valid.
				if (response.equals("false")) {
					callback.onCheck(false);
				} else
					callback.onCheck(true);
			}
		});
	}

	public static void checkLogin(Context context, UserLoginCallback callback) {

		checkLogin(context, callback, true);
	}

	public static void checkLogin(Context context, UserLoginCallback callback,
			boolean loginfirst) {

		// Context and callback are stored before loadUser, which reads preferences through
		// fcontext, and before the check callback, which reports through fcallback.
		fcontext = context;
		fcallback = callback;
		UserCore.loginfirst = loginfirst;
		user = loadUser();
		GA.init(fcontext);
		// With a stored user, a progress dialog shows while the server check runs. A valid result
		// reports success with firstLogin false; an invalid one falls through to UserPage, as does
		// having no stored user.
		if (isLogin()) {
			showProgress(context,
					ClassUtil.getResourceString(context, "user_check_load"));
			check(getLoginUser(), new UserSelfCheckCallback() {

				@Override
				public void onCheck(boolean validPass) {
					dismissProgress();
					if (validPass) {

						fcallback.onLoginSuccess(getLoginUser(), false);
					} else {
						goLogin();
					}

				}
			});
		} else {

			goLogin();
		}

	}

	private static void dismissProgress() {

		// progress is null until showProgress has run once.
		if (progress != null) {
			progress.dismiss();
		}
	}

	/**
	 * Used for the Facebook token exchange. It saves through onlySaveUser, so the last-username
	 * key is left unchanged.
	 */
	protected static void doLoginByToken(String token,
			final UserSelfFbLoginCallback callback) {

		Params params = new Params();
		params.addParameter("source", fcontext.getPackageName());

		UClient.fbLoginByToken(token, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String response) {

				callback.onFinish();
			}

			@Override
			public void onSuccess(String response) {

				try {
					JSONObject json = new JSONObject(response);
					User user = User.BuildByJson(json);
					if (!Cutil.checkNull(user)) {
						onlySaveUser(user);
					}
				} catch (JSONException e) {
					// A parse error is only logged; the callback below still runs, so the login
					// page is always released.
					e.printStackTrace();
				}

				if (callback != null) {
					callback.onFinish();
				}

			}

		});
	}

	protected static UserLoginCallback getCallback() {

		return fcallback;
	}

	public static User getLoginUser() {

		return user;
	}

	public static void getPassword(Context context) {

		Uri uri = Uri.parse(GETPASS_URL);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	public static String getUserPhone() {

		TelephonyManager tm = ((TelephonyManager) fcontext
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Never returns null: a missing line number becomes an empty string.
		if (tm.getLine1Number() == null) {
			return "";
		} else
			return tm.getLine1Number();
	}

	protected static void goLogin() {

		Intent userpage = new Intent(fcontext, UserPage.class);
		fcontext.startActivity(userpage);
	}

	public static boolean isLogin() {

		// True when a user is held in memory, set by loadUser in checkLogin or by a successful
		// login, registration or token exchange.
		return getLoginUser() != null;
	}

	public static String lastLoginUsername() {

		return SharedPreferenceUtil.getStringParam(USERPACK, fcontext,
				CURRENTUSER_USERNAME);
	}

	private static User loadUser() {

		String userstr = SharedPreferenceUtil.getStringParam(USERPACK,
				fcontext, CURRENTUSER);

		// A missing or blank stored value, such as the "" written by logout, reads back as no
		// user.
		if (Cutil.checkNull(new String[] { userstr })) {
			return null;
		} else {
			return User.BuildByJsonStr(userstr);
		}
	}

	public static void login(String username, String password,
			final UserSelfLoginCallback callback) {

		// Missing credentials fail before any request is made.
		if (Cutil.checkNull(username, password)) {

			callback.onLoginFailed(MsgCenter.createParamErrorMsg());
			return;
		}
		if (Cutil.checkNull(callback)) {
			L.e("UserSelfLoginCallback Can Not Be Null");
			return;
		}

		Params params = new Params();
		params.addParameter("source", fcontext.getPackageName());

		UClient.login(username, password, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String response) {

				callback.onLoginFailed(MsgCenter.createNetErrorMsg());
			}

			@Override
			public void onSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);

					// A user built from the response means success. Otherwise the server's
					// error_description is reported with code 104. If that key is absent,
					// getString throws and the catch reports a network error instead.
					User user = User.BuildByJson(json);
					if (Cutil.checkNull(user)) {
						callback.onLoginFailed(new Msg(
								104, json
										.getString("error_description")));
					} else {
						saveUser(user);
						callback.onLoginSuccess(user);
					}
				} catch (JSONException e) {
					callback.onLoginFailed(MsgCenter.createNetErrorMsg());
					return;
				}

			}
		});

	}

	/**
	 * Returns the user that was logged in, or null if none was. The blank preference written here
	 * makes loadUser return null on the next checkLogin.
	 */
	public static User logout() {

		User loginuser = null;
		if (isLogin()) {
			loginuser = user;
			user = null;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext,
					CURRENTUSER, "");
			FBLogout();
		}

		return loginuser;
	}

	/**
	 * Unlike saveUser, this does not update the last-username key.
	 */
	private static void onlySaveUser(User u) {
		if (!Cutil.checkNull(u)) {
			user = u;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext,
					CURRENTUSER, u.toJsonStr());
		}

	}

	public static void register(String username, String password,
			String useremail, final UserSelfRegisterCallback callback) {

		if (Cutil.checkNull(username, password, useremail)) {

			callback.onRegisterFailed(MsgCenter.createParamErrorMsg());
			return;
		}
		if (Cutil.checkNull(callback)) {
			L.e("UserSelfRegisterCallback Can Not Be Null");
			return;
		}

		Params params = new Params();
		params.addParameter("source", fcontext.getPackageName());

		UClient.register(username, password, useremail, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String response) {

				callback.onRegisterFailed(MsgCenter.createNetErrorMsg());
			}

			@Override
			public void onSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					User user = User.BuildByJson(json);
					if (Cutil.checkNull(user)) {
						// Same failure handling as login: code 104 with error_description, or a
						// network error if the JSON cannot be read.
						callback.onRegisterFailed(new Msg(104, json
								.getString("error_description")));
					} else {
						// After saving, the order is: send profile details through uset, report
						// the uid to the SDK only if its initialisation has finished, then notify
						// the caller.
						saveUser(user);
						uset(user);

						if (SdkCore.isInitFinish()) {
							// UserCore.user is the user saveUser just stored.
							SdkCore.registerAction(fcontext, UserCore.user.getUid());
						}
						callback.onRegisterSuccess(user);
					}
				} catch (JSONException e) {
					callback.onRegisterFailed(MsgCenter.createNetErrorMsg());
					return;
				}

			}
		});

	}

	private static void saveUser(User u) {
		if (!Cutil.checkNull(u)) {
			user = u;
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext,
					CURRENTUSER, u.toJsonStr());
			SharedPreferenceUtil.saveStringParam(USERPACK, fcontext,
					CURRENTUSER_USERNAME, u.getUsername());
		}
	}

	public static void setContext(Context context) {

		fcontext = context;
	}

	/**
	 * Holds the dialog from the latest showProgress call; each call replaces it.
	 */
	private static ProgressDialog progress = null;

	private static void showProgress(Context context, String msg) {

		progress = new ProgressDialog(context);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(msg);
		progress.show();
	}

	public static void showWelcome(Activity activity) {

		if (UserCore.isLogin()) {
			WelcomeInfo.show(activity, getLoginUser());
		}
	}

	/**
	 * Sends a GET with a default handler, so its result is ignored. country and mobile are added
	 * only when non-empty, and source is always added.
	 */
	private static void uset(User user) {

		if (user != null) {
			Params params = new Params();
			params.addParameter("uid", user.getUid());
			Locale locale = fcontext.getResources().getConfiguration().locale;
			String country = locale.getCountry();
			if (!Cutil.checkNull(new String[] { country })) {
				params.addParameter("country", country);

			}
			String userphone = getUserPhone();
			if (!Cutil.checkNull(new String[] { userphone })) {
				params.addParameter("mobile", userphone);

			}
			params.addParameter("source", fcontext.getPackageName());
			UClient.get(UClient.WEB_API_TYPE, UClient.USET_URL, params, new AsyncHttpResponseHandler());

		}
	}

	public interface UserLoginCallback {

		public void onCancel();

		/**
		 * firstLogin is false when checkLogin accepts a stored user after the server check.
		 */
		public void onLoginSuccess(User user, boolean firstLogin);

	}

	public interface UserSelfCheckCallback {
		public void onCheck(boolean validPass);
	}

	public interface UserSelfFbLoginCallback {
		public void onFinish();
	}

	public interface UserSelfLoginCallback {

		public void onLoginFailed(Msg info);

		public void onLoginSuccess(User user);

	}

	public interface UserSelfRegisterCallback {

		public void onRegisterFailed(Msg info);

		public void onRegisterSuccess(User user);

	}


}
