/*
 * Static entry point for the payment flow. init stores the context, callback, app key and current
 * uid in static fields, passes the uid and key to PayCenter, and asks PayCenter to check pending
 * orders when a uid is known. add registers the Google Play or TWM handler with PayCenter under
 * its channel name. beginPay and show forward an order or the package list to PayCenter once
 * canPay passes. check and dispose reach both PayCenter and the registered Google Play handler.
 * init must run before add, beginPay and show, because they read the stored context, callback and
 * uid.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.calrolin.android.MsgCenter;
import com.calrolin.android.Settings;
import com.calrolin.android.model.AppConfig;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.pay.sub.GooglePlay;
import com.calrolin.android.pay.sub.TWM;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA;
import com.calrolin.android.utils.L;

import java.util.ArrayList;
import java.util.List;

public class PayCore {
	/*** 支付信息：和支付时对应 */
	public static final int SDK_GOOGLEPLAY = 21;
	public static final int SDK_TWM = 31;

	/** 所有SDK Channels信息 */
	private static ArrayList<Channels> channels = new ArrayList<Channels>();
	/** 隐藏的支付渠道 */
	protected static List<String> hiddenChannels = new ArrayList<String>();
	/**
	 * Set only by add and read by check, dispose and the payment activity's result handling; null
	 * until the matching SDK code has been added.
	 */
	public static GooglePlay googleplay = null;
	public static TWM twm = null;

	/*** SDK CODE对应的渠道名称 */
	public static String GOOGLE_PLAY = "googleplay";
	public static String T_W_M = "twm";
	/** 用户手机号 */
	public static String phone = "";

	/**
	 * Filled by init; canPay refuses payment while Cutil.checkNull flags any of context, callback,
	 * app key or uid.
	 */
	private static Context fcontext = null;
	private static PayCallback fcallback = null;
	private static String appkey = null;
	private static String uid = null;
	private static String country = null;

	/**
	 * Returns false only for Google Play when the pay config is missing or reports it closed. TWM
	 * and unknown codes return true, though an unknown code registers nothing. The Google Play
	 * handler receives fcontext, so call this after init.
	 */
	public static boolean add(int sdk) {
		switch (sdk) {
		case SDK_GOOGLEPLAY:
			if (PayCenter.getPayConfig() == null || !PayCenter.getPayConfig().isGooglePlayOpen()) {
				L.i("GooglePlay has bean closed");
				return false;
			} else {
				googleplay = GooglePlay.getInstance();
				googleplay.setContext(fcontext);
				PayCenter.putSubSdk(GOOGLE_PLAY, googleplay);
			}
			break;
		case SDK_TWM: {
			twm = TWM.getInstance();
			PayCenter.putSubSdk(T_W_M, twm);
			break;
		}
		}
		return true;
	}

	public static void beginPay(Activity context, int amount, String description, String gross, String currency,
			String productId, String customData) {
		// The int amount becomes its string form, so 500 is sent as "500", and the Order path does
		// the rest.
		Order order = new Order(amount + "", gross, currency, productId, description, customData);
		beginPay(context, order);
	}

	/**
	 * 进入支付界面
	 * 
	 * @param context
	 */
	public static void beginPay(Context context, Order order) {
		// A refusal reaches the callback as a parameter error instead of throwing; if the callback
		// itself is missing, nothing is reported.
		if (canPay()) {
			// The uid is sent again on every call, since setUid may have changed it after init.
			PayCenter.setUid(uid);
			PayCenter.order(context, order);
		} else {
			if (fcallback != null) {
				fcallback.onFailed(MsgCenter.createParamErrorMsg());
			}
		}
	}

	private static boolean canPay() {
		if (Cutil.checkNull(fcontext, fcallback, appkey, uid)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs on a new thread, which sleeps for time milliseconds and then checks PayCenter and, if
	 * registered, Google Play for unfinished orders. An interrupt only cuts the wait short; the
	 * checks still run.
	 */
	public static void check(final long time) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PayCenter.check();

				if (!Cutil.checkNull(googleplay)) {
					googleplay.check();
				}
			}
		}.start();
	}

	public static void dispose() {
		if (googleplay != null) {
			googleplay.dispose();
		}
	}

	public static String getAppId() {
		return appkey;
	}

	protected static ArrayList<Channels> getChannels() {
		return channels;
	}

	public static AppConfig getConfig() {
		return PayCenter.getPayConfig();
	}

	protected static Context getContext() {
		return fcontext;
	}

	public static String getCountry() {
		// Falls back to "CN" while country is null.
		return country == null ? "CN" : country;
	}

	public static String getUid() {
		return uid;
	}

	/**
	 * API初始化
	 * 
	 * @param context
	 * @param callback
	 */
	public static void init(Context context, String appkey, PayCallback callback) {
		PayCore.fcontext = context;
		PayCore.fcallback = callback;
		PayCore.appkey = appkey;
		/* 用户是否已经登录 */
		if (Settings.getCommonUid() != null) {
			uid = Settings.getCommonUid();
			PayCenter.setUid(uid);
		} else if (UserCore.isLogin()) {
			uid = UserCore.getLoginUser().getUid();
			PayCenter.setUid(uid);
		} else {
			uid = null;
		}
		setPhone(context);
		// The uid is already set on PayCenter here, so the pending-order check below runs for the
		// current user.
		PayCenter.init(PayCore.appkey, PayCore.fcallback);
		/* 检查掉单情况 */

		if (!Cutil.checkNull(uid)) {
			PayCenter.check();
		}

		GA.init(context);
	}

	/** 判断初始化是否成功 */
	public static boolean isInitFinish() {
		return PayCenter.isInitFinish();
	}

	/**
	 * 获取手机号信息
	 * 
	 * @param context
	 */
	private static void setPhone(Context context) {
		// An absent line number is stored as an empty string, so phone is not null after this
		// runs.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phone = (tm.getLine1Number() == null ? "" : tm.getLine1Number());
	}

	/**
	 * 设置角色id
	 * 
	 * @param rid
	 */
	public static void setRoleId(String rid) {
		PayCenter.setRoleId(rid);
	}

	/**
	 * 设置uid
	 * 
	 * @param uid
	 */
	public static void setUid(String uid) {
		PayCore.uid = uid;
		PayCenter.setUid(PayCore.uid);
	}

	/**
	 * 显示支付包列表
	 */
	public static void show() {
		// Without a pay config, or when the config disables packages, failure goes through
		// PayCenter with code 105 rather than through the callback.
		if (PayCenter.getPayConfig() == null || !PayCenter.getPayConfig().isShowPackages()) {
			PayCenter.orderFailed(new Msg(105, "Not Init"));
			return;
		}
		if (canPay()) {
			PayCenter.setUid(uid);
			PayCenter.showPackages(fcontext);
		} else {
			if (fcallback != null) {
				fcallback.onFailed(MsgCenter.createParamErrorMsg());
			}
		}
	}

	/**
	 * 设置uid后显示支付包列表
	 */
	public static void show(String uid) {
		// setUid runs first so that canPay inside show sees the new uid.
		setUid(uid);
		show();
	}

	public interface PayCallback {
		/** 取消回调 */
		public void onCancel();

		/** 完成（支付成功回调） */
		public void onComplete(Order order);

		/** 失败回调 */
		public void onFailed(Msg msg);

		/** 初始化结果回调 */
		public void onInitFinish(Msg msg);
	}
}
