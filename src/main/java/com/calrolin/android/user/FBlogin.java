/*
 * Wraps the Facebook SDK's process-wide active Session for a login screen. init restores or
 * creates the session and opens it silently when a cached token was loaded, onClickLogin opens it
 * for read with the email permission, and logout closes it and clears its token. Activities call
 * onStart/onStop so the shared status callback is attached only while visible, and
 * onSaveInstanceState so the session survives recreation. When the callback sees an opened
 * session, its access token is exchanged with the server through UserCore, and the activity last
 * passed to onClickLogin is told when that finishes.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.calrolin.android.utils.L;

import java.util.Arrays;

public class FBlogin {

	/**
	 * One shared instance, so addCallback in onStart and removeCallback in onStop act on the same
	 * object.
	 */
	private static Session.StatusCallback statusCallback = new SessionStatusCallback();

	private FBlogin() {
	}

	public static Session getSession() {
		return Session.getActiveSession();
	}

	/**
	 * Does nothing if an active session already exists. Otherwise it tries the saved bundle, falls
	 * back to a fresh Session, installs it as active, and opens it only when a token was loaded
	 * from cache, so a returning user is logged in without pressing the button.
	 */
	public static void init(Activity activity, Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(activity)
						.setCallback(statusCallback)
						.setPermissions(Arrays.asList("email"))
						.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
			}
		}
	}
	
	public static void logout(Activity activity) {
		if (Session.getActiveSession() == null) {
			// Ensures an active session exists before onClickLogout reads it.
			init(activity, null);
		}
		onClickLogout();
	}

	/**
	 * Set by onClickLogin and cast to UserPage in the status callback, so it must be a UserPage.
	 */
	static Activity loginPage = null;

	public static void onClickLogin(Activity activity) {
		loginPage = activity;
		Session session = Session.getActiveSession();
		if (session == null) {
			init(activity, null);
			session = Session.getActiveSession();
		}
		// A session that is neither opened nor closed can be opened in place. An opened or closed
		// one cannot be reopened, so a new session replaces it as the active one.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(activity)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email"))
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)
					.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
		} else {

			session = new Session(activity);
			Session.setActiveSession(session);
			session.openForRead(new Session.OpenRequest(activity)
					.setCallback(statusCallback)
					.setPermissions(Arrays.asList("email"))
					.setDefaultAudience(SessionDefaultAudience.ONLY_ME)
					.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
		}

	}

	protected static void onClickLogout() {
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
			session.close();
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public static void onStart() {

		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(statusCallback);
		}
	}

	public static void onStop() {

		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(statusCallback);
		}
	}

	/**
	 * call runs on every state change, but only an opened session starts the server token login.
	 * fbFinish follows whether that exchange succeeded or failed, because UserCore calls onFinish
	 * on both paths.
	 */
	static class SessionStatusCallback implements Session.StatusCallback {
		private SessionStatusCallback() {
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			L.v("session:" + session.getState());

			if (session.isOpened()) {
				UserCore.doLoginByToken(session.getAccessToken(),
						new UserCore.UserSelfFbLoginCallback() {

							@Override
							public void onFinish() {
								if (loginPage != null) {
									((UserPage) loginPage).fbFinish();
								}
							}
						});
			}
		}
	}
}
