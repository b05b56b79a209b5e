/*
 * Shows the payment-channel list for a package purchase and drives the order that follows. The
 * activity inflates a channel list filtered by the selected currency (from `getData`). A tap
 * either opens the channel's own activity or shows a package or IAP picker, whose choice lands in
 * one of the `doOrder` overloads. `doOrder` then hands off to a sub SDK, shows an input form, or
 * swaps the content view for a WebView that loads checkout HTML from `PayCenter`. `currency` and
 * `cardOrderCancel` are the shared state that links the list, the web page and the back handling.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Currency;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.PaymentMethod;
import com.calrolin.android.pay.sub.AbstractSubSDK;
import com.calrolin.android.utils.ClassUtil;
import com.calrolin.android.utils.GA;
import com.calrolin.android.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The content view changes over the activity's life: the channel list, then possibly an input
 * form, then a WebView wrapped in `ll`.
 */
public class PayShowPackagesActivity extends Activity {
	private Activity context;
	private LinearLayout mainView;
	WebView webView;
	private ProgressDialog progress;
	/**
	 * Stays true until a billing page whose URL contains "status" finishes loading; while true,
	 * pressing back reports the order as cancelled.
	 */
	boolean cardOrderCancel = true;
	/**
	 * Starts as the currency of the "origin" package and is changed by the currency selector; it
	 * filters channels in `getData` and picks the packages for channels with no currency of their
	 * own.
	 */
	private String currency = null;

	/**
	 * Exposed to page scripts as "android". Each call runs on a new thread: "callback" triggers
	 * `PayCore.check(3)`, "back" finishes the activity, and null or any other value is ignored.
	 */
	private class AndroidBridge {
		@JavascriptInterface
		public void call(final String arg) {
			new Thread(new Runnable() {
				public void run() {
					if (arg != null) {
						if (arg.equals("callback")) {
							PayCore.check(3);
						} else if (arg.equals("back")) {
							PayShowPackagesActivity.this.finish();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Exposed to page scripts as "mokredit" so the page can close the activity.
	 */
	private class MokreditJS {

		@JavascriptInterface
		public void close() {
			PayShowPackagesActivity.this.finish();
		}
	}

	/**
	 * Needs `currency` to be set already, because the selector's icon name is built from it. The
	 * currency selector is optional in the layout, but the list is always filled at the end.
	 */
	private void initView() {
		((ImageButton) findViewById(ClassUtil.getID(context, "mobilev2_337_back_package")))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PayCenter.orderCancel();
						context.finish();
					}
				});
		LinearLayout currencySelecter = (LinearLayout) findViewById(ClassUtil.getID(context, "mobilev2_337_currency_select_package"));
		if (null != currencySelecter) {
			final TextView currencySelecterContent = (TextView) findViewById(ClassUtil
					.getID(context, "mobilev2_337_currency_select_text_package"));
			final ImageView currencyImg = (ImageView) findViewById(ClassUtil
					.getID(context, "mobilev2_337_currency_select_img_package"));
			// The drawable name comes from the lowercased currency, e.g. "USD" gives
			// "mobilev2_337_currency_usd".
			currencyImg.setImageResource(ClassUtil.getDrawable(context,
					"mobilev2_337_currency_" + currency.toLowerCase()));
			currencySelecterContent.setText(currency);
			currencySelecter.setClickable(true);
			currencySelecterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GA.pay_event("do_pay_changecurrency", "packages");
					CurrencySelect.show(context, new CurrencySelect.SelectCallback() {
						@Override
						public void onSelect(Currency cur) {
							currencyImg.setImageResource(ClassUtil.getIDfromR(context,
									"drawable", cur.getImg()));
							currencySelecterContent.setText(cur.getName());
							// The field is updated before the refresh so that `getData` filters by
							// the newly chosen currency.
							currency = cur.getName();
							refreshListView();
						}
					});
				}
			});
		}
		refreshListView();
	}

