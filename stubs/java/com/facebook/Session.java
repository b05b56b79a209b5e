// Stand-in for the Facebook SDK's Session: nothing logs in by itself. openForRead starts the
// login screen (ACTION_LOGIN) for result; onActivityResult for that request code opens the session
// with the token that a RESULT_OK carries in the extra EXTRA_ACCESS_TOKEN, else closes it as
// CLOSED_LOGIN_FAILED; either way the callbacks are called. saveSession/restoreSession keep an
// opened session's token in the activity's saved state.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
    /**
     * This stub's default login request code is 0xFB1 (4017); the Facebook SDK's Session uses
     * 0xface (64206).
     */
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xFB1;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String SAVED_TOKEN = "com.facebook.Session.token";

    private static Session activeSession = null;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken = null;
    private int requestCode = -1;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Activity activity;
        private StatusCallback callback;
        private List<String> permissions = new ArrayList<String>();
        private SessionDefaultAudience audience;
        private SessionLoginBehavior behavior;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            this.behavior = behavior;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** tokenCache is not used: tokens are kept only in the saved state. */
    public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
        String token = bundle.getString(SAVED_TOKEN);
        if (token == null) return null;
        Session session = new Session(context);
        session.accessToken = token;
        session.state = SessionState.CREATED_TOKEN_LOADED;
        if (callback != null) session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.isOpened()) bundle.putString(SAVED_TOKEN, session.accessToken);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** A loaded token opens at once; otherwise the login screen is started. */
    public void openForRead(OpenRequest request) {
        if (request.callback != null) addCallback(request.callback);
        // This stub checks no other state: an opened or closed session goes back to OPENING and
        // starts the login screen again, whereas the Facebook SDK throws when a session that is
        // not new or token-loaded is opened.
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
            return;
        }
        requestCode = request.requestCode;
        setState(SessionState.OPENING, null);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<String>(request.permissions))
                .putExtra("audience", String.valueOf(request.audience))
                .putExtra("behavior", String.valueOf(request.behavior));
        request.activity.startActivityForResult(intent, requestCode);
    }

    /** True when the result belongs to the login screen this session started. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (state != SessionState.OPENING || requestCode != this.requestCode) return false;
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null && token.length() > 0) {
            accessToken = token;
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in failed (result " + resultCode + ")"));
        }
        return true;
    }

    public void close() {
        if (!isClosed()) setState(SessionState.CLOSED, null);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        close();
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        Log.i("Facebook", "session " + newState);
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }
}
