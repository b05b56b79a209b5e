/*
 * Shows the login screen and turns each user action into exactly one of Ulogin.callback's results.
 * Close and back report cancel. The login button checks that both fields are filled and hands them
 * to Ulogin.login. Facebook login goes through FBlogin, which needs this activity's lifecycle
 * calls (onStart, onSaveInstanceState, onStop, onActivityResult) forwarded to it. The Facebook
 * result comes back on another thread and is moved to the UI thread by the handler.
 */
package com.calrolin.payment.v3.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.calrolin.android.utils.Cutil;
import com.calrolin.payment.v3.utils.ClassUtil;

/**
 * Login page that Ulogin.goLogin starts. Views are looked up by name from the "elex_337_login"
 * prefix. Password login goes through Ulogin.login, which reports to Ulogin's callback; Facebook
 * login ends in sendFinishAndLogin.
 */
public class UserLoginPage extends Activity{
	private static final String ELEX_337_LOGIN = "elex_337_login";
	private static final int LOGIN = 1;
	private ProgressDialog progress;
	/**
	 * Created with the activity on the UI thread, so the message from sendFinishAndLogin is
	 * handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				finish();
				// Success or failure is read from Ulogin's state after the Facebook exchange;
				// Ulogin.msg carries the failure reason.
				if (Ulogin.isLogin()){
					Ulogin.callback.onLoginSuccess(Ulogin.getCurrentLoginUser());
				}else{
					Ulogin.callback.onLoginFailed(Ulogin.msg);
				}
				break;
			}
		}
	};
	
	/**
	 * Called by FBlogin off the UI thread once the server answered the Facebook token.
	 */
	public void sendFinishAndLogin() {
		handler.sendEmptyMessage(LOGIN);
	}
	
	/**
	 * The page closes before the cancel is reported, so the callback runs with the login screen
	 * already finishing.
	 */
	private void cancel() {
		finish();
		Ulogin.callback.onLoginCancel();
	}
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(ClassUtil.getResourceString(this, "sys_loading"));
		
		setContentView(ClassUtil.getIDfromR(this, "layout", ELEX_337_LOGIN));
		
		Button closebtn = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_LOGIN + "_closebtn"));
		closebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		
		final EditText username_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_LOGIN + "_username_value"));
		final EditText password_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_LOGIN + "_password_value"));
		// Element 0 is the last username and element 1 the last password; each is filled in only
		// when not empty.
		String[] last = Ulogin.getLastLoginUsernameAndPassword();
		if (!Cutil.checkNull(last[0])) {
			username_value.setText(last[0]);
		}
		if (!Cutil.checkNull(last[1])) {
			password_value.setText(last[1]);
		}
		
		Button loginbtn = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_LOGIN + "_loginbtn"));
		loginbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = username_value.getText().toString();
				String password = password_value.getText().toString();
				// The username is checked first, so with both fields empty only the username field
				// shows an error.
				if (Cutil.checkNull(username)) {
					username_value.requestFocus();
					username_value.setError(ClassUtil.getResourceStringHtml(UserLoginPage.this, "user_username_empty_error"));
				} else if (Cutil.checkNull(password)) {
					password_value.requestFocus();
					password_value.setError(ClassUtil.getResourceStringHtml(UserLoginPage.this, "user_password_empty_error"));
				} else if (Ulogin.login(username, password)) {
					// The result reaches Ulogin's callback once the login thread ends.
					finish();
				}
			}
		});
		
		// Gets the saved state, so a Facebook session can be restored after the activity is
		// recreated.
		FBlogin.init(this, icicle);
		Button facebookbtn = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_LOGIN + "_facebookbtn"));
		facebookbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FBlogin.onClickLogin(UserLoginPage.this);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FBlogin.onStart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FBlogin.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		// Closes the spinner so that no dialog is left showing over a stopped activity.
		if (progress != null) {
			progress.dismiss();
		}
		FBlogin.onStop();
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The spinner shows while the Facebook token is exchanged with the server.
		if (resultCode == RESULT_OK && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			progress.show();
		}
		// Every result is forwarded, not just authorization, so the Facebook session can finish
		// its own flows.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back counts as cancelling the login and consumes the key, so the default back handling
		// does not run.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
}