	/**
	 * Builds a new adapter on every call, so a currency change fully replaces the shown channels.
	 */
	private void refreshListView() {
		ListView payListView = (ListView) findViewById(ClassUtil.getID(context,
				"mobilev2_337_pay_listview_package"));
		List<Channels> list = getData();
		payListView.setAdapter(new PayAdapter(this, list, payListView));
		payListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Channels selectChannel = (Channels) parent.getItemAtPosition(position);

				// Channels that carry a destination activity just start it; no analytics event is
				// sent and no order is built here.
				if (selectChannel.getDstActivity() != null) {
					Intent intent = new Intent(PayShowPackagesActivity.this.context,
							selectChannel.getDstActivity());
					PayShowPackagesActivity.this.context.startActivity(intent);

				} else {
					GA.pay_event("do_pay_channel", selectChannel.getChannel());
					// Self-pay channels list their IAP items; the chosen item goes to the `Iaps`
					// overload of `doOrder`.
					if (selectChannel.isSelfPay()) {
						Packageinfo.showIap(PayShowPackagesActivity.this.context,
								PayCenter.getIaps(selectChannel.getChannel()),
								new Packageinfo.IapCallback() {

									@Override
									public void onClick(Iaps iap, Channels channel) {
										doOrder(iap, channel);
									}
								}, selectChannel);
					} else {
						// A channel tied to one currency shows that currency's packages merged
						// with the channel; otherwise the packages of the selected currency are
						// shown.
						if (null != selectChannel.getCurrency()) {
							Packageinfo.show(PayShowPackagesActivity.this.context,
									Packages.mergeData(
											PayCenter.getPackage(selectChannel.getCurrency()),
											selectChannel),

									new Packageinfo.PackageCallback() {
										@Override
										public void onClick(PackagesData pkg,
												Channels channel) {
											doOrder(pkg, channel);
										}
									}, selectChannel);
						} else {
							Packageinfo.show(PayShowPackagesActivity.this.context,
									PayCenter.getPackage(currency),
									new Packageinfo.PackageCallback() {
										@Override
										public void onClick(PackagesData pkg,
												Channels channel) {
											doOrder(pkg, channel);
										}
									}, selectChannel);
						}
					}
				}
			}
		});
	}

	LinearLayout ll = null;

	/**
	 * Replaces the current content with a fresh full-screen WebView. The progress dialog is shown
	 * when a page starts and hidden when it finishes or fails.
	 */
	private void setWebview(String html) {
		webView = new WebView(getApplicationContext());

		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (null != progress) {
					progress.show();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (null != progress) {
					progress.hide();
				}
				// Landing on the billing host's page with "status" in its URL means the payment
				// flow reached a result, so back no longer cancels the order.
				if (url.startsWith("http://") && url.contains("pay.billing.example")) {
					if (url.contains("status")) {
						cardOrderCancel = false;
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				if (null != progress) {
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
		ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		ll.addView(webView);
		setContentView(ll);
	}

	/**
	 * Only self-pay channels act on the order here: the built order is set on the channel's sub
	 * SDK, which then runs it. For an amount of 100 and item "gems", the description is "100
	 * gems".
	 */
	private void doOrder(Iaps iap, Channels channel) {
		final Order order = new Order();
		order.setAmount(iap.getAmount());
		order.setDescription("" + iap.getAmount() + " " + iap.getItem());
		order.setGross(iap.getGross());
		order.setCurrency(iap.getCurrency());
		order.setCustomData("by show iap");
		order.setProductId(iap.getProductid());
		order.setChannel(channel.getChannel());

		if (channel.isSelfPay()) {
			PayCenter.getSubSdks().get(channel.getChannel()).setOrder(order);
			PayCenter.getSubSdks().get(channel.getChannel()).order(context);
		}
	}

	/**
	 * Builds an order from a package, then picks one of four routes: sub SDK, direct checkout
	 * HTML, an input form, or HTML after a single method is preset.
	 */
	private void doOrder(PackagesData pkg, Channels channel) {
		final Order order = new Order();
		order.setAmount(pkg.getAmount());
		order.setDescription("" + pkg.getAmount() + " " + pkg.getDes());
		order.setGross(pkg.getGross());
		order.setCurrency(pkg.getCurrency());
		order.setCustomData("by show package");
		order.setProductId("No productid");
		order.setChannel(channel.getChannel());
		if (channel.isSelf()) {
			order.setPaymentMethod(channel.getChannel());
		}

		if (!channel.isSelfPay()) {
			List<PaymentMethod> methods = channel.getMethods();
			boolean needInput = true;
			List<PaymentMethod> methodsCanPay = new ArrayList<PaymentMethod>();
			for (PaymentMethod paymentMethod : methods) {
				if (paymentMethod.needShow(order)) {
					methodsCanPay.add(paymentMethod);
				}
			}

			// Self channels never need input. Otherwise input is needed unless exactly one method
			// passes `needShow` and it has no inputs. Two showable methods give a form; one
			// showable method with zero inputs is preset and goes straight to HTML.
			if (channel.isSelf()) {
				needInput = false;
			} else {
				if (methodsCanPay.size() != 1) {
					needInput = true;
				} else {// 只有一种支付方式
					if (methodsCanPay.get(0).getInputs().size() > 0) {// 有输入内容
						needInput = true;
					} else {
						needInput = false;
						order.setPaymentMethod(methodsCanPay.get(0).getMethod());
					}
				}
			}

			// Uses the full method list, not the filtered one: a self channel or a channel with no
			// methods at all goes directly to checkout HTML.
			if(channel.isSelf() || methods.size()<=0) {
				String html = PayCenter.getPayHtml(order);
				setWebview(html);
			} else {
				if(needInput) {
					// The form is built for the first method of the full list. On OK, the channel
					// and method chosen in the form overwrite the order's values before the HTML
					// is loaded with the entered params.
					View inputV = InputView.createView(context, channel, methods.get(0));
					setContentView(inputV);
					InputView.setOkClick(new InputView.OkClick() {

						@Override
						public void onClick(String channel, String paymentMethod, Params params) {
							order.setChannel(channel);
							order.setPaymentMethod(paymentMethod);
							setWebview(PayCenter.getPayHtml(order, params));
						}
					});
				} else {
					String html = PayCenter.getPayHtml(order);
					setWebview(html);
				}
			}
		} else {
			// Self-pay channels hand off to the sub SDK registered under the channel name.
			PayCenter.getSubSdks().get(channel.getChannel()).order(context);
		}
	}

	/**
	 * Result order is: configured channels, then sub-SDK channels in the map's key order, then the
	 * PC channel last. Configured channels appear only when a config exists and `isShowAll` is
	 * true; null or hidden ones are skipped, and currency-bound ones must match `currency`.
	 */
	private List<Channels> getData() {
		List<Channels> list = PayCenter.getChannels();
		List<Channels> showlist = new ArrayList<Channels>();
		for (Channels channel : list) {
			if(PayCenter.getPayConfig() != null && PayCenter.getPayConfig().isShowAll()) {
				if (channel == null) {
					continue;
				}
				if(PayCenter.getPayConfig().isChannelHidden(channel.getChannel())) {
					L.v("channel hidden:"+channel.getChannel());
					continue;
				}
				if (null != channel.getCurrency()) {
					if (channel.getCurrency().equals(currency)) {
						showlist.add(channel);
					}
				} else {
					showlist.add(channel);
				}
			}
		}
		Map<String, AbstractSubSDK> subsdks = PayCenter.getSubSdks();
		for (String key : subsdks.keySet()) {
			// "googleplay" is listed even without `showAll`, but like the others it still needs to
			// be not hidden and initialized.
			if((PayCenter.getPayConfig() != null && PayCenter.getPayConfig().isShowAll()) || key.equals("googleplay")) {
				if(PayCenter.getPayConfig() != null && PayCenter.getPayConfig().isChannelHidden(key)) {
					L.v("channel hidden:"+key);
					continue;
				}
				if(subsdks.get(key).isInit()) {
					showlist.add(subsdks.get(key).getChannels());
				}
			}
		}
		if (PayCenter.getPayConfig() != null && PayCenter.getPayConfig().canPayByPC())
			showlist.add(PayFromPCActivity.getPCchannel(this));
		return showlist;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the Google Play SDK only if it is registered. When it reports the
		// result as handled, the activity closes after the default handling.
		if (PayCenter.getSubSdks().values().contains(PayCore.googleplay)) {
			if (PayCore.googleplay.handleResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes; it reports a cancel only if no result page was reached.
		if (cardOrderCancel) {
			L.v("Order cancel");
			PayCenter.orderCancel();
		}
		finish();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏s

		LayoutInflater mInflater = LayoutInflater.from(PayShowPackagesActivity.this);
		mainView = (LinearLayout) mInflater.inflate(ClassUtil.getLayout(this,
				"mobilev2_337_pay_listchannels_packages"), null);

		setContentView(mainView);
		// Must run before `initView`, which reads `currency` to build the selector icon.
		currency = PayCenter.getPackage("origin").getCurrency();
		GA.pay_event("view_pay_list", "packages");
		initView();
	}

	@Override
	protected void onDestroy() {
		// `ll` is set in the same call that sets `webView`, so it is non-null here.
		if (null != webView) {
			// 主动释放webview浮窗的资源
			ll.removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Dismissed in `onStop` so the dialog window does not outlive the activity.
		if (null != progress) {
			progress.dismiss();
		}
		super.onStop();
	}
}
