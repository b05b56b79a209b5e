/*
 * Shows a form that turns the current temporary login into a full account with a username, email
 * and password. The register button checks the four fields in order, shows a progress dialog and
 * calls Ulogin.bind on a worker thread. That thread then posts BIND to the handler, which reads
 * Ulogin's current user again to decide how the bind went. A successful bind finishes the page and
 * reports through Ulogin.callback.onBindUser. Closing the page or pressing back while the user is
 * still temporary reports onBindCancel instead. The layout and view ids are looked up by name at
 * run time from the elex_337_register prefix.
 */
package com.calrolin.payment.v3.android.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrolin.payment.v3.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.payment.v3.utils.L;

public class UserBindPage extends Activity{
	private static final String ELEX_337_REGISTER = "elex_337_register";
	private static final int BIND = 1;
	private LinearLayout registerview = null;
	private ProgressDialog progress;
	/**
	 * The handler is created in a field initializer, so it is bound to the thread that builds the
	 * activity, and handleMessage runs there where it may touch the dialog and views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND:
				progress.hide();
				// Ulogin.bind returns no result, so a user who is still temporary afterwards means
				// the bind did not take, and the text held in Ulogin.msg is shown instead.
				if (Ulogin.getCurrentLoginUser().isTempUser()){
					alert(""+Ulogin.msg.getMessage());
				}else{
					finish();
					L.d("Bind Success");
					Ulogin.callback.onBindUser(Ulogin.getCurrentLoginUser());
				}
				break;
			}
		}
	};
	
	private void alert(String msg){
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(ClassUtil.getResourceString(UserBindPage.this, "user_ok"), null)
				.show();
	}
	
	/**
	 * Only the network call runs off the UI thread. BIND is sent whether or not the call
	 * succeeded, and the handler judges the outcome.
	 */
	private void bindUser(final String username,final String email,final String password) {
		Thread t = new Thread() {
		public void run() {
		Ulogin.bind(Ulogin.getCurrentLoginUser(), username, email, password);
		handler.sendEmptyMessage(BIND);
		}
		};
		t.start();
	}
	
	/**
	 * Returns the name of the first account of type com.google, or an empty string when the device
	 * has none; the result prefills the email field.
	 */
	private String getAccountEmail(){
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				return account.name;
			}
		}
		return "";
	}
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage(ClassUtil.getResourceString(UserBindPage.this, "sys_loading"));
		
        LayoutInflater mInflater = LayoutInflater.from(UserBindPage.this);
    	registerview = (LinearLayout) mInflater.inflate(ClassUtil.getIDfromR(this, "layout", ELEX_337_REGISTER),null);
     	setContentView(registerview);
     	
     	Button closebtn = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_closebtn"));
		// The close button is optional in the layout. When present, it acts like the back key: it
		// finishes the page and reports onBindCancel only if someone is logged in and still
		// temporary.
		if (closebtn != null) {
			closebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					if(Ulogin.isLogin()){
						if (Ulogin.getCurrentLoginUser().isTempUser()){
							Ulogin.callback.onBindCancel();
						}
					}
				}
			});
		}
		
		final EditText username_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_username_value"));
		final EditText email_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_email_value"));
		final EditText password_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_password_value"));
		final EditText repassword_value = (EditText) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_repassword_value"));
		
		//失去焦点后去除error
		username_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears a leftover error once the field is left holding text that Cutil.checkNull
				// does not flag.
				if (!hasFocus) {
					if (!Cutil.checkNull(username_value.getText().toString()))
						username_value.setError(null);
				}
			}
		});
		
		if(email_value != null)
		{
			email_value.setText(getAccountEmail());
		}
		
		Button registerbtn = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_registerbtn"));
		
		registerbtn.setText(ClassUtil.getResourceString(this, "user_bind"));
		
		registerbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = username_value.getText().toString();
				String email = email_value.getText().toString();
				String password = password_value.getText().toString();
				String repassword = repassword_value.getText().toString();
				// Checks stop at the first failure, which gets focus and an HTML error text, and
				// nothing is sent. For example, a filled username and email with an empty password
				// marks only the password field. The repeat field is compared only after all three
				// have passed.
				if (Cutil.checkNull(username)) {
					username_value.requestFocus();
					CharSequence username_error = ClassUtil.getResourceStringHtml(UserBindPage.this, "user_username_empty_error");
					username_value.setError(username_error);
				} else if (Cutil.checkNull(email)) {
					email_value.requestFocus();
					CharSequence email_error = ClassUtil.getResourceStringHtml(UserBindPage.this, "user_email_empty_error");
					email_value.setError(email_error);
				} else if (Cutil.checkNull(password)) {
					password_value.requestFocus();
					CharSequence password_error = ClassUtil.getResourceStringHtml(UserBindPage.this, "user_password_empty_error");
					password_value.setError(password_error);
				}else if (!repassword.equals(password)) {
					repassword_value.requestFocus();
					CharSequence repassword_error = ClassUtil.getResourceStringHtml(UserBindPage.this, "user_repassword_error");
					repassword_value.setError(repassword_error);
				} else {
					// The dialog stays up until the handler hides it on BIND.
					progress.show();
					bindUser(username, email, password);
				}
				return;
			}
		});
     	
		// The shared register layout has a cancel button that this page does not use.
		Button cancel = (Button) findViewById(ClassUtil.getIDfromR(this, "id", ELEX_337_REGISTER + "_cancelbtn"));
		cancel.setVisibility(View.GONE);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is consumed here so that the cancel callback can fire; other keys go to the default
        // handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            finish();
            if(Ulogin.isLogin()){
				if (Ulogin.getCurrentLoginUser().isTempUser()){
					Ulogin.callback.onBindCancel();
				}
			}
            return true;
        }
        return super.onKeyDown(keyCode, event); 
    }

	@Override
	protected void onStop() {
		// Dismissing when the page stops leaves no dialog attached to the window afterwards.
		if (progress != null) {
			progress.dismiss();
		}
		super.onStop();
	}
}
