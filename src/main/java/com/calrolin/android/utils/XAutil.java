/*
 * Posts a parameter set to a fixed logging endpoint with an async HTTP client, but only after
 * check confirms the set has both a source and a uid key; otherwise send just logs an error.
 */
package com.calrolin.android.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calrolin.android.model.Params;

public class XAutil {
	
	private static final String LOG_URL = "http://analytics.example/mobile/log";
	
	/**
	 * Both keys must be present; a Params missing either one is rejected by send.
	 */
	private static boolean check(Params p){
		return p.hasKey("source")&&p.hasKey("uid");
	
	}
	
	public static void send(Params params){
		if(!check(params)){
			L.e("Xa Auto Log Params Error!");
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(LOG_URL, params.getAsyncRarams(), new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(String content) {
					L.i("Xa Auto Log Return:"+content);
				}
			});
		}
	}

}
