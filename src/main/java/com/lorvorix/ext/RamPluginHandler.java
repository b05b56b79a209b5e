/*
 * Takes plugin message codes and runs the matching GooglePurchase step on the main thread; codes
 * it does not know are only logged.
 */
package com.lorvorix.ext;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lorvorix.inapp.GooglePurchase;

/**
 * Runs the game's plugin messages (BattleAlert.sendMessage) on the main thread.
 */
public class RamPluginHandler extends Handler {

	public RamPluginHandler() {
		// Bound to the main looper, so messages sent from any thread are handled on the UI thread.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case GooglePurchase.Code_Google_Purchase_Init:
			GooglePurchase.initIAB();
			break;
		case GooglePurchase.Code_Google_Purchase_Inventory:
			GooglePurchase.queryInventory();
			break;
		default:
			// Unknown codes are logged with their payload and otherwise ignored.
			Log.d("RamPluginHandler", "unhandled message " + msg.what + " " + msg.obj);
			break;
		}
	}
}
