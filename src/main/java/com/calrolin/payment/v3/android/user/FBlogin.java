/*
 * Runs a Facebook login through the static Session API and turns it into a login on the payment
 * server. Every entry point shares one static status callback. When a session reaches an opened
 * state, that callback starts a background thread that sends the access token to a fixed endpoint,
 * passes the response to Ulogin.loginString, and tells the last login page to finish if it is a
 * UserLoginPage. onStart and onStop attach and detach the callback around the activity lifecycle.
 * onSaveInstanceState stores the session so that init can restore it.
 */
package com.calrolin.payment.v3.android.user;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.L;
import com.calrolin.payment.v3.utils.Params;

import java.util.Arrays;

public class FBlogin {
    private static Session.StatusCallback statusCallback = new FBlogin.SessionStatusCallback();
    /**
     * Set by onClickLogin. Because it is static, the callback always sees the activity from the
     * most recent login click.
     */
    static Activity loginPage = null;
    static private final String FBURL = "https://api.example/mobile/fblogin";

    private FBlogin() {}

    /**
     * Acts only when no active session exists. It restores from the bundle if one is given,
     * otherwise creates a new session, and makes the result active. It opens the session for read
     * with the email permission only when a cached token was loaded.
     */
    public static void init(Activity activity, Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(activity);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallback);
                request.setPermissions(Arrays.asList("email"));
                request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
                session.openForRead(request);
            }
        }
    }
    public static Session getSession() {
    	 return Session.getActiveSession();
    }
    /**
     * Does nothing when temporary users are enabled. Otherwise it makes sure a session exists
     * first, because onClickLogout uses the active session without a null check.
     */
    public static void logout(Activity act) {
    	if (!com.calrolin.payment.v3.Settings.isEnableTmpUser()) {
    		if (Session.getActiveSession() == null) {
    			init(act, null);
    		}
    		onClickLogout();
    	}
    }
    
    public static void onClickLogin(Activity act) {
    	// The status callback tells loginPage of an opened session only when it is a UserLoginPage.
    	loginPage = act;
    	Session session = Session.getActiveSession();
    	if(session == null) {
    		FBlogin.init(act, null);
    		session = Session.getActiveSession();
    	}
    	// A session that is neither opened nor closed is opened in place. Otherwise a new Session
    	// replaces it as the active one, and the new session is opened with the same permission,
    	// audience and login behavior.
    	if (!session.isOpened() && !session.isClosed()) {
    	   Session.OpenRequest request = new Session.OpenRequest(act).setCallback(statusCallback);
           request.setPermissions(Arrays.asList("email"));
           request.setDefaultAudience(SessionDefaultAudience.ONLY_ME).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
           session.openForRead(request);
    	  } else {
    	    	Session.OpenRequest request = new Session.OpenRequest(act).setCallback(statusCallback);
    	    	session = new Session(act);
    	    	Session.setActiveSession(session);
    	        request.setPermissions(Arrays.asList( "email"));
    	        request.setDefaultAudience(SessionDefaultAudience.ONLY_ME).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
    	        session.openForRead(request);
    	    }
    }
    static class SessionStatusCallback implements Session.StatusCallback {
        private SessionStatusCallback() {}

        @Override
        public void call(final Session session, SessionState state, Exception exception) {
        	L.d("session:" + state);
            // Only an opened session triggers the server login. Every other state change is only
            // logged.
            if (session.isOpened()) {
        			// Exchanges the Facebook token for a login off the UI thread
        			new Thread(){
        				public void run() {
        		        	Params params = new Params();
                        	params.addParameter("token", session.getAccessToken());
      			        	// The token travels as a URL query parameter. The response string goes
      			        	// straight to Ulogin.loginString.
      			        	String result  = HttpUtils.getStringFromUrl(FBURL + "?" + params.toUrl(), 10);
                        	Ulogin.loginString(result);
                        	// This runs on the background thread, not the UI thread.
                        	if (loginPage instanceof UserLoginPage) {
                        		((UserLoginPage)loginPage).sendFinishAndLogin();
                        	}
        				}
        			}.start();
                }
        }
    }
    /**
     * Registers the shared callback on the active session, and onStop removes it. Both methods do
     * nothing when there is no active session.
     */
    public static void onStart() {
		if(Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(statusCallback);
	}
	
	public static void onStop() {
		if(Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(statusCallback);
	}
	
	/**
	 * Clears the cached token as well as closing the session, so a later init finds no loaded
	 * token and does not log in again by itself. An active session must exist.
	 */
	protected static void onClickLogout() {
        Session session = Session.getActiveSession();
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
            session.close();
        }
    }
	/**
	 * This bundle is the savedInstanceState that init passes to Session.restoreSession.
	 */
	public static void onSaveInstanceState(android.os.Bundle outState){
		Session.saveSession(Session.getActiveSession(), outState);
	}
}
