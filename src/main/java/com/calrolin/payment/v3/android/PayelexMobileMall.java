/*
 * Activity that lists the payment channels that fit the order's currency and amount, then starts a
 * payment for the channel the user taps. onCreate reads the order from the Intent and fills the
 * list from getData. A tap either hands off to a sub-SDK, shows a screen of extra select inputs,
 * or calls postHtml. postHtml packs the order fields plus otherinput into a JSON object and builds
 * a page whose script sends them as a hidden form POST; setWebview loads that page into a new
 * WebView, which replaces the screen. The WebView client and onStop use needCheck to decide when
 * to call Payelex.beginCheck after a checkout page has been seen.
 */
package com.calrolin.payment.v3.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrolin.payment.v3.android.sub.AbstractSubSDK;
import com.calrolin.payment.v3.model.Channel;
import com.calrolin.payment.v3.model.ChannelInput;
import com.calrolin.android.model.InputSelectData;
import com.calrolin.payment.v3.utils.ClassUtil;
import com.calrolin.payment.v3.utils.HtmlMaker;
import com.calrolin.payment.v3.utils.JSmake;
import com.calrolin.payment.v3.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayelexMobileMall extends Activity 
{
	/**
	 * Handler created on the main thread; AndroidBridge uses it to move calls from page script,
	 * which arrive on a WebView background thread, onto the UI thread.
	 */
	private final Handler handler = new Handler();
	final Activity context = this;
	
	private ProgressDialog progress;
	
	/**
	 * Substrings matched against each URL a page starts loading; a match sets needCheck, so
	 * leaving the activity afterwards starts a check in onStop.
	 */
	private final String googlecheckstart = "checkout.google.com";
	private final String googlesandstart = "sandbox.google.com";
	/**
	 * Prefixes of the confirmation page; when a finished page's URL contains either one, the
	 * WebView is sent to successurl and a status check starts.
	 */
	private final String googleurl = "https://sandbox.google.com/checkout/confirmation?";
	private final String googleurlonline = "https://checkout.google.com/m/confirmation?";
	private final String successurl = "http://pay.payment.example/payelex/api/mobile/status.php?status=success&request_only_locale=en";
	
	

	/**
	 * True only while the last page started in the WebView is on a checkout host; it is cleared on
	 * every page start, on confirmation and when a self-pay channel is chosen.
	 */
	private boolean needCheck = false;
	/**
	 * Order fields read from the launching Intent in onCreate; vamount defaults to 1 when the
	 * extra is absent and must be above zero.
	 */
	int vamount = 0;
	String description = null;
	String gross = null;
	String currency = null;
	String productId = null;
	String customData = null;
	
	/**
	 * Channel and method of the last tapped list item, sent as channel and payment_method in the
	 * POST.
	 */
	String channel = null;
	String method = null;
	
	/**
	 * Extra fields chosen on the input screen, keyed by input name and holding the option key;
	 * each entry is added to the posted JSON after the standard fields.
	 */
	Map<String,String> otherinput = new HashMap<String, String>();
	
	WebView webView = null;
	
	String targetUrl = null;
	private static final String PAYURL = "https://v3.pay.payment.example/payment/mobiledo";
	
	/**
	 * Builds the list in two passes: first server channels from Payelex.getChannels that pass the
	 * filters, then sub-SDK channels that report needShow. A server channel with a null currency
	 * or null gross passes that test for any order, so a channel with neither set is always listed
	 * unless hidden. Hidden names are skipped in both passes, and the order follows each map's
	 * iteration order.
	 */
	private List<Channel> getData() {
		
    	Map<Integer, Channel> onlineChannels = Payelex.getChannels();
    	List<Channel> showList = new ArrayList<Channel>();
    	
    	for(int i : onlineChannels.keySet()){
    		// Null map entries are skipped instead of failing on their getters.
    		if(onlineChannels.get(i) != null){
    			
    			//currency, gross and hidden channel check
    			if( onlineChannels.get(i).getCurrency() == null || onlineChannels.get(i).getCurrency().equals(currency) )
    				if( onlineChannels.get(i).getGross() == null || onlineChannels.get(i).getGross().contains(gross) ){
    					if( Payelex.hiddenChannels.contains(onlineChannels.get(i).getChannel()) ){
    						L.d("channel hidden:" + onlineChannels.get(i).getChannel());
    						continue;
    					}
    						
    					
    					showList.add(onlineChannels.get(i));
    				}
    		}
    	}
    	
    	Map<String,AbstractSubSDK> subSDK = Payelex.getSubSDK();
    	Iterator<String> it = subSDK.keySet().iterator();
    	
    	while(it.hasNext()){
    		String channelnm = it.next();
    		if( Payelex.hiddenChannels.contains(channelnm) ){
				L.d("channel hidden:" + channelnm);
				continue;
			}
    		if(subSDK.get(channelnm).needShow())
    			showList.add( subSDK.get(channelnm).getChannel() );
    	}
    	
    	return showList;
    }
	
	/**
	 * Centred spinner 250 pixels wide; ArrayAdapter shows each InputSelectData through its
	 * toString in the named text layout.
	 */
	private Spinner  getInputSelect(InputSelectData[] options){
		
		Spinner spinner = new Spinner(this);
		
		LayoutParams layout = new LayoutParams(250, LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER;
		spinner.setLayoutParams(layout);
		
		// Resources are looked up by name through ClassUtil, so these drawable and layout names
		// must exist in the app's resources.
		spinner.setBackgroundResource(ClassUtil.getIDfromR(this, "drawable", "web337_edit_spinner_bg"));

		ArrayAdapter<InputSelectData> adapter = new ArrayAdapter<InputSelectData>(this, ClassUtil.getIDfromR(this, "layout", "web337_edit_spinner_text") ,options);
		spinner.setAdapter(adapter);
		
		return spinner;
	}
	
	/**
	 * Horizontal, centred row with a 20-pixel top margin, holding one caption and its control on
	 * the input screen.
	 */
	private LinearLayout getLinearLayout(){
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.topMargin = 20;
		layout.gravity = Gravity.CENTER;
		linear.setLayoutParams(layout);
		return linear;
	}
	
	private TextView getTextview(String text){
		TextView tv = new TextView(this);
		tv.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
		tv.setText(text);
		tv.setTextSize(18);
		return tv;
	}
	
	/**
	 * The head defines post(URL, PARAMS), which builds a hidden form with one textarea per key and
	 * submits it; the body calls it, so the POST runs as soon as the page loads.
	 */
	private void postHtml(String url){
		
		HtmlMaker html = new HtmlMaker("html");
		
		HtmlMaker head = new HtmlMaker("head");
		
		JSmake postFunctionJs = new JSmake();
		postFunctionJs.addJS("function post(URL, PARAMS) {")
		  .addJS("var temp = document.createElement(\"form\");")
		  .addJS("temp.action = URL;")
		  .addJS("temp.method = \"post\";")
		  .addJS("temp.style.display = \"none\";")
		  .addJS("for (var x in PARAMS) {")
		  .addJS("var opt = document.createElement(\"textarea\");")
		  .addJS("opt.name = x;")
		  .addJS("opt.value = PARAMS[x];")
		  .addJS("temp.appendChild(opt);")
		  .addJS("}")
		  .addJS("document.body.appendChild(temp);")
		  .addJS("temp.submit();")
		  .addJS("return temp;")
		  .addJS("}");
		
		head.addContent(postFunctionJs.toString());
		html.addHtml(head);
		
		//content
		
		JSONObject obj = new JSONObject();
		
		// A JSONException is only printed; the page is still built with the fields put before the
		// failure.
		try {
			obj.put("app_key", Payelex.getAppId());
			obj.put("uid", Payelex.getUid());
			obj.put("product_id", productId);
			obj.put("channel", channel);
			obj.put("payment_method", method);
			// Sent as the string "true", not as a JSON boolean.
			obj.put("elex_mobile", "true");
			obj.put("vamount", vamount);
			obj.put("description", description);
			obj.put("amount", gross);
			obj.put("currency", currency);
			obj.put("phone", Payelex.phone);
			obj.put("country", Payelex.getCountry());
			obj.put("custom_data", customData);
			
			// Added after the standard fields, so an input named, for example, currency replaces
			// the order's currency in the POST.
			Iterator<String> keys = otherinput.keySet().iterator();
			
			for(;keys.hasNext();){
				String key = keys.next();
				obj.put(key, otherinput.get(key));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HtmlMaker body = new HtmlMaker("body");
		
		JSmake postCallJs = new JSmake();
		// The URL is quoted as a JS string and the object is inserted as a literal, so for url U
		// the body runs post("U", {"app_key":...,"uid":...}).
		postCallJs.addJS("post(" + JSONObject.quote(url) + ", " + obj.toString() + ");");
	
		body.addContent( postCallJs.toString() );
		
		html.addHtml(body);
		
		setWebview( html.toString() );
	}
	
	/**
	 * Each call builds a new WebView and makes it the whole content view; onDestroy stops and
	 * destroys only the one last stored in webView.
	 */
	private void setWebview(String contentData){
		webView = new WebView (this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		webView.setLayoutParams(layoutParams);
		// Needed because the generated page submits its form from script.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		
		webView.setWebViewClient( new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				if(progress != null){
			  		progress.hide();
				}
				
				// On the confirmation page the view waits one second, then loads successurl.
				// needCheck is cleared so onStop does not start a second check, and beginCheck(3,
				// 30000) starts the check here.
				if( url.contains(googleurl) || url.contains(googleurlonline) ){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					view.loadUrl(successurl);
					
					needCheck = false;
					Payelex.beginCheck(3, 30000);
				}
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(progress != null){
			  		progress.show();
				}
				// Cleared first so that only a URL on a checkout host leaves it set.
				needCheck = false;
				if( url.contains(googlecheckstart) || url.contains(googlesandstart) )
					needCheck = true;
				super.onPageStarted(view, url, favicon);
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
            	if(progress != null)
            		progress.hide();
            	super.onReceivedError(view, errorCode, description, failingUrl);  
        	}

		});
		
		webView.loadData(contentData, "text/html", "utf-8");
		
		// Exposes AndroidBridge to page script as window.android and MokreditJS as
		// window.mokredit.
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.addJavascriptInterface(new MokreditJS(), "mokredit");
		
		webView.requestFocus();

		LinearLayout llNew = new LinearLayout(this);
		llNew.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) );
		
		llNew.addView(webView);
		
		setContentView(llNew);
	}
		
	/**
	 * Only logs the change; orientation is pinned in onResume from Payelex.screenSetting.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		L.d("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override  
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		progress = new ProgressDialog(this);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setMessage("Loading...");
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		Intent intent = getIntent();
		
		vamount = intent.getIntExtra("vamount", 1);
		description = intent.getStringExtra("description");
		gross = intent.getStringExtra("gross");
		currency = intent.getStringExtra("currency");
		productId = intent.getStringExtra("productId");
		customData = intent.getStringExtra("customData");
		
		if(Payelex.isTest)
			targetUrl = PAYURL;
			
		else
			targetUrl = this.PAYURL;
		
        // Missing or invalid order data ends the activity before any UI is shown; customData alone
        // may be null.
        if(vamount <= 0 || description == null || gross == null || currency == null || productId == null){
        	Log.e("PaymentMobile","params error: [vamount=" + vamount + ",description=" + description + ",gross=" + gross + ",currency=" + currency + ",productId=" + productId + "]"  );
        	finish();
        	return;
        }
        
        // Sets the phone before any post, because postHtml sends Payelex.phone.
        Payelex.setPhone(this);
		
		LayoutInflater inflate = LayoutInflater.from(this);
		
        // root is kept as the list screen; the input screen's close button returns to it with
        // setContentView(root).
        LinearLayout root = (LinearLayout) inflate.inflate(ClassUtil.getIDfromR(this, "layout", "elex_pay_listview"),null);
        
        setContentView(root);        
        
        TextView tv = (TextView)findViewById(ClassUtil.getIDfromR(this, "id", "payelexDes"));
        if(tv != null){
        	tv.setText(ClassUtil.getResourceString(this, "pay_description") + description + "(" + gross + " " + currency + ")");
        }
        
        //listview
        
        ListView listView = (ListView) findViewById(ClassUtil.getIDfromR(this,"id", "elex_pay_listview"));
        LinearLayout footerView = (LinearLayout) inflate.inflate(ClassUtil.getIDfromR(this, "layout", "elex_pay_listview_footer"), null);
        
        // Added before setAdapter and marked not selectable, so tapping the footer never reaches
        // the click listener, which casts each item to Channel.
        listView.addFooterView(footerView, null, false);
        
        List<Channel> showList = getData();
       
        PayAdapter adapter = new PayAdapter(this, showList, listView);
        
        listView.setAdapter(adapter);
        
        //listview click item
        listView.setOnItemClickListener(new OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// getItemAtPosition goes through the list's footer-wrapping adapter, so the
        		// position maps straight to the Channel.
        		Channel channel = (Channel) parent.getItemAtPosition(position);
        		
        		PayelexMobileMall.this.channel = channel.getChannel();
        		PayelexMobileMall.this.method = channel.getMethod();
        		
        		if( channel.isSelfPay() ){
        			
        			needCheck = false;
        			
        			// Looked up by channel name, the same key getData used when it added sub-SDK
        			// channels.
        			AbstractSubSDK sdkPay = Payelex.getSubSDK().get( channel.getChannel() );
        			sdkPay.order(PayelexMobileMall.this);
        			
        		}else{
        		
	        		// A proxy URL takes priority over inputs and targetUrl: the order is posted
	        		// straight to the proxy.
	        		if(channel.getProxy() != null){
	        			postHtml(channel.getProxy());
						return ;
	        		}
	        		else{
	        			if(channel.getInputs().size() > 0){
	        			
		        			LinearLayout rootInput = (LinearLayout) inflate.inflate(ClassUtil.getIDfromR(PayelexMobileMall.this,"layout","elex_pay_listinput"),null);
		        			setContentView(rootInput);
		        			
		        			for(final ChannelInput input : channel.getInputs() ){
		        				LinearLayout linerNew = getLinearLayout();
		        			
		        				TextView tv = getTextview(input.getCaption() + "：");
		        				linerNew.addView( tv );
		        			
		        				// Only select inputs get a control; inputs of any other type show
		        				// just their caption.
		        				if(input.getType().equals("select")){
		        					
		        					// Options become key/value pairs in the options map's
		        					// iteration order; the key is what gets posted.
		        					InputSelectData[] datas = new InputSelectData[input.getOptions().size()];
		        					int i = 0;
		        					for( String s : input.getOptions().keySet() ){
		        						datas[i] = new InputSelectData(s,input.getOptions().get(s));
		        						i++;
		        					}
		        					
		        					final Spinner spinner = getInputSelect(datas);
		        					
		        					spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
		        						@Override
		        						public void onItemSelected(AdapterView<?> spinnerParent,View selectedView, int selectedPosition, long selectedId) {
		        							InputSelectData tmp = (InputSelectData)spinner.getAdapter().getItem(selectedPosition);

		        							// Stores the selected option's key under the input
		        							// name. Spinner also reports its first selection after
		        							// layout, so the first option is usually stored
		        							// without a tap.
		        							otherinput.put(input.getName(),tmp.getKey());
		        						}
		        						@Override
		        						public void onNothingSelected(AdapterView<?> parent) {
		        						}
		        					});
		        					linerNew.addView(spinner);
		        				}
		        				rootInput.addView(linerNew);
		        			}
		        			
		        			Button close = (Button) findViewById(ClassUtil.getIDfromR(PayelexMobileMall.this,"id","elex_pay_listinput_closebtn"));
		        			close.setOnClickListener(new OnClickListener(){
		      					@Override
		      					public void onClick(View v) {
		      						// Returns to the list; values already in otherinput stay and
		      						// are sent with any later post.
		      						PayelexMobileMall.this.setContentView(root);  
		      					}
		        			});
		        			
		        			Button ok = new Button(PayelexMobileMall.this);
		        			ok.setText(ClassUtil.getResourceString(PayelexMobileMall.this,"user_ok"));
		        			ok.setBackgroundResource(ClassUtil.getIDfromR(PayelexMobileMall.this,"drawable", "elex_pay_listview_backbg"));
		        			
		        			LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        			layout.gravity = Gravity.CENTER;
		        			layout.topMargin = 20;
		        			ok.setLayoutParams(layout);
		        			ok.setPadding(20, 10, 20, 10);
		        			ok.setTextColor(Color.WHITE);
		        			ok.setTextSize(14);
		        			
		        			rootInput.addView(ok);
		        			
		        			ok.setOnClickListener( new OnClickListener(){
		        				@Override
								public void onClick(View v) {
		        					//提交
		        					PayelexMobileMall.this.postHtml(targetUrl);
		    					}
		        			});
	        			
		        			return;
	        			}
	        			else{
	        				// A channel with no proxy and no inputs posts the order at once.
	        				PayelexMobileMall.this.postHtml(targetUrl);
	        			}
	        		}
        		}
			}
        });
        
        Button back = (Button) findViewById(ClassUtil.getIDfromR(this,"id","elex_pay_backbtn"));
        if(back != null){
        	back.setOnClickListener( new OnClickListener(){
        		@Override
				public void onClick(View v) {
        			PayelexMobileMall.this.finish();
				}
        	});
        }
    }
	//end oncreate
	
	@Override  
    protected void onResume() {
		// Applies Payelex.screenSetting on every resume, setting the orientation only when it
		// differs from the one requested now.
		if (Payelex.screenSetting == Payelex.PORTRAIT) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		if (Payelex.screenSetting == Payelex.LANDSCAPE) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
        super.onResume();
    }  
    
    @Override  
    protected void onStop() {
    	if(progress != null)
    		progress.dismiss();
    	
    	// Leaving while a checkout page is showing starts beginCheck(1, 0).
    	if( this.needCheck ){
    		Payelex.beginCheck(1, 0);
    	}
		
        super.onStop();  
    }  
    
    @Override  
    protected void onDestroy() {
    	// Stops and releases the WebView if a payment page was opened; the list-only screen never
    	// creates one.
    	if(webView != null){
    		webView.stopLoading();
    		webView.destroy();
    	}
        super.onDestroy();  
    }  
	
    /**
	 * javascript interface
	 *
	 */
	private class AndroidBridge {
	    /**
	     * Page script calls android.call(arg) off the UI thread. "callback" starts beginCheck(3,
	     * 0) and "back" finishes the activity; null and any other value do nothing.
	     */
	    @JavascriptInterface
	    public void call( final String arg ) { 
	        handler.post(new Runnable() {
	            public void run() {
	            	if(arg != null){
        				if( arg.equals("callback") ){
        					//回调开始
        					Payelex.beginCheck(3, 0);
        				}
        				else if(arg.equals("back")){
        					PayelexMobileMall.this.finish();
        				}
        			}
	            }
	        });
	    }
	}
	private class MokreditJS {

		/**
		 * Page script calls mokredit.close() to finish the activity.
		 */
		@JavascriptInterface
		public void close() {
			PayelexMobileMall.this.finish();
		}
	}
}
