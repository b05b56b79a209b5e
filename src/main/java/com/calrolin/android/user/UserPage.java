/*
 * Runs the sign-in screen: a ViewFlipper holds a registration page and a login page, and the
 * static UserCore.loginfirst flag records which one is showing so a new instance reopens on the
 * same page. Register and login buttons check their fields locally, show the shared loading
 * dialog, then call UserCore with a callback that finishes the activity and reports the user to
 * UserCore.getCallback(). Facebook login goes through FBlogin, which is started, saved and fed
 * activity results from this activity's lifecycle methods. Going back with no logged-in user
 * reports a cancel instead.
 */
package com.calrolin.android.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.AnimUtil;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA;

public class UserPage extends Activity {
	
	/**
	 * One loading dialog, built in init(), is shared by the register, login and Facebook paths, so
	 * any of them may hide what another showed.
	 */
	private ProgressDialog progress = null;
	private ViewFlipper viewFlipper = null;
	/**
	 * Holds this activity for the anonymous listeners, which need it as a Context and to call
	 * finish().
	 */
	private UserPage me = null;
	private Button btn_gologin = null;
	private Button btn_dologin = null;
	private Button btn_backlogin = null;
	private Button btn_doresgiter = null;
	/**
	 * Kept from onCreate because FBlogin.init needs it, and that call only happens inside
	 * initLoginUI.
	 */
	private Bundle savedInstanceState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be stored before initUI() runs, since initLoginUI passes this field to
		// FBlogin.init.
		this.savedInstanceState= savedInstanceState;
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which initUI() calls
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// init() sets me and progress first, because the listeners attached in initUI() use both.
		init();
		initUI();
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
		// Dismisses the dialog so it is not left attached to a window the activity is leaving.
		if (progress != null)
			progress.dismiss();
		super.onStop();
	}

	/**
	 * Animates from the login page back to the previous child and clears loginfirst, so a later
	 * instance opens on registration.
	 */
	private void backLogin() {
		viewFlipper.setInAnimation(AnimUtil.getAnim(this, "d2uin"));
		viewFlipper.setOutAnimation(AnimUtil.getAnim(this, "d2uout"));
		viewFlipper.showPrevious();
		UserCore.loginfirst = false;
	}
	
	/**
	 * Mirror of backLogin: shows the next child with the opposite animations and sets loginfirst,
	 * which initUI() reads to restore this page.
	 */
	private void goLogin() {
		viewFlipper.setInAnimation(AnimUtil.getAnim(this, "u2din"));
		viewFlipper.setOutAnimation(AnimUtil.getAnim(this, "u2dout"));
		viewFlipper.showNext();
		UserCore.loginfirst = true;
	}
	
	private void init() {
		me = this;
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(ClassUtil.getResourceString(this, "sys_loading"));
	
		GA.user_event("view_user");
	}

	private void initUI() {
		setContentView(ClassUtil.getLayout(this, "mobilev2_337_user_login"));
		viewFlipper = (ViewFlipper)findViewById(ClassUtil.getID(this, "mobilev2_337_userflip"));
		// A fresh flipper starts on its first child, so one showNext() reopens the login page when
		// loginfirst is set.
		if (UserCore.loginfirst)
			viewFlipper.showNext();

		initRegisterUI();
		initLoginUI();
	}
	
	private void initRegisterUI() {
		btn_gologin = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_btn_gologin"));
		if (btn_gologin != null) {
			btn_gologin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goLogin();
				}
			});
		}
		
		final EditText usernameexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_register_username_val"));
		final EditText emailexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_register_email_val"));
		final EditText passwordexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_register_password_val"));
		final EditText repasswordexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_register_repass_val"));
		// All four fields share clearEditError, which removes an error only once the field loses
		// focus holding text.
		usernameexit.setOnFocusChangeListener(clearEditError);
		emailexit.setOnFocusChangeListener(clearEditError);
		passwordexit.setOnFocusChangeListener(clearEditError);
		repasswordexit.setOnFocusChangeListener(clearEditError);
		btn_doresgiter = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_btn_doregister"));
		if (btn_doresgiter != null) {
			btn_doresgiter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameexit.getText().toString();
					String email = emailexit.getText().toString();
					String password = passwordexit.getText().toString();
					String repassword = repasswordexit.getText().toString();
					
					// Checks run in order and stop at the first failure: username, email,
					// password, then the repeat. For example, an empty email with mismatched
					// passwords only marks the email field.
					if (Cutil.checkNull(username)) {
						usernameexit.requestFocus();
						usernameexit.setError(ClassUtil.getResourceStringBlack(me, "user_username_empty_error"));
					}
					else if (Cutil.checkNull(email)) {
						emailexit.requestFocus();
						emailexit.setError(ClassUtil.getResourceStringBlack(me, "user_email_empty_error"));
					}
					else if (Cutil.checkNull(password)) {
						passwordexit.requestFocus();
						passwordexit.setError(ClassUtil.getResourceStringBlack(me, "user_password_empty_error"));
					}
					else if (!repassword.equals(password)) {
						repasswordexit.requestFocus();
						repasswordexit.setError(ClassUtil.getResourceStringBlack(me, "user_repassword_error"));
					}
					else {
						progress.show();
						GA.user_event("do_user_register");
						// On success the dialog is hidden and the activity finished before the
						// shared callback runs; the second argument is true here and false on the
						// login and Facebook paths.
						UserCore.register(username, password, email, new UserCore.UserSelfRegisterCallback() {
							@Override
							public void onRegisterSuccess(User user) {
								progress.hide();
								me.finish();
								UserCore.getCallback().onLoginSuccess(user, true);
							}
							
							@Override
							public void onRegisterFailed(Msg msg) {
								progress.hide();
								Cutil.alert(me, msg.getMsg(), null);
							}
						});
					}
				}
			});
		}
	}
	
	private void initLoginUI() {
		Button btn_forgetpass = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_forgotbtn"));
		if (btn_forgetpass != null) {
			btn_forgetpass.setText(ClassUtil.getResourceStringUnderline(this, "user_forgotpass"));
			btn_forgetpass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.user_event("do_user_getpassword");
					UserCore.getPassword(me);
				}
			});
		}
		
		btn_backlogin = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_btn_backlogin"));
		if (btn_backlogin != null) {
			btn_backlogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					backLogin();
				}
			});
		}

		final EditText usernameexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_login_username_val"));
		final EditText passwordexit = (EditText)findViewById(ClassUtil.getID(this, "mobilev2_337_user_login_password_val"));
		usernameexit.setOnFocusChangeListener(clearEditError);
		passwordexit.setOnFocusChangeListener(clearEditError);
		// Pre-fills the login username from UserCore when it is not empty; the password field
		// stays blank.
		if (!Cutil.checkNull(UserCore.lastLoginUsername())) {
			usernameexit.setText(UserCore.lastLoginUsername());
		}
		
		btn_dologin = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_btn_dologin"));
		if (btn_dologin != null) {
			btn_dologin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameexit.getText().toString();
					String password = passwordexit.getText().toString();

					if (Cutil.checkNull(username)) {
						usernameexit.requestFocus();
						usernameexit.setError(ClassUtil.getResourceStringBlack(me, "user_username_empty_error"));
					}
					else if (Cutil.checkNull(password)) {
						passwordexit.requestFocus();
						passwordexit.setError(ClassUtil.getResourceStringBlack(me, "user_password_empty_error"));
					}
					else {
						progress.show();
						GA.user_event("do_user_login");
						UserCore.login(username, password, new UserCore.UserSelfLoginCallback() {
							@Override
							public void onLoginSuccess(User user) {
								progress.hide();
								me.finish();
								UserCore.getCallback().onLoginSuccess(user, false);
							}
							
							@Override
							public void onLoginFailed(Msg msg) {
								progress.hide();
								Cutil.alert(me, msg.getMsg(), null);
							}
						});
					}
				}
			});
		}
		
		Button btn_facebook = (Button) findViewById(ClassUtil.getID(this, "mobilev2_337_user_facebookbtn"));
		if (btn_facebook != null) {
			// FBlogin is initialised only when the layout has a Facebook button, and before its
			// click listener can run.
			FBlogin.init(this, savedInstanceState);
			btn_facebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.user_event("do_user_fblogin");
					// Both branches call onClickLogin; an already open session only adds the
					// loading dialog first, unless it is already showing.
					if (Session.getActiveSession().isOpened()) {
						if (!progress.isShowing()) 
							progress.show();
						FBlogin.onClickLogin(me);
					}
					else {
						FBlogin.onClickLogin(me);
					}
				}
			});
		}

	}
	
	/**
	 * Completes the Facebook path: a logged-in user is reported with false and the activity
	 * finished, otherwise the dialog is hidden and an alert is shown.
	 */
	protected void fbFinish() {
		if (UserCore.isLogin()) {
			UserCore.getCallback().onLoginSuccess(UserCore.getLoginUser(), false);
			this.finish();
		}
		else {
			if ((progress != null) && (progress.isShowing()))
				progress.hide();
			Cutil.alert(this, "Login Failed!", null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			// A successful return from the Facebook authorize activity brings the loading dialog
			// back while the session completes.
			case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:	// FBlogin request
				if (!progress.isShowing()) 
					progress.show();
				break;
			default:
				break;
			}
		}
		// Every result is passed on to the active Facebook session, whatever the request code or
		// result.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {
		// Cancel is reported only when no user is logged in; super then handles the back press as
		// usual.
		if (!UserCore.isLogin()) {
			UserCore.getCallback().onCancel();
		}
		super.onBackPressed();
	}
	
	
	private View.OnFocusChangeListener clearEditError = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Acts only when focus leaves the field; an empty field keeps its error so the prompt
			// stays visible.
			if (!hasFocus) {
				EditText editText = (EditText)v;
				if (!Cutil.checkNull(editText.getText().toString()))
					editText.setError(null);
			}
		}
	};
}
