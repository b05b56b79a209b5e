/*
 * Activity that lists the channels an order can be paid through and drives the chosen payment.
 * onCreate reads the serialized Order from the intent and inflates the channel list. initView then
 * wires the back button, the currency selector and the exchange-rate lookup before refreshListView
 * builds the list from getData. Tapping a channel does one of four things: it opens the channel's
 * own activity, hands the order to a sub-SDK, shows an InputView for extra details, or loads
 * PayCenter's payment HTML into a WebView through setWebview. The needCheck, needClear and
 * cardOrderCancel flags set along the way decide, in onStop and onBackPressed, whether to check
 * pending orders, clear sub-SDK sessions or report a cancel.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.MsgCenter;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Currency;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.pay.sub.AbstractSubSDK;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.GA;
import com.calrolin.android.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCoreMobileActivity extends Activity {
	private LinearLayout mainView;
	/** 是否需要到启动后检查应答 */
	private boolean needCheck;
	/** 是否需要到关闭时候清楚未支付缓存 */
	private boolean needClear = false;

	private Order order;

	/** 当前选择的渠道 */
	private Channels chan;

	/** 网页 */
	WebView webView;
	/** 是否显示支付取消回调 (WebView中最后跳转页面标识不存在) */
	boolean cardOrderCancel = true;
	String channel = null;
	String method = null;
	private Activity context;
	private ProgressDialog progress;

	/**
	 * Maps a currency code to its gross amount and is filled by the exchange-rate response; the
	 * currency selector accepts only codes present here.
	 */
	private HashMap<String, String> grossMap = new HashMap<String, String>();

	/**
	 * 获取订单数据，整理列表展示数据
	 * 
	 * @return
	 */
	private List<Channels> getData() {
		// A server channel is listed only when all of these hold: the config's showAll is on, the
		// channel's currency is unset or equals the order's, and the channel is not hidden. A
		// channel with exactly one method that declines this order is also dropped, but a channel
		// with two methods is kept even if neither applies.
		L.v(order.getGross() + order.getCurrency());
		ArrayList<Channels> chans = PayCenter.getChannels();
		List<Channels> shownChannels = new ArrayList<Channels>();
		/* 整理列表 */
		for (Channels chan : chans) {
			/* 判断是否需要显示 */
			if (PayCenter.getPayConfig() != null && PayCenter.getPayConfig().isShowAll()) {
				if (chan != null
						&& // 当前可显示
						(chan.getCurrency() == null || chan.getCurrency().equals(order.getCurrency()))) {
					if (PayCenter.getPayConfig().isChannelHidden(chan.getChannel())) {
						L.v("channel hidden:" + chan.getChannel());
					} else {

						List<PaymentMethod> methods = chan.getMethods();
						if (methods.size() == 1 && methods.get(0) != null && !methods.get(0).needShow(order)) {

						} else {
							shownChannels.add(chan);
						}
					}
				}
			}
		}

		// With showAll off, only the "googleplay" key is considered. A hidden key, or a sub-SDK
		// whose needShow is false, is skipped. For example, with showAll off and googleplay and
		// twm registered, at most googleplay is listed.
		Map<String, AbstractSubSDK> subSdks = PayCenter.getSubSdks();
		// 遍历map中的键
		for (String key : subSdks.keySet()) {
			/* 判断是否需要显示 */
			if ((PayCenter.getPayConfig() == null || !PayCenter.getPayConfig().isShowAll()) && !key.equals("googleplay")) {
				continue;
			}

			if (PayCenter.getPayConfig() != null && PayCenter.getPayConfig().isChannelHidden(key)) {
				L.v("channel hidden:" + key);
			} else {
				if (subSdks.get(key).needShow()) {
					shownChannels.add(subSdks.get(key).getChannels());
				}
			}
		}

		// 是否开启PC接口
		if (PayCenter.getPayConfig() != null && PayCenter.getPayConfig().canPayByPC()) {
			// The PC entry is appended last and carries a destination activity, so tapping it
			// opens PayFromPCActivity.
			shownChannels.add(PayFromPCActivity.getPCchannel(this));
		}
		return shownChannels;
	}

	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(ClassUtil.getID(context, "mobilev2_337_back"));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button always reports a cancel, unlike onBackPressed, which depends on
				// cardOrderCancel.
				PayCenter.orderCancel();
				finish();
			}
		});

		final TextView mount = (TextView) findViewById(ClassUtil.getID(context, "mobilev2_337_pay_mount"));
		if (mount != null) {
			mount.setText(order.getGross());
		}

		/* 货币选择 */
		final LinearLayout currencySelecter = (LinearLayout) findViewById(ClassUtil.getID(context,
				"mobilev2_337_currency_select"));
		final TextView currencySelecterContent = (TextView) findViewById(ClassUtil.getID(context,
				"mobilev2_337_currency_select_text"));
		currencySelecterContent.setText(order.getCurrency());
		if (currencySelecter != null) {
			// Starts unclickable; the exchange-rate response enables it only after grossMap is
			// filled.
			currencySelecter.setClickable(false);
			currencySelecter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GA.pay_event("do_pay_changecurrency", "nopackages");
					CurrencySelect.show(context, new CurrencySelect.SelectCallback() {
						@Override
						public void onSelect(Currency currency) {
							String code = currency.getName();
							// A code without a rate is ignored. Otherwise the shown amount and the
							// order itself switch to that currency, and the list is rebuilt
							// because channels filter on the order's currency.
							if (grossMap.containsKey(code)) {
								currencySelecterContent.setText(code);
								mount.setText(grossMap.get(code));

								order.setCurrency(code);
								order.setGross(grossMap.get(code));
								refreshListView();
							}
						}
					});
				}
			});
		}

		/* 汇率支持 */
		PayCenter.changeCurrency(order.getGross(), order.getCurrency(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Only a "status" of "ok" is read. Rates come from val.currency as
					// currency/gross pairs, so {"currency":"USD","gross":"0.99"} maps USD to 0.99.
					// A parse error before the loop ends leaves the selector unclickable.
					if (obj.getString("status").equals("ok")) {
						JSONArray array = obj.getJSONObject("val").getJSONArray("currency");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							grossMap.put(json.getString("currency"), json.getString("gross"));
						}
						currencySelecter.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		refreshListView();
	}

	private void refreshListView() {
		TextView des = (TextView) findViewById(ClassUtil.getID(context, "mobilev2_337_des"));
		if (des != null) {
			des.setText(order.getDescription());
		}
		ListView listView = (ListView) findViewById(ClassUtil.getID(context, "mobilev2_337_pay_listview"));

		final List<Channels> data = getData();
		// Reset on every rebuild, so a currency change also resets it.
		needClear = false;
		if (data.size() == 0) {
			// An empty list is reported through PayCenter as a network error, and no adapter is
			// set.
			PayCenter.orderFailed(MsgCenter.createNetErrorMsg());
		} else {
			// A lone self-paying channel is ordered at once on a background thread, and the list
			// is still shown. Looper.prepare and loop give that thread a message queue; loop
			// blocks, so the thread lives until its looper quits.
			if (data.size() == 1) {
				final Channels c = data.get(0);
				if (c.isSelfPay()) {
					new Thread() {
						public void run() {
							Looper.prepare();
							Map<String, AbstractSubSDK> subSdks = PayCenter.getSubSdks();
							subSdks.get(c.getChannel()).order(PayCoreMobileActivity.this.context);
							Looper.loop();
						};
					}.start();
				}
			}

			PayAdapter adapter = new PayAdapter(this, data, listView);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The tapped channel is kept in fields, because the InputView callback and the
					// branches below read chan, channel and method.
					chan = (Channels) parent.getItemAtPosition(position);
					channel = chan.getChannel();
					if (chan.getDstActivity() != null) {
						Intent intent = new Intent(context, chan.getDstActivity());
						context.startActivity(intent);
					} else {
						GA.pay_event("do_pay_channel", channel);
						/* webview 支付方式 */
						if (chan.isSelf()) {
							// A self channel pays with its own channel name as the method and
							// skips the input step.
							method = channel;
						}
						if (!chan.isSelfPay()) {
							List<PaymentMethod> methods = chan.getMethods();
							/* 直接支付还是再次提交信息支付 */
							boolean needInput = true;
							/* 如果有两个 或者需要输入信息 进入二次支付 */
							List<PaymentMethod> methodsCanPay = new ArrayList<PaymentMethod>();
							// Only methods whose needShow accepts this order count toward the
							// direct-pay decision.
							for (PaymentMethod paymentMethod : methods) {
								if (paymentMethod.needShow(order)) {
									methodsCanPay.add(paymentMethod);
								}
							}
							/* 自身渠道，或只有一个无需输入信息的支付方式，则直接支付 */
							if (chan.isSelf()) {
								needInput = false;
							} else if (methodsCanPay.size() == 1 && methodsCanPay.get(0).getInputs().size() <= 0) {
								needInput = false;
								method = methodsCanPay.get(0).getMethod();
							}
							// Exactly one usable method with no input fields pays directly. Two
							// usable methods, or one with a field, leads here, where the form is
							// built from methods.get(0). Its OK callback supplies the channel,
							// method and params for the HTML.
							if (!chan.isSelf() && methods.size() > 0 && needInput) {

								setContentView(InputView.createView(context, chan, methods.get(0)));
								InputView.setOkClick(new InputView.OkClick() {
									@Override
									public void onClick(String channel, String method, Params params) {
										order.setChannel(channel);
										order.setPaymentMethod(method);
										setWebview(PayCenter.getPayHtml(order, params));

									}
								});
								// Returning here keeps the handler from also loading the no-input
								// HTML below.
								return;
							}
						} else {
							// Self-paying channels hand the order to the sub-SDK stored under the
							// channel name and never reach the WebView.
							needCheck = false;
							Map<String, AbstractSubSDK> subSdks = PayCenter.getSubSdks();
							subSdks.get(chan.getChannel()).order(PayCoreMobileActivity.this.context);
							return;
						}

						// Reached by self channels and by a single usable method without inputs.
						order.setChannel(channel);
						order.setPaymentMethod(method);
						setWebview(PayCenter.getPayHtml(order));
					}
				}
			});
		}
	}

	/**
	 * 显示Web页面
	 */
	LinearLayout ll = null;

	/**
	 * Replaces the current content with a full-screen WebView that renders the given HTML with
	 * JavaScript enabled. The page's scripts can reach AndroidBridge as "android" and MokreditJS
	 * as "mokredit".
	 */
	private void setWebview(String html) {
		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progress != null) {
					progress.hide();
				}
				//支付完成跳转
				if(url.startsWith("http://")&&url.contains("pay.example")&&url.contains("status")){
					// Once a page whose URL matches these markers finishes loading, the back key
					// no longer reports a cancel.
					cardOrderCancel = false;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progress != null) {
					progress.show();
				}
				/* 网页支付一般启动后即算支付完成 */
				needCheck = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progress != null) {
					progress.hide();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.loadData(html, "text/html", "utf-8");
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.addJavascriptInterface(new MokreditJS(), "mokredit");
		webView.requestFocus();

		ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		ll.addView(webView);
		setContentView(ll);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The Google Play handler gets the first look at results only while it is registered with
		// PayCenter; if it consumes a result, the activity closes.
		if (PayCenter.getSubSdks().values().contains(PayCore.googleplay)) {
			if (PayCore.googleplay.handleResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
				finish();
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// cardOrderCancel starts true and is cleared only by the result page, so backing out
		// before that page reports a cancel.
		if (cardOrderCancel) {
			PayCenter.orderCancel();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");
		/* 无标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 无状态栏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/* 获取订单 */
		Bundle bundle = getIntent().getExtras();
		// The caller must put a Serializable Order under "order". A forbidden order fails with
		// code 403 and closes before any view is inflated.
		order = (Order) bundle.getSerializable("order");
		if (order.forbidPay()) {
			PayCenter.orderFailed(new Msg(403, "This Order Can not be purchase"));
			finish();
			return;
		}

		LayoutInflater li = LayoutInflater.from(this);
		mainView = (LinearLayout) li.inflate(ClassUtil.getLayout(this, "mobilev2_337_pay_listchannels"), null);
		setContentView(mainView);

		GA.pay_event("view_pay_list", "nopackages");
		initView();
	}

	@Override
	protected void onDestroy() {
		// setWebview creates ll together with webView, so ll exists here; the view is detached
		// before it is destroyed.
		if (webView != null) {
			ll.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (progress != null) {
			progress.dismiss();
		}
		if (needCheck) {
			// PayCore.check waits 3 milliseconds on its own thread before checking pending orders.
			PayCore.check(3L);
		}

		/* 清除支付session缓存 */
		if (needClear) {
			// Every registered sub-SDK's session is cleared, not only the chosen one.
			Map<String, AbstractSubSDK> sdks = PayCenter.getSubSdks();
			Iterator<String> iterator = sdks.keySet().iterator();
			while (iterator.hasNext()) {
				AbstractSubSDK sdk = sdks.get(iterator.next());
				sdk.clear();
			}
		}

		super.onStop();
	}

	private class AndroidBridge {
		@JavascriptInterface
		public void call(final String arg) {
			// Page JavaScript calls this, and the work moves to a new thread. "callback" starts a
			// delayed pending-order check and "back" closes the activity; any other value,
			// including null, does nothing.
			new Thread(new Runnable() {
				public void run() {
					if (arg != null) {
						if (arg.equals("callback")) {
							PayCore.check(3L);
						} else if (arg.equals("back")) {
							finish();
						}
					}

				}
			}).start();
		}
	}

	private class MokreditJS {
		@JavascriptInterface
		public void close() {
			// Lets the page close the activity through the "mokredit" object without reporting a
			// cancel.
			finish();
		}
	}

}
