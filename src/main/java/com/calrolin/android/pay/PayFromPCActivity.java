/*
 * Screen for paying from a computer. getPCchannel builds the list entry that PayCoreMobileActivity
 * appends when the config allows PC payment, with this class as the entry's destination activity.
 * onCreate inflates the layout, logs a view event and calls initView. initView shows the PayCenter
 * uid and a clickable pay address that redirects to the web with the app's package name as the
 * source and, when a user is logged in, that user's login key.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.android.model.Channels;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA;

public class PayFromPCActivity extends Activity {
	private static final String PC_LOGO = "http://payment.img.example/payment/pay/mobile/v2/pc2.png";
	/** PC支付地址 */
	private static final String PC_PAY_URL = "http://web.pay.example/pay/mobile_game";

	/**
	 * PC支付Channels
	 * 
	 * @return
	 */
	protected static Channels getPCchannel(Activity context) {
		// Title and text are looked up as string resources by name.
		Channels chan = new Channels(ClassUtil.getResourceString(context, "pay_from_pc_title"), PC_LOGO,
				ClassUtil.getResourceString(context, "pay_from_pc_text"), "", "");
		// No SDK stands behind this entry; the destination activity makes a tap open this screen
		// instead of starting a payment.
		chan.setDstActivity(PayFromPCActivity.class);
		return chan;
	}

	private void initView() {
		/* 设置用户ID */
		TextView idNotice = (TextView) findViewById(ClassUtil.getID(this, "mobilev2_337_pay_from_pc_id_notice"));
		if (idNotice != null) {
			// The pay_from_pc_id resource is used as a format string, with PayCenter's uid as its
			// only argument.
			idNotice.setText(String.format(getString(ClassUtil.getIDfromR(this, "string", "pay_from_pc_id")),
					PayCenter.getUid()));
		}

		TextView payUrlText = (TextView) findViewById(ClassUtil.getID(this, "mobilev2_337_paybypc"));
		payUrlText.setTextColor(Color.BLUE);
		payUrlText.setText(PC_PAY_URL);

		payUrlText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GA.pay_event("do_pay_pc");
				// For a host package com.game.demo this yields PC_PAY_URL followed by
				// "?source=com.game.demo".
				String url = PC_PAY_URL + "?source=" + getPackageName();
				/* 如果用户已经登录，带上用户的key */
				String loginKey = (UserCore.isLogin() ? UserCore.getLoginUser().getLoginkey() : null);
				/* 跳转到web页面 */
				Cutil.redirectTo337(PayFromPCActivity.this, url, loginKey);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 无标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 无状态栏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		LayoutInflater li = LayoutInflater.from(this);
		RelativeLayout mainView = (RelativeLayout) li.inflate(ClassUtil.getLayout(this, "mobilev2_337_act_payfrompc"),
				null);
		setContentView(mainView);
		GA.pay_event("view_pay_pc");
		initView();
	}
}
