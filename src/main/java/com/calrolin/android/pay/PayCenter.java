/*
 * Holds the static state of the payment module and runs its start-up as a chain of asynchronous
 * steps. init stores the key and callback and calls initNext, which starts the first unfinished
 * step: config, channel list (from a timed SharedPreferences cache or the network), package and
 * in-app item lists when config asks, then sub-SDK setup. Each step calls initNext again when
 * done, and a failure message ends the chain through the callback. Afterwards order starts the
 * payment activity, getPayHtml builds an auto-posting form page, and check polls the server for
 * orders.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.MsgCenter;
import com.calrolin.android.model.AppConfig;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.sub.AbstractSubSDK;
import com.calrolin.android.pay.sub.GooglePlay;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.GA;
import com.calrolin.android.utils.HtmlMaker;
import com.calrolin.android.utils.JSmake;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCenter {

	private static final String PAYPACK = "com.calrolin.android.pay";
	/**
	 * Step flags read by initNext; each is set only on its step's success path and cleared
	 * together by resetInit.
	 */
	private static boolean initstep_config = false;
	private static boolean initstep_channel = false;
	private static boolean initstep_packages = false;
	private static boolean initstep_sdk = false;
	private static String CONFIRM_ORDER = "https://pay.vendor.example/api/index/act/mobile_confirm_order";
	private static String CHECK_URL_BASE = "https://pay.vendor.example/api/index/act/mobile_check_order";
	private static String CHANGE_CURRENCY = "https://pay.vendor.example/api/index/act/mobile_change_currency";
	private static String PAYURL = "https://pay.vendor.example/payment/mobiledo";
	private static String SHOWAPI = "http://pay.vendor.example/api/index/act/mobile_items_show";
	/**
	 * Channels parsed from the latest accepted channel-list response, cleared and refilled on each
	 * one.
	 */
	private static ArrayList<Channels> channels = new ArrayList<Channels>();
	private static Map<Integer, Channels> showChannels = new HashMap<Integer, Channels>();
	/**
	 * Sub-SDKs keyed by tag, filled through putSubSdk; order copies the order's fields into every
	 * entry.
	 */
	private static Map<String, AbstractSubSDK> subsdks = new HashMap<String, AbstractSubSDK>();
	private static Map<String, Packages> packages = new HashMap<String, Packages>();
	/**
	 * In-app items per store, filled from the "iaps" object of the package response and bound to
	 * the SDKs by initSdk.
	 */
	private static List<Iaps> twmiaps = new ArrayList<Iaps>();
	private static List<Iaps> googleiaps = new ArrayList<Iaps>();
	private static String appkey = null;
	private static String uid = null;
	private static String roleid = null;
	private static AppConfig config = null;
	private static PayCore.PayCallback paycallback = null;
	/**
	 * True while a start-up chain runs, so init calls made meanwhile are ignored; it returns to
	 * false when the chain ends by success or failure.
	 */
	private static boolean initBegin = false;
	/**
	 * SharedPreferences keys for the cached channel JSON and its expiry time in epoch
	 * milliseconds.
	 */
	private static String CHANNEL_INFOS = "channelinfos";
	private static String CHANNEL_INFOS_TIME = "channelinfostime";
	private static final String CHANNEL_LIST_URL = "http://pay.vendor.example/api/index/act/mobile_list_channels_api_v2";
	private static AsyncHttpClient client = new AsyncHttpClient();

	protected static void init(String key, PayCore.PayCallback cb) {
		if (!initBegin) {
			appkey = key;
			paycallback = cb;
			// Clearing every flag makes a repeated init refetch config, channels and packages and
			// repeat SDK setup.
			resetInit();
			// The success message only lets initNext start the first step.
			initNext(MsgCenter.createSuccessMsg());
		}
	}

	private static void resetInit() {
		initBegin = true;
		initstep_config = false;
		initstep_channel = false;
		initstep_packages = false;
		initstep_sdk = false;
	}

	private static void initChannels() {
		L.i("Init Channel");
		String cacheInfo = getcacheChannelInfo();
		// A non-empty cached response is parsed directly and no request is sent.
		if(!Cutil.checkNull(cacheInfo))
		{
			initChannels(cacheInfo);
			return;
		}
		client.get(CHANNEL_LIST_URL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				initNext(MsgCenter.createNetErrorMsg());
			}

			@Override
			public void onSuccess(String content) {
				initChannels(content);
				// Only a response that set the channel flag is cached, so a non-ok status or
				// malformed JSON is never stored.
				if (initstep_channel) {
					cacheChannelInfo(content);
				}
			}

		});

	}
	
	private static void initChannels(String json)
	{
		try {
			JSONObject jo = new JSONObject(json);
			// Only a status of "ok" in any letter case is accepted; another status reports a JSON
			// error, and malformed JSON reports a network error, both ending the chain.
			if (jo.has("status") && jo.getString("status").equalsIgnoreCase("ok")) {
				JSONObject channelsjo = jo
						.getJSONObject("val");
				Iterator channelskeys = channelsjo.keys();
				// Cleared only after the status check passes, so a rejected response keeps the
				// previous list; entries that Channels.getByJson returns as null are skipped.
				channels.clear();
				while (channelskeys.hasNext()) {
					String channel_tag = (String) channelskeys.next();
					Channels c = Channels.getByJson(channelsjo
							.getJSONObject(channel_tag));
					if (c != null) {
						channels.add(c);
					}
				}
				initstep_channel = true;
				initNext(MsgCenter.createSuccessMsg());
			} else {
				initNext(MsgCenter.createJsonErrorMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			initNext(MsgCenter.createNetErrorMsg());
		}
	}
	
	private static String getcacheChannelInfo()
	{
		String cache = null;
		// The config step always finishes before this step, so the config's cache switch decides
		// whether the cache is read.
		if(config != null && config.cache()  )
		{
			long now = System.currentTimeMillis();
			long cache_end = SharedPreferenceUtil.getLongParam(PAYPACK, PayCore.getContext(), CHANNEL_INFOS_TIME, 0);
			// A stored value of 0 means no expiry was saved, and the cached string is still read.
			// Example: saved at time T, expiry is T + 21,600,000 ms; a read at T + 7 hours is past
			// it and returns null, forcing a network fetch.
			if(cache_end != 0 && now > cache_end)
			{
				L.i("Cache is expired");
			}else
			{
				L.i("Get Channel from cache");
				cache = SharedPreferenceUtil.getStringParam(PAYPACK, PayCore.getContext(), CHANNEL_INFOS);
			}
		}else
		{
			L.i("Cache is close");
		}
		return cache;
	}
	//设置cache时间为6小时
	private static void cacheChannelInfo(String json)
	{
		if(config != null && config.cache() )
		{
			SharedPreferenceUtil.saveStringParam(PAYPACK, PayCore.getContext(), CHANNEL_INFOS, json);
			SharedPreferenceUtil.saveLongParam(PAYPACK, PayCore.getContext(), CHANNEL_INFOS_TIME, System.currentTimeMillis() + 6 * 60 * 60 * 1000);
		}
	}

	private static void initConfig() {
		AppConfig.setContext(PayCore.getContext());
		AppConfig.getConfig(appkey, new AppConfig.configListener() {

			@Override
			public void onFinish(AppConfig c) {
				// A config rejected by Cutil.checkNull ends the chain with code 104.
				if (Cutil.checkNull(c)) {
					initNext(new Msg(104, "Init Failed"));
				} else {
					PayCenter.config = c;
					PayCenter.initstep_config = true;
					initNext(MsgCenter.createSuccessMsg());
				}
			}
		});
	}

	/**
	 * Each call starts at most one step, whose completion calls back here, so steps run strictly
	 * in order. Example: when config.isShowPackages() is false, the step after channels is
	 * initSdk.
	 */
	private static void initNext(Msg msg) {
		if (!msg.isSuccess()) {
			// Clearing initBegin lets init run again; resetInit then restarts every step.
			initBegin = false;
			paycallback.onInitFinish(msg);
			return;
		}
		if (!initstep_config) {
			initConfig();
		} else if (!initstep_channel) {
			initChannels();
		} else if (config != null && config.isShowPackages()
				&& !initstep_packages) {
			initPackages();
		} else if (config != null && !initstep_sdk) {
			initSdk();
		} else {
			paycallback.onInitFinish(MsgCenter.createSuccessMsg());
			initBegin = false;
		}
	}

	protected static void initPackages() {
		// The app key is appended to the query string without encoding.
		client.get(SHOWAPI + "?appkey=" + appkey, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				initNext(MsgCenter.createNetErrorMsg());
			}

			@Override
			public void onSuccess(String content) {
				initPackages(content);
			}

		});
	}
	
	private static void initPackages(String json)
	{
		try {
			JSONObject jo = new JSONObject(json);
			if (jo.has("status") && jo.getString("status").equalsIgnoreCase("ok")) {
				JSONObject valjo = jo
						.getJSONObject("val");
				JSONObject mapjo = valjo.getJSONObject("map");
				// Packages are keyed by their map key; entries that Packages.getByJson returns as
				// null are skipped.
				packages.clear();
				{
					Iterator packagesKeys = mapjo.keys();
					while (packagesKeys.hasNext()) {
						String key = (String) packagesKeys.next();
						Packages p = Packages.getByJson(key,
								mapjo.getJSONObject(key));
						if (p != null) {
							packages.put(key, p);
						}
					}
				}
				// "iaps" is optional; without it both item lists keep their previous contents, and
				// with it both are cleared even if only one store key is present.
				if (valjo.has("iaps")) {
					JSONObject iapsjo = valjo.getJSONObject("iaps");
					{
						twmiaps.clear();
						googleiaps.clear();
						if (iapsjo.has("twm")) {
							JSONArray twmjoarry = iapsjo.getJSONArray("twm");
							for (int i = 0; i < twmjoarry.length(); i++) {
								Iaps t = Iaps.getByJson("twm",
										twmjoarry.getJSONObject(i));
								if (t != null) {
									twmiaps.add(t);
								}
							}
						}
						if (iapsjo.has("googleplay")) {
							JSONArray googlejoarry = iapsjo
									.getJSONArray("googleplay");
							for (int i = 0; i < googlejoarry.length(); i++) {
								Iaps t = Iaps.getByJson("googleplay",
										googlejoarry.getJSONObject(i));
								if (t != null) {
									googleiaps.add(t);
								}
							}
						}

					}
				}
				initstep_packages = true;
				initNext(MsgCenter.createSuccessMsg());
			} else {
				initNext(MsgCenter.createJsonErrorMsg());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			initNext(MsgCenter.createNetErrorMsg());
		}
	}

	private static void initSdk() {
		{ //初始化TWM SDK
			// TWM is set up only when its channel is not hidden and at least one item exists; each
			// item binds its iap code to its product id.
			if (config != null && !config.isChannelHidden("twm") && twmiaps.size() > 0) {
				L.i("Add TWM SDK");
				// TWM channel
				PayCore.add(PayCore.SDK_TWM);
				PayCore.twm.init(PayCore.getContext());
				Iterator<Iaps> i = twmiaps.iterator();
				while (i.hasNext()) {
					Iaps ia = i.next();
					L.v("BIND TWM CODE:" + ia.getProductid());
					PayCore.twm.bind(ia.getIapcode(), ia.getProductid());
				}
			}
		}
		{
			// Google Play also requires PayCore.add to return true, and its SKUs are bound before
			// init starts.
			if (config != null && !config.isChannelHidden("googleplay")
					&& googleiaps.size() > 0 && PayCore.add(PayCore.SDK_GOOGLEPLAY)) {
				// Google Play channel
				Iterator<Iaps> i = googleiaps.iterator();
				while (i.hasNext()) {
					Iaps ia = i.next();
					PayCore.googleplay.bindSKU(ia.getIapcode(),
							ia.getProductid());
					L.v("Bind SKU:" + ia.getIapcode() + " on "
							+ ia.getProductid());
				}
				PayCore.googleplay.init(new GooglePlay.initGooglePlayListener() {

					@Override
					public void initSuccess() {
						L.i("Google Play Init Success");
					}

					@Override
					public void initFailed(String info) {
						L.e("Google Play Init Failed:" + info);
						// On a failed Google Play init the config is switched to show every
						// channel.
						config.showAllChannels();
					}

				});
			}
		}
		// Marked done right after Google Play init is started, without waiting for its callback,
		// so start-up can report success before that init finishes.
		initstep_sdk = true;
		initNext(MsgCenter.createSuccessMsg());
	}

	protected static List<Iaps> getIaps(String tag) {
		// Tags other than "twm" and "googleplay" give null; a null tag throws NullPointerException
		// at equals.
		if (tag.equals("twm")) {
			return twmiaps;
		} else if (tag.equals("googleplay")) {
			return googleiaps;
		}
		return null;
	}

	protected static Packages getPackage(String key) {
		if (packages.containsKey(key)) {
			return packages.get(key);
		}
		return null;
	}

	public static AppConfig getPayConfig() {
		if (config != null) {
			return config;
		} else {
			// Before config is loaded, callers get AppConfig.getDefault().
			return AppConfig.getDefault();
		}
	}

	public static ArrayList<Channels> getChannels() {
		return channels;
	}

	public static String getUid() {
		return uid;
	}

	public static String getRoleId() {
		return roleid;
	}

	protected static boolean isInitFinish() {
		// Needs only the config and channel steps; packages and SDK setup may still be pending.
		return !Cutil.checkNull(config, appkey, paycallback)
				&& initstep_config && initstep_channel;
	}

	protected static void setUid(String u) {
		uid = u;
	}

	protected static void setRoleId(String r) {
		roleid = r;
	}
	
	public static String getAppKey()
	{
		return appkey;
	}

	protected static void show() {
	}

	protected static void showPackages(Context context) {
		context.startActivity(new Intent(context,
				PayShowPackagesActivity.class));
	}

	protected static void order(Context context, Order order) {
		showChannels.clear();
		if (!Cutil.checkNull(config)) {
			// An order runs only with a loaded config, a set uid and forbidPay() false; otherwise
			// the callback gets a parameter error, or code 105 when config is missing.
			if(!order.forbidPay() && !Cutil.checkNull(uid))
			{
				Iterator<String> keys = subsdks.keySet().iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					// The fields go into every registered sub-SDK before the activity opens, so
					// whichever channel is picked already holds amount, currency and product.
					subsdks.get(key).setVamount(order.getAmount());
					subsdks.get(key).setDescription(order.getDescription());
					subsdks.get(key).setGross(order.getGross());
					subsdks.get(key).setCurrency(order.getCurrency());
					subsdks.get(key).setProductId(order.getProductId());
					subsdks.get(key).setCustomData(order.getCustomData());
				}
				Intent intent = new Intent(context, PayCoreMobileActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("order", order);
				intent.putExtras(b);
				// NEW_TASK lets a context that is not an Activity start the payment screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else
			{
				orderFailed(MsgCenter.createParamErrorMsg());
			}
		} else {
			orderFailed(new Msg(105, "Not init"));
		}
	}

	protected static void changeCurrency(String gross, String currency,
			AsyncHttpResponseHandler handler) {
		Params param = new Params();
		param.addParameter("gross", gross);
		param.addParameter("currency", currency);
		client.get(CHANGE_CURRENCY, param.getAsyncRarams(), handler);
	}

	protected static void getComversionMap(String gross) {

	}

	protected static String getPayHtml(Order order) {
		return getPayHtml(order, null);
	}

	protected static String getPayHtml(Order order, Params params) {
		if (params == null) {
			params = new Params();
		}
		// The given Params object is filled in place, so a caller's own parameters are sent along
		// with these.
		params.addParameter("app_key", appkey);
		params.addParameter("uid", uid);
		params.addParameter("channel", order.getChannel());
		params.addParameter("payment_method", order.getPaymentMethod());
		params.addParameter("elex_mobile", "true");
		params.addParameter("vamount", order.getAmount());
		params.addParameter("description", order.getDescription());
		params.addParameter("amount", order.getGross());
		params.addParameter("currency", order.getCurrency());
		params.addParameter("product_id", order.getProductId());
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());		
		params.addParameter("custom_data", order.getCustomData());
		// The role falls back to the uid when no role id is set.
		params.addParameter("role", Cutil.checkNull(roleid) ? uid : roleid);
		GA.pay_event("do_pay_order", "web");
		return getHtmlPost(PAYURL, params);
	}
	
	protected static void check() {
		Params params = new Params();
		params.addParameter("appkey", appkey);
		params.addParameter("uid", uid);
		client.get(CHECK_URL_BASE, params.getAsyncRarams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// Request failures get no handling here; only a parsed order is confirmed
						// and passed on.
						Order order = Order.getByJsonStr(content);
						if (!Cutil.checkNull(order)) {
							// confirmOrder calls check again after its post succeeds, so check and
							// confirm repeat while the server keeps returning an order.
							confirmOrder(order);
							Message msg = new Message();
							msg.obj = order;
							orderhand.sendMessage(msg);
						} else {
							L.e("Error Check Order");
						}
					}
				});
	}

	protected static void putSubSdk(String tag, AbstractSubSDK sdk) {
		subsdks.put(tag, sdk);
	}

	public static void orderCancel() {
		GA.pay_event("do_pay_cancel");
		paycallback.onCancel();
	}

	public static void orderSuccess(Order order) {
		paycallback.onComplete(order);
	}

	public static void orderFailed(Msg msg) {
		paycallback.onFailed(msg);
	}

	private static void confirmOrder(final Order order) {
		Params params = new Params();
		params.addParameter("appkey", appkey);
		params.addParameter("order_id", order.getOrderid());
		client.post(CONFIRM_ORDER, params.getAsyncRarams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						L.v("Confirm Order Finish:" + order.getOrderid());
						check();
					}
				});
	}

	/**
	 * Built without a Looper argument, so messages are handled on the looper of the thread that
	 * loaded this class; only orders with a non-empty transid reach orderSuccess, others are
	 * dropped.
	 */
	private static Handler orderhand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Order order = (Order) msg.obj;
			if (!Cutil.checkNull(order.getTransid())) {
				orderSuccess(order);
			}
		}

	};

	protected static Map<String, AbstractSubSDK> getSubSdks() {
		return subsdks;
	}

	protected static String getHtmlPost(String url, Params params) {
		HtmlMaker html = new HtmlMaker("html");
		HtmlMaker head = new HtmlMaker("head");
		JSmake js = new JSmake();
		// The page script builds a hidden form with one textarea per parameter and submits it as a
		// POST to the given URL.
		js.addJS("function post(URL, PARAMS) {")
				.addJS("var temp = document.createElement(\"form\");")
				.addJS("temp.action = URL;").addJS("temp.method = \"post\";")
				.addJS("temp.style.display = \"none\";")
				.addJS("for (var x in PARAMS) {")
				.addJS("var opt = document.createElement(\"textarea\");")
				.addJS("opt.name = x;").addJS("opt.value = PARAMS[x];")
				.addJS("temp.appendChild(opt);").addJS("}")
				.addJS("document.body.appendChild(temp);").addJS("temp.submit();")
				.addJS("return temp;").addJS("}");
		head.addContent(js.toString());
		html.addHtml(head);
		JSONObject json = new JSONObject();
		try {
			Iterator<String> keys = params.getMap().keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = params.getMap().get(key);
				// Empty values are left out of the posted fields. Example: uid "7" and phone ""
				// give post(url, {"uid":"7"}).
				if (!Cutil.checkNull(value)) {
					json.put(key, value);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HtmlMaker body = new HtmlMaker("body");
		JSmake bodyScript = new JSmake();
		// The URL goes into a single-quoted script literal as is.
		bodyScript.addJS("post('" + url + "', " + json.toString() + ");");
		body.addContent(bodyScript.toString());
		html.addHtml(body);
		return html.toString();
	}
	
}
