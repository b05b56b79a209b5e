/*
 * Short-lived activity that hosts the Google Play purchase flow. On creation it asks
 * Payelex.googleplay to place the order with this activity, sends the result back to it in
 * onActivityResult, and then always finishes.
 */
package com.calrolin.payment.v3.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrolin.payment.v3.utils.L;

public class PayelexGooglePlay extends Activity{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is called only when handleResult returns true.
		if (Payelex.googleplay.handleResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Finishes after any result, so the activity never stays on screen once the purchase flow
		// returns.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once if add(SDK_GOOGLEPLAY) never set up the Google Play sub-SDK.
		if(Payelex.googleplay != null) {
			Payelex.googleplay.order(this);
		} else {
			L.e("Google Play Is Null!");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
