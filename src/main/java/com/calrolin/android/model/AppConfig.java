/*
 * Fetches per-app payment settings from a remote endpoint and turns them into flags that callers
 * query: hidden channel names, caching, Google Play availability, showing all channels, PC payment
 * and package display. getConfig runs asynchronously and delivers its result only through the
 * listener. setContext must be called first for the carrier code to be sent. That context is
 * static state shared by every caller.
 */
package com.calrolin.android.model;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.L;
import com.calrolin.android.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

	/**
	 * Receives null on a network failure or malformed JSON, and a config otherwise.
	 */
	public static interface configListener {
		public void onFinish(AppConfig config);
	}

	// Attributes
	private List<String> hiddenChannels = null;
	private boolean cacheData = false;
	private boolean openGooglePlay = true;
	private boolean showAll = false;
	private boolean pcpay = false;
	private boolean show = false;
	private static Context context = null;

	private static final String CONFIG_URL = "https://v3.pay.paysdk.example/api/index/act/mobile_get_config";

	// Constructor
	private AppConfig() {
		super();
		hiddenChannels = new ArrayList<String>();
	}

	public static void getConfig(String appKey, final configListener listener) {
		L.i("Init Config");
		AsyncHttpClient client = new AsyncHttpClient();
		Params params = new Params();
		params.addParameter("appkey", appKey);
		// Without a context, or when NetUtil returns null, the request carries only the app key.
		if (context != null && NetUtil.getMCCMNC(context) != null) {
			params.addParameter("imsi", NetUtil.getMCCMNC(context));
		}
		client.get(CONFIG_URL, params.getAsyncRarams(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				listener.onFinish(null);
			}

			@Override
			public void onSuccess(String content) {
				JSONObject json;
				AppConfig config = null;
				try {
					json = new JSONObject(content);
					config = new AppConfig();
					// A reply whose status is not "ok" still yields a non-null config with default
					// values, unlike a JSON error, which yields null.
					if (json.has("status") && json.getString("status").equalsIgnoreCase("ok")) {
						JSONObject valObj = json.getJSONObject("val");
						if (valObj.has("hidden")) {
							// For example,
							// {"status":"OK","val":{"hidden":["a","b"],"googleplay":"OFF"}} gives
							// hidden channels a and b and Google Play closed, and leaves the rest
							// at their defaults.
							JSONArray array = valObj.getJSONArray("hidden");
							config.hiddenChannels.clear();
							for (int i = 0; i < array.length(); i++) {
								L.v("Channel " + array.getString(i) + " has bean hidden.");
								config.hiddenChannels.add(array.getString(i));
							}
						}
						// Each flag switches only on its exact keyword, compared without case; any
						// other value leaves the default.
						if (valObj.has("cache") && valObj.getString("cache").equalsIgnoreCase("open")) {
							L.i("Cache is been opened");
							config.cacheData = true;
						}
						if (valObj.has("googleplay") && valObj.getString("googleplay").equalsIgnoreCase("off")) {
							L.i("Google Play is bean closed");
							config.openGooglePlay = false;
						}
						if (valObj.has("channels") && valObj.getString("channels").equalsIgnoreCase("all")) {
							L.i("show All Channels");
							config.showAll = true;
						}
						if (valObj.has("pcpay") && valObj.getString("pcpay").equalsIgnoreCase("on")) {
							L.i("PC Can Pay");
							config.pcpay = true;
						}

						if (valObj.has("show") && valObj.getString("show").equalsIgnoreCase("on")) {
							L.i("Show Packages");
							config.show = true;
						}
					}
				} catch (JSONException e) {
					// A missing "val" object or a "hidden" value that is not an array also ends up
					// here, so the listener gets null.
					e.printStackTrace();
					config = null;
				}
				L.v("Init Config Finish:" + (!Cutil.checkNull(config)));
				listener.onFinish(config);
			}
		});
	}

	public boolean cache() {
		return this.cacheData;
	}

	public boolean canPayByPC() {
		return this.pcpay;
	}

	public static AppConfig getDefault() {
		return new AppConfig();
	}

	public boolean isChannelHidden(String channel) {
		if (hiddenChannels != null) {
			return hiddenChannels.contains(channel);
		}
		return false;
	}

	public boolean isGooglePlayOpen() {
		return openGooglePlay;
	}

	public boolean isShowAll() {
		return this.showAll;
	}

	public boolean isShowPackages() {
		return this.show;
	}

	public void setHiddenChannel(String channel) {
		this.hiddenChannels.add(channel);
	}

	public static void setContext(Context cxt) {
		AppConfig.context = cxt;
	}

	/**
	 * Changes only this instance; a later getConfig returns a new object holding the server's
	 * value.
	 */
	public void showAllChannels() {
		this.showAll = true;
	}

}
