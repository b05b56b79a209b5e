/*
 * Demo screen for the login and payment flow. onCreate shows a two-button start page. The pay
 * button swaps in a list layout and starts PayCore initialization, and a successful init replaces
 * the screen with a single purchase button. A failed payment returns to the start page so the flow
 * can be retried. Lifecycle and back-key events are forwarded to SdkCore, and PayCore is disposed
 * when the activity is destroyed.
 */
package com.calrolin.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorvorix.rts.R;
import com.calrolin.android.model.Currency;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.User;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.L;

public class MainActivity extends Activity {
	private final static String TAG="DEMO337";

	@Override
	protected void onStart() {
		SdkCore.onStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		SdkCore.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SdkCore.onDestroy(this);
		PayCore.dispose();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// The SDK gets the back key first; the activity closes itself only when
		// SdkCore.onBackPressed returns false.
		if(!SdkCore.onBackPressed()){
			super.onBackPressed();
		}
		
	}

	// ----PayCore event
	private final static String appid="YOUR_APP_ID";
	private void initPay(){
		// The callback drives the screen changes, so initPayPage runs only after initialization
		// reports success.
		PayCore.init(this, appid, new PayCore.PayCallback() {
			
			@Override
			public void onCancel() {
				L.d("cancel order");
			}

			@Override
			public void onComplete(Order order) {
				L.d("finish:"+order.getTransid());
				show("onComplete order:"+order.getOrderid());
			}

			@Override
			public void onFailed(Msg msg) {
				show("onFailed : "+msg.getMsg());
				// Rebuilding the start page lets the user tap pay again, which calls PayCore.init
				// once more.
				initView();
			}	

			@Override
			public void onInitFinish(Msg msg) {
				show(msg.getMsg());
				// On failure only the toast appears, and the list layout set by initPayUi stays on
				// screen.
				if(msg.isSuccess()){
					initPayPage();
					// The uid, the check and the channel setting are applied only after a
					// successful init; showAllChannels sets showAll on the AppConfig returned by
					// getConfig.
					PayCore.setUid("sampleuser");
					PayCore.check(1000L);
					PayCore.getConfig().showAllChannels();
				}
			}
		});
	}
	
	private void initPayPage(){
		setContentView(R.layout.hs__actionbar_compat);
		// findViewById must run after setContentView, because the button only exists in the layout
		// just set.
		final Button payBtn=(Button)findViewById(R.id.paybtn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				PayCore.beginPay(MainActivity.this, 60, "60 Gold", "0.01", Currency.CNY,"p4" , "asdfasdf");
			}
		});
	}
	
	private void initPayUi(){
		setContentView(R.layout.elex_pay_listview);
		initPay();
	}
	private void show(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	private void initView() {
		setContentView(R.layout.elex_pay_listview_footer);
		
		Button paybtn = (Button) findViewById(R.id.paybtn_pay);
		paybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPayUi();
			}
		});
		
		Button logbtn = (Button) findViewById(R.id.paybtn_log);
		logbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCore.checkLogin(MainActivity.this, new UserCore.UserLoginCallback() {
                    @Override
                    public void onLoginSuccess(User user, boolean isNewUser) {
                        L.d("success"+user.getUid());
                        UserCore.showWelcome(MainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}



}
