/*
 * Static entry point of the payment library, with all shared state kept in static fields. init
 * stores the app key, user and callback, then setConfig fetches server settings on a background
 * thread. Unless Google Play is on, it also loads the channel list from a six-hour
 * SharedPreferences cache or the network, then posts to handler, which reports onInit. After that,
 * add registers sub-SDKs, and beginPay either opens the Google Play activity or hands order
 * details to each registered sub-SDK and opens PayelexMobileMall. check polls for unconfirmed
 * orders, reports each through onSuccess and confirms it with finishOrder.
 */
package com.calrolin.payment.v3.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.calrolin.payment.v3.android.sub.AbstractSubSDK;
import com.calrolin.payment.v3.android.sub.GooglePlay;
import com.calrolin.payment.v3.android.sub.MM;
import com.calrolin.payment.v3.android.sub.TWM;
import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.model.ChannelInput;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.Order;
import com.calrolin.payment.v3.utils.HttpUtils;
import com.calrolin.payment.v3.utils.L;
import com.calrolin.payment.v3.utils.NetUtil;
import com.calrolin.payment.v3.utils.Params;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付入口类: 初始化、添加子支付方式、发起支付及订单查询.<br>
 */
public class Payelex {

	/**
	 * "com.elextech.payment"
	 */
	private static final String SHAREPACK = "com.elextech.payment";
	/**v3 - 确认订单*/
	private static String CONFIRM_ORDER = "https://v3.pay.example/api/index/act/mobile_confirm_order"; 
	/**v3 - 订单查询*/
	private static String CHECK_URL_BASE = "https://v3.pay.example/api/index/act/mobile_check_order"; 
	/**v3 - 取渠道数据*/
	private static String GET_CHANNEL_DATA = "https://v3.pay.example/api/index/act/mobile_list_channels_api";
	/**v3 -取设定的接口*/
	private static String GET_CONFIG_DATA = "https://v3.pay.example/api/index/act/mobile_get_config";
	
	private static Context context = null;
	private static String appKey = null;
	private static String uid = null;
	protected static String phone = null;
	private static CallbackGame callbackGame = null;
	private static String country = null;
	
	/**
	 * Starts true and is overwritten by every init call.
	 */
	protected static boolean isTest = true;
	/**
	 * Channels keyed by the server's "sequence" value; a duplicate sequence replaces the earlier
	 * channel.
	 */
	private static Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static String CHANNEL_INFOS = "channelinfos";
	private static String CHANNEL_INFOS_TIME = "channelinfostime";
	
	private static String MSG_CONNECT_ERROR = "Connect Failed";

	private static final int NONE = 0;
	private static final int RUNPAY = 1;
	private static final int FINISHINITANDCHECK = 2;
	private static final int ONLYCHECK = 3;
	private static final int ERROR = 9;
	
	private static ProgressDialog progress = null;
	/**
	 * Only MM and TWM are put here; Google Play is reached through the googleplay field instead.
	 */
	private static Map<String,AbstractSubSDK> subsdks = new HashMap<String,AbstractSubSDK>();
	public static MM mm = null;
	public static GooglePlay googleplay = null;
	public static TWM twm = null;
	protected static List<String> hiddenChannels = new ArrayList<String>();
	private static boolean cache = true;
	/**
	 * Defaults to true and stays true when the config request fails, so init then reports success
	 * without loading any channels.
	 */
	private static boolean googleplay_on = true;
	/**
	 * Set by setConfig's thread once the config request has ended, whether or not it succeeded;
	 * both add methods refuse to work until then.
	 */
	private static boolean setFinish = false;
	protected static int screenSetting = 0;
	
	public static final int NOSETTING = 0;
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT = 2;
	
	public static final int SDK_MM = 11;
	public static final int SDK_GOOGLEPLAY = 21;
	public static final int SDK_TWM = 31;
	
	private Payelex() {
	}
	
