/*
 * Demo screen that drives a payment SDK and a user-account SDK from one activity. onCreate
 * initialises SdkCore and wires two buttons: one swaps in an interim layout and starts the payment
 * flow, the other does the same for the user flow. Each flow builds its working page only from
 * inside its SDK's init callback (onInit for Payelex, onInitFinish for Ulogin), so the buttons on
 * those pages exist only after init reports back. Back presses and start, stop and destroy
 * lifecycle events are passed on to SdkCore.
 */
package com.calrolin.payment.v3;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvorix.rts.R;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.payment.v3.android.CallbackGame;
import com.calrolin.payment.v3.android.Payelex;
import com.calrolin.payment.v3.android.sub.GooglePlay;
import com.calrolin.payment.v3.android.user.Ulogin;
import com.calrolin.payment.v3.android.user.UserCallback;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.Order;
import com.calrolin.payment.v3.model.User;
import com.calrolin.payment.v3.utils.L;

import java.util.Random;

public class MainActivity extends Activity {

	/**
	 * Log tag used by show for every message it writes.
	 */
	private static final String TAG = "DEMO337";
	/**
	 * appid and uid are passed straight to Payelex.init.
	 */
	private static final String appid = "YOUR_APP_ID";
	private static final String uid = "demo_user";

	@Override
	public void onBackPressed() {
		// SdkCore gets the first chance to handle the back press; the default behaviour runs only
		// when it returns false.
		if (!SdkCore.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elex_pay_listview_footer);
		// SdkCore is initialised before either button is wired, so both flows start after this
		// call.
		SdkCore.initAll(MainActivity.this, true);
		Button payBtn = (Button) findViewById(R.id.pay_btn);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPayUi();
			}
		});
		Button userBtn = (Button) findViewById(R.id.user_btn);
		userBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initUserUi();
			}
		});
	}

	private void initUserUi() {
		// Interim layout shown while Ulogin initialises; initUserpage replaces it once
		// onInitFinish fires.
		setContentView(R.layout.elex_pay_listview);
		initUser();
	}

	private void initUser() {
		// The temp-user flag in Settings is switched on before Ulogin.init is called.
		Settings.enableTmpUser();
		Ulogin.init(MainActivity.this, new UserCallback() {

			@Override
			public void onLogout(User user) {
				L.d("User logout" + user.getUsername());
			}

			@Override
			public void onLoginSuccess(User user) {
				L.d("User login success" + user.getUid());
				L.d("" + user.getLevel());
				// For a temporary user, Ulogin.bindUser is started right after login succeeds.
				if (user.isTempUser()) {
					Ulogin.bindUser();
				}
			}

			@Override
			public void onLoginFailed(ErrorMsg error) {
				L.d("Code:" + error.getCode() + " Msg:" + error.getMessage());
			}

			@Override
			public void onLoginCancel() {
				L.d("User cancel login");
			}

			@Override
			public void onRegisterSuccess(User user) {
				L.d("User register success" + user.getUid());
			}

			@Override
			public void onRegisterFailed(ErrorMsg error) {
				L.d("Code:" + error.getCode() + " Msg:" + error.getMessage());
			}

			@Override
			public void onCheckUser(boolean success) {
				// A failed user check falls back to Ulogin.goLogin.
				if (success) {
					L.d("ok");
				} else {
					Ulogin.goLogin();
				}
			}

			@Override
			public void onEditUserInfo(User user) {
			}

			@Override
			public void onBindCancel() {
				L.d("bind cancel");
			}

			@Override
			public void onBindUser(User user) {
				L.d("bind user" + user.toJsonStr());
			}

			@Override
			public void onInitFinish() {
				// The user page and all its buttons are built only here, after Ulogin reports that
				// init is finished.
				initUserpage();
				L.d("ok" + Ulogin.isLogin());
			}

		});
	}

	private void initUserpage() {
		setContentView(R.layout.hs__actionbar_compat_home);
		Button loginBtn = (Button) findViewById(R.id.loginbtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulogin.goLogin();
			}
		});
		Button bindbtn = (Button) findViewById(R.id.bindbtn);
		bindbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Binding runs only when someone is logged in and that account is temporary; any
				// other case shows a message instead.
				if (Ulogin.isLogin() && Ulogin.getCurrentLoginUser().isTempUser()) {
					Ulogin.bindUser();					
				}else{
					show("未登录或当前账户不是临时账号");					
				}
			}
		});
		Button singleuserbtn = (Button)findViewById(R.id.singleuserbtn);
		singleuserbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The result comes back through the listener, either onGotUser with both values or
				// onGotUserFailed.
				Ulogin.getTmpUserNameAndPassword(new Ulogin.TmpUserListener() {
					
					@Override
					public void onGotUserFailed() {
						show("获取临时账号失败");
					}
					
					@Override
					public void onGotUser(String username, String password) {
						show("成功获取临时账号或上次登录的正式账号-Username:"+username);
						// shown, but kept out of the log
						((TextView) findViewById(R.id.show_tv)).append(",Password:"+password);
					}
				});
			}
		});
		
		Button lastloginbtn = (Button)findViewById(R.id.lastloginbtn);
		lastloginbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Index 0 holds the username and index 1 the password.
				String[] lastLogin = Ulogin.getLastLoginUsernameAndPassword();
				String username = lastLogin[0];
				String password = lastLogin[1];
				show("获取上次登录账号-Username:"+username);
				((TextView) findViewById(R.id.show_tv)).append(",Password:"+password);
			}
		});

		Button loginbtn1 = (Button) findViewById(R.id.loginbtn1);
		loginbtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulogin.login("demo_login", "YOUR_PASSWORD");
			}
		});
		Button loginbtn2 = (Button) findViewById(R.id.loginbtn2);
		loginbtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulogin.login("demo_login", "YOUR_OTHER_PASSWORD");
			}
		});
		Button bindselfinfo = (Button) findViewById(R.id.bindselfinfobtn);
		bindselfinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User tempuser = Ulogin.getCurrentLoginUser();
				// Returns early when nobody is logged in or the account is not temporary, so
				// bindUser below is only called with a temporary user.
				if (tempuser == null || !tempuser.isTempUser()) {
					show("未登录或当前账户不是临时账号");
					return;
				}
				Random random = new Random();
				// Each nextInt(99) yields 0 to 98 and the two are joined as text, e.g. 7 and 42
				// give "user742"; the same string is passed again as the fourth bindUser argument.
				String username = "user" + random.nextInt(99) + random.nextInt(99);
				String email = "" + username + "@gmail.com";
				L.d("" + email);
				Ulogin.bindUser(tempuser, username, email, username, new Ulogin.BindUserListener() {

					@Override
					public void onBindSuccess(User user) {
						show("用户成功绑定" + user.getUid()+" 新的用户名："+user.getUsername());
					}

					@Override
					public void onBindFailed(ErrorMsg error) {
						show("用户绑定失败" + error.getMessage() + error.getCode());
					}
				});
			}
		});
		// The status text is set last, after every button on the page is wired, and depends only
		// on Ulogin.isFirstIn.
		if (Ulogin.isFirstIn()) {
			show("用户第一次进入");
		}else{
			show("用户曾经登录过");
		}
	}

	/**
	 * Writes the message both to the log under TAG and to show_tv, replacing its previous text; it
	 * needs a layout that contains show_tv.
	 */
	private void show(String str) {
		TextView tv = (TextView) findViewById(R.id.show_tv);
		Log.i(TAG, str);
		tv.setText(str);
	}

	private void initPayUi() {
		// Same interim layout as the user flow; initPayPage replaces it when onInit reports
		// success.
		setContentView(R.layout.elex_pay_listview);
		initPay();
	}

	private void initPayPage() {
		setContentView(R.layout.hs__actionbar_compat);
		Button beginPayBtn = (Button) findViewById(R.id.button_beginPay);
		beginPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key "p4" here matches the key bound to "android.test.purchased" in onInit.
				Payelex.beginPay(MainActivity.this, 60, "60 Gold", "0.01", "USD", "p4", "");
			}
		});
	}

	private void initPay() {
		// Every callback below returns false; the trailing true is passed to Payelex.init as
		// given.
		Payelex.init(MainActivity.this, appid, uid, new CallbackGame() {

			@Override
			public boolean onSuccess(Order order) {
				L.d("get new buy:" + order.getTransId() + order.toJsonStr());
				return false;
			}

			@Override
			public boolean onPending(Order order) {
				return false;
			}

			@Override
			public boolean onInit(int resultCode, ErrorMsg error) {
				// Any code other than INIT_SUCCESS and INIT_FAILED falls through and only returns
				// false.
				if (resultCode == CallbackGame.INIT_SUCCESS) {
					// The pay page is built only after a successful init, so the beginPay button
					// does not exist until Payelex reports ready.
					initPayPage();
					L.d("init success");
					// Google Play is set up only when add returns true; its SKUs are bound
					// before its init call.
					if (Payelex.add(Payelex.SDK_GOOGLEPLAY)) {
						// Each bindSKU call maps a store SKU string to one of the local keys p4 to
						// p7.
						Payelex.googleplay.bindSKU("android.test.purchased", "p4");
						Payelex.googleplay.bindSKU("337testpay001", "p5");
						Payelex.googleplay.bindSKU("337testpay004", "p6");
						Payelex.googleplay.bindSKU("337testpay003", "p7");
						Payelex.googleplay.init(new GooglePlay.initGooglePlayListener() {

							@Override
							public void initSuccess() {
								L.d("google init success");
							}

							@Override
							public void initFailed(String msg) {
								L.e(msg);
							}
						});
					}
					// Unlike Google Play, TWM is initialised first and its single code is bound to
					// p5 afterwards.
					if (Payelex.add(Payelex.SDK_TWM)) {
						Payelex.twm.init(MainActivity.this);
						Payelex.twm.bind("TAI10201300101", "p5");
					}

				} else if (resultCode == CallbackGame.INIT_FAILED) {
					L.d("init failed");
					// error may be null on failure, so its message is logged only when present.
					if (error != null) {
						L.d("Failed!!!" + error.getMessage());
					}
				}
				return false;
			}

			@Override
			public boolean onFailed(Order order, ErrorMsg error) {
				if (error != null) {
					L.d("Failed!!!" + error.getMessage());
				}
				return false;
			}

			@Override
			public boolean onCancelled() {
				L.d("order cancel");
				return false;
			}

		}, true);
	}

	@Override
	protected void onDestroy() {
		// Payelex is disposed before the activity is torn down; SdkCore.onDestroy runs after super.
		Payelex.dispose();
		super.onDestroy();
		SdkCore.onDestroy(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// SdkCore is notified after the framework's own onStart, and likewise after onStop below.
		SdkCore.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkCore.onStop(this);
	}
}
