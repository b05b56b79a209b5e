package com.calrolin.payment.v3.android.xa;

import com.calrolin.payment.v3.model.UserEvent;
import com.calrolin.payment.v3.model.UserProperty;
import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.L;
import com.calrolin.payment.v3.utils.Params;

/**
 * XA Object: user properties and events, posted to the same endpoint as Autoxa.
 */
public class XA {
	private static final String LOG_URL = "http://stats.example/mobile/log";

	/**
	 * 更新用户属性
	 */
	public static void update(String appId, String uid, String name, String val) {
		send(appId, uid, "update", new UserProperty(name, val).toUpdate());
	}

	/**
	 * 记录用户事件
	 */
	public static void action(String appId, String uid, String event, String val) {
		send(appId, uid, "action", new UserEvent(event, val).toLog());
	}

	/**
	 * Posts on the caller's thread, so callers run it off the UI thread.
	 */
	private static void send(String appId, String uid, String type, String data) {
		Params p = new Params();
		p.addParameter("appid", appId);
		p.addParameter("uid", uid);
		p.addParameter(type, data);
		L.d("XA:" + p.toUrl());
		L.d("Result:" + HttpUtils.postRequest(LOG_URL, p.getMap(), 10));
	}
}