	/**
	 * 初始化函数；此函数将会异步访问网络获取配置数据.<br>
	 * 
	 * @param context 调用的活动的上下文
	 * @param appKey appkey
	 * @param uid 用户id
	 * @param callbackGame 回调函数
	 * @param isTest 是否测试版
	 */
	public static void init(final Context context, String appKey, String uid,
			final CallbackGame callbackGame, boolean isTest) {
		Payelex.context = context;
		Payelex.appKey = appKey;
		
		Payelex.uid = uid;
		Payelex.callbackGame = callbackGame;
		Payelex.isTest = isTest;
		
		// Returns at once; the result arrives later through callbackGame.onInit.
		setConfig();
	}
	
	/**
	 * 添加子支付方式.<br>
	 * 没有进行作添加,则对于的支付方式是不可使用的.<br>
	 * 需要在配置获取完成之后再进行添加.<br>
	 * 
	 * @param sdk 子支付方式
	 * @return 是否添加成功
	 */
	public static boolean add(int sdk) {
		// Rejected before config is done, because googleplay_on may still change.
		if(!setFinish) {
			L.w("GET SETTING NOT FINISH");
			return false;
		}
		switch (sdk) {
		case SDK_MM:
			mm = MM.getInstance();
			mm.setCallback(callbackGame);
			mm.setContext(context);
			subsdks.put("MM", mm);
			break;
		case SDK_GOOGLEPLAY:
			if(!googleplay_on) {
				L.w("GooglePlay has bean closed");
				return false;
			}
			googleplay = GooglePlay.getInstance();
			googleplay.setCallback(callbackGame);
			googleplay.setContext(context);
			break;
		case SDK_TWM:
			twm = TWM.getInstance();
			twm.setCallback(callbackGame);
			subsdks.put("TWM", twm);
			break;
		// An unknown code changes nothing but still returns true.
		default:
			break;
		}
		return true;
	}

	/**
	 * 添加子支付方式.<br>
	 * 此处使用子支付方式的名字来进行添加操作.<br>
	 * 没有进行作添加,则对于的支付方式是不可使用的.<br>
	 * 需要在配置获取完成之后再进行添加.<br>
	 * @param name 支付方式名称：MM、GooglePlay
	 * @return 是否添加成功
	 */
	public static boolean add(String name) {
		if(!setFinish) {
			return false;
		}
		// Only "MM" and "GOOGLEPLAY" are recognised here; TWM or any other name returns true
		// without registering anything.
		if(name.equalsIgnoreCase("MM")) {
			mm = MM.getInstance();
			mm.setCallback(callbackGame);
			mm.setContext(context);
			subsdks.put("MM", mm);
		} else if(name.equalsIgnoreCase("GOOGLEPLAY")) {
			if(!googleplay_on) {
				L.w("GooglePlay has bean closed");
				return false;
			}
			googleplay = GooglePlay.getInstance();
			googleplay.setCallback(callbackGame);
			googleplay.setContext(context);
		}
		return true;
	}
	
	/**
	 * 在新线程中启动订单查询，支持延时<br>
	 * 
	 * @param checkType 未使用
	 * @param mills 延时阻塞的间隔(单位：毫秒）
	 */
	@SuppressWarnings("deprecation")
	static void beginCheck(final int checkType,final long mills) {
		// Runs on a new thread because check blocks on network requests and backoff sleeps.
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(mills);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Always passes ONLYCHECK (3), allowing up to three requests whatever checkType
				// was given.
				check(ONLYCHECK);
			}
		}).start();
	}
	
	public static void beginPay(Context context,int vamount, String description, String gross,String currency,String productId) {
		beginPay(context, vamount, description, gross, currency, productId, "");
	}
	/**
	 * 创建订单<br>
	 *
	 * @param vamount 用户选择的代币数量
	 * @param description 交易商品描述
	 * @param gross 消费金额，测试模式下为 "0.01"
	 * @param currency 货币代码: USD,CNY,TWD.参考类Currency
	 * @param productId 商品id
	 * @param customData 自定义数据
	 */
	public static void beginPay(Context context,int vamount, String description, String gross,String currency,String productId,String customData) {
		// When Google Play is on it takes priority over every other channel. The googleplay field
		// must already be set by add, because google_play_pay uses it directly.
		if(googleplay_on) {
			L.w("Payment by Google Play");
			google_play_pay(context,vamount,description,gross,currency,productId,customData);
			return;
		}
		if(isInitFinish()) {
			// In test mode every order is charged 0.01 in the given currency, whatever gross the
			// caller passed.
			if(isTest) {
				gross= "0.01";
			}
			
			Intent intent = new Intent(context, PayelexMobileMall.class);
			intent.putExtra("vamount", vamount);
			intent.putExtra("description", description);
			intent.putExtra("gross", gross);
			intent.putExtra("currency", currency);
			intent.putExtra("productId", productId);
			intent.putExtra("customData", customData);
			
			// Each registered sub-SDK gets the same order details, so whichever channel the mall
			// activity picks can build the order.
			for(String sdkName:subsdks.keySet()) {
				subsdks.get(sdkName).setVamount(vamount);
				subsdks.get(sdkName).setDescription(description);
				subsdks.get(sdkName).setGross(gross);
				subsdks.get(sdkName).setCurrency(currency);
				subsdks.get(sdkName).setProductId(productId);
				subsdks.get(sdkName).setCustomData(customData);
			}
			
			context.startActivity(intent);
			return;
		}
		L.w("Payment Init Is Not Finished");
	}
	
	/**
	 * 缓存渠道信息<br>
	 * 时间为6小时.<br>
	 * 
	 * @param infos 缓存信息
	 */
	private static void cacheChannelInfo(String infos) {
		setShare(SHAREPACK, CHANNEL_INFOS, infos);
		// The expiry time, not the write time, is stored: 21600 * 1000 ms = 6 hours after now, as
		// a decimal string read back by getcacheChannelInfo.
		setShare(SHAREPACK, CHANNEL_INFOS_TIME, ((21600 * 1000 + System.currentTimeMillis()) + ""));
	}
	
	/**
	 * 检查是否有未进行消费确认的订单
	 */
	public static void check() {
		beginCheck(RUNPAY, 0);
	}
	
	/**
	 * 订单查询，失败时以指数退避重试
	 * 
	 * @param maxTries
	 *            最大查询次数(0-3)
	 */
	protected static void check(int maxTries) {
		// Values outside 0 to 3 fall back to RUNPAY, which is a single attempt. A value of 0 also
		// makes exactly one request, since cnt is already 1 when it is first compared.
		if (maxTries < 0 || maxTries > 3) {
			maxTries = RUNPAY;
		}
		Log.d("PaymentMobile", "check transaction started");

		String response;

		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appKey);
		params.put("uid", uid);

		int cnt = 0;
		while (true) {
			cnt++;
			if (cnt > 1) {
				try {
					// Backoff before each retry: the second attempt waits round(2^2) * 1000 = 4000
					// ms and the third waits 8000 ms; the first attempt does not wait.
					Thread.sleep(Math.round(Math.pow(2, 1.0 * cnt)) * 1000);
				} catch (InterruptedException e) {
					Log.d("PaymentMobile", "thread sleep interrupted");
				}
			}
			response = HttpUtils.postRequest(CHECK_URL_BASE, params, 10);
			Log.d("PaymentMobile", "check transaction returns:" + response);

			// Stops on the first non-empty response or when the attempt count reaches maxTries, so
			// a null response after the last try skips the block below.
			if ((response != null && response.length() > 0) || cnt >= maxTries) {
				break;
			}
		}

		if (response != null && response.length() > 0) {
			try {
				JSONObject resp = new JSONObject(response);
				Order order = new Order();
				order.setTransId(resp.getString("trans_id"));
				order.setOrderId(resp.getString("order_id"));
				order.setGross(new BigDecimal(resp.getString("gross")));
				order.setAmount(resp.getInt("amount"));
				order.setAppId(resp.getString("app_id"));
				order.setUid(resp.getString("user_id"));
				order.setStatus(
						Order.Status.valueOf(resp.getString("status")));
				order.setChannel(resp.getString("channel"));
				order.setCurrency(resp.getString("currency"));
				order.setTimestamp(resp.getLong("created_time"));
				order.setLastUpdate(resp.getLong("updated_time"));
				order.setCustomData(resp.getString("custom_data"));
				if (resp.has("description"))
					order.setDescription(resp.getString("description"));
				if (resp.has("product_id"))
					order.setProductId(resp.getString("product_id"));
				// The game is told of the order before it is confirmed, so it may see the same
				// order again if finishOrder fails and a later check returns it.
				callbackGame.onSuccess(order);
				// Stops polling when confirmation fails.
				if (!finishOrder(order)) {
					return;
				}
			} catch (JSONException e) {
				Log.e("PaymentMobile",
						"check transaction returns invalid result: [" + response
								+ "]");
				return;
			}
			// After confirming one order, checks once more to pick up the next pending order. This
			// recursion ends when the server returns an empty response or a step fails.
			check(RUNPAY);
		}
		
		
	}
	
	public static void dismissProgress() {
		if(progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	
	public static void dispose() {
		if(googleplay != null) {
			googleplay.dispose();
		}
	}
	
	/**
	 * 完成订单，本函数通常无需手动调用.<br>
	 * 
	 * @param order 订单
	 * @return Finish status.
	 */
	public static boolean finishOrder(Order order) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", order.getAppId());
		params.put("order_id", order.getOrderId());

		String response;

		int cnt = 0;
		while (true) {
			cnt++;
			// Up to three attempts with no delay between them; a null or empty response counts as
			// a failure.
			response = HttpUtils.postRequest(CONFIRM_ORDER, params, 10);
			Log.d("PaymentMobile", "finish transaction returns:" + response);

			if ((response != null && response.length() > 0) || cnt >= 3) {
				break;
			}
		}
		if (response == null) {
			return false;
		}
		// Only a body equal to "true", ignoring case, counts as confirmed.
		return response.equalsIgnoreCase("true");
	}
	
	/**
	 * 取AppId
	 * 
	 * @return AppId
	 */
	public static String getAppId() {
		return appKey;
	}

	/**
	 * 获取回调类
	 * 
	 * @return 回调类
	 */
	public static CallbackGame getCallbackGame() {
		return callbackGame;
	}

	/**
	 * 取渠道数据(优先使用缓存)并加载到channels中
	 */
	private static void getChannelInfo() {
		// Channels are loaded once per process; later calls keep the list already in memory even
		// if the cache has since expired.
		if(channels.size() > 0) {
			L.d("Channels Init Finish");
			return;
		}
		String response;
		Params params = new Params();
		params.addParameter("appkey", appKey);
		response = getcacheChannelInfo();
		// Tracks the source so a cached response is not written back, which would push its expiry
		// another six hours ahead.
		boolean fromCache = response != null;
		if (response == null) {
			response = HttpUtils.getStringFromUrl(GET_CHANNEL_DATA + "?" + params.toUrl(), 20);
			L.d("Get New Infos:");
		}
		// An empty or failed response leaves channels empty, so isInitFinish stays false unless
		// Google Play is on.
		if (response != null && response.length() > 0) {
			try {
				JSONObject jsonResponse = new JSONObject(response);
				if (jsonResponse.getString("status").equalsIgnoreCase("ok")) {
					// Only responses with status "ok" are cached, so an error reply is never
					// reused.
					if (!fromCache) {
						cacheChannelInfo(response);
					}
					// A missing country leaves null, which getCountry turns into "CN".
					country = jsonResponse.has("country")?jsonResponse.getString("country"):null;
					JSONObject channelJson = jsonResponse.getJSONObject("val");
					Iterator<String> iterator = channelJson.keys();
					while (iterator.hasNext()) {
						JSONObject jo = channelJson.getJSONObject(iterator
								.next());
						Channel channel = new Channel(jo.getString("img"), jo.getString("name"), jo.getString("info"));
						channel.setChannel(jo.getString("channel"));
						channel.setMethod(jo.getString("payment_method"));
						if (jo.has("gross"))
							channel.setGross(jo.getString("gross"));
						if (jo.has("currency"))
							channel.setCurrency(jo.getString("currency"));
						if (jo.has("proxy")) {
							channel.setProxy(jo.getString("proxy"));
						}
						if (jo.has("input")) {
							JSONArray array = jo.getJSONArray("input");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = (JSONObject)array.get(i);
									ChannelInput input = new ChannelInput(obj);
								channel.setInputs(input);
							}
						}
						channels.put(jo.getInt("sequence"),channel);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static void getChannelInfoThread(final int what) {
		Thread thread = new Thread() {
			public void run() {
				getChannelInfo();
				// Posts the given message code to handler after loading, whether or not any
				// channels were found.
				handler.sendEmptyMessage(what);
			}
		};
		thread.start();
	}
	
	protected static Map<Integer, Channel> getChannels() {
		return channels;
	}
	
	public static String getCountry() {
		// Falls back to "CN" when the channel response had no country.
		return country == null?"CN":country;
	}
	
	
	private static String getShare(String shareName, String key) {
		SharedPreferences settings = context.getSharedPreferences(shareName,
				Context.MODE_PRIVATE);
		// Every key is suffixed with the app key, so apps with different keys keep separate cache
		// entries in the same preferences file.
		key += appKey;
		return settings.getString(key, null);
	}
	
	protected static Map<String,AbstractSubSDK> getSubSDK() {
		return subsdks;
	}
	
	public static String getUid() {
		return uid;
	}
	
	private static String getcacheChannelInfo() {
		String val = null;
		String timeStr = getShare(SHAREPACK, CHANNEL_INFOS_TIME);
		// Returns null when caching is off or the stored expiry has passed. With no stored time it
		// still reads the info key, which is also null if nothing was ever cached.
		if (!cache) {
			L.d("Cache is close");
		} else if (timeStr != null && (System.currentTimeMillis() > Long.parseLong(timeStr))) {
			L.d("Cache is expired");
		} else {
			L.d("Get from cache");
			val = getShare(SHAREPACK, CHANNEL_INFOS);
		}
		return val;
	}
	
	private static void google_play_pay(Context context,int vamount, String description, String gross,String currency,String productId,String customData) {
		googleplay.setVamount(vamount);
		googleplay.setDescription(description);
		googleplay.setGross(gross);
		googleplay.setCurrency(currency);
		googleplay.setProductId(productId);
		googleplay.setCustomData(customData);
		Intent intent = new Intent(context, PayelexGooglePlay.class);
		context.startActivity(intent);
	}
	
	/**
	 * Returns true for any Context that is not an Activity, so showToast shows nothing unless the
	 * stored context is a live Activity.
	 */
	private static boolean isContextFin() {
		boolean fin = true;
		if(context instanceof Activity) {
			fin = ((Activity)context).isFinishing();
		}
		return fin;
	}
	
	/**
	 * 判断是否初始化结束.<br>
	 * 
	 * @return  True:表示初始化结束,假表示没结束.<br>
	 */
	public static boolean isInitFinish() {
		// Init counts as finished when channels were loaded or Google Play is on, so with Google
		// Play on this is true even before config returns.
		return channels.size() > 0 || googleplay_on;
	}
	
	/**
	 * 判断此支付方式是否可用.<br>
	 * 通过服务端配置进行配置.<br>
	 * 
	 * @return  True:表示可用,假表示不可用.<br>
	 */
	public static boolean isSDKon(int sdk) {
		boolean isOn = false;
		// Only Google Play is reported; every other code returns false.
		switch (sdk) {
		case SDK_GOOGLEPLAY:
			isOn = googleplay_on;
			break;
		default:
			break;
		}
		return isOn;
	}
	
	/**
	 * 取是框架否测试模式.<br>
	 * 
	 * @return True:测试模式
	 */
	public static boolean isTest() {
		return isTest;
	}
	
	/**
	 * 设定配置.<br>
	 * 启用异步线程.来进行访问.<br>
	 */
	private static void setConfig() {
		Thread thread = new Thread() {
			public void run() {
				Params params = new Params();
				String response;
				params.addParameter("appkey", appKey);
				// The IMSI is sent only when NetUtil returns one, so the server can tailor config
				// per SIM.
				if(NetUtil.getIMSI(context) != null) params.addParameter("imsi", NetUtil.getIMSI(context));
				response = HttpUtils.getStringFromUrl(GET_CONFIG_DATA + "?" + params.toUrl(), 5);
				if (response != null) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						if (jsonResponse.getString("status").equalsIgnoreCase("ok")) {
							//hidden
							JSONObject json = jsonResponse.getJSONObject("val");
							JSONArray jsonArray = json.getJSONArray("hidden");
							hiddenChannels.clear();
							for(int i = 0; i < jsonArray.length(); i++) {
								hiddenChannels.add(jsonArray.getString(i));
							}
							//cache
							if(!json.getString("cache").equalsIgnoreCase("open")) {
								cache = false;
							}
							//googleplay
							String str = json.getString("googleplay");
							// Any value other than "on" turns Google Play off, which makes the
							// code below load the channel list.
							if(str != null && str.equalsIgnoreCase("on")) {
								googleplay_on = true;
							} else {
								googleplay_on = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				// Set even after a failed or malformed config response, so add works with the
				// default settings.
				setFinish = true;
				if(!googleplay_on) {
					// Channels are fetched synchronously on this background thread, before onInit
					// is posted, so onInit can report whether any channels arrived.
					getChannelInfo();
				}
				// Posted through handler so onInit runs on the handler's thread instead of this
				// worker thread.
				handler.sendEmptyMessage(FINISHINITANDCHECK);
			}
		};
		thread.start();
	}
	
	protected static void setPhone(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, such as a missing permission, is swallowed and leaves phone unchanged.
			phone = tm.getLine1Number();
		} catch (Exception e) {
		}
	}
	
	public static void setScreen(int screenSeting) {
		screenSetting = screenSeting;
	}
	
	private static void setShare(String shareName, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		key += appKey;
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}
	
	/**
	 * 设置登陆用户信息
	 * @param uid 登录用户的id
	 */
	public static void setUid(String uid) {
		Payelex.uid = uid;
	}
	
	public static void showProgress() {
		if(progress == null) {
			// Built once with the context from init and reused on later calls.
			progress = new ProgressDialog(context);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.setMessage("Loading...");
		}
		if(!progress.isShowing()) {
			progress.show();
		}
	}
	
	private static void showToast(Context context,String msg) {
		if(isContextFin()) return;
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	/**
	 * Created in the static initializer with the no-argument constructor, so it is bound to the
	 * Looper of the thread that first loads Payelex.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISHINITANDCHECK:
				if(Payelex.isInitFinish()) {
					callbackGame.onInit(CallbackGame.INIT_SUCCESS,null);
				} else {
					// The error code is 11000 + 101, sent as the string "11101".
					callbackGame.onInit(CallbackGame.INIT_FAILED,new ErrorMsg(String.valueOf(11000+CallbackGame.INIT_FAILED), "Init Failed"));
				}
				break;
			case NONE:
				if(Payelex.isInitFinish()) {
					callbackGame.onInit(CallbackGame.INIT_SUCCESS,null);
				} else {
					callbackGame.onInit(CallbackGame.INIT_FAILED,new ErrorMsg(String.valueOf(11000+CallbackGame.INIT_FAILED), "Init Failed"));
				}
				break;
			case ERROR:
				L.e("MSG_CONNECT_ERROR");
				break;
			case ONLYCHECK:
				// Queues another order check on a new thread, with no delay.
				beginCheck(RUNPAY, 0);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
}
