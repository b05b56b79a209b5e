// Stand-in for the carrier billing that the TWM and MM sub-SDKs pay through: a payment answers
// asynchronously on the main looper, unpaid unless a test's own setNextPaid(true) made the next
// one paid (with a new order id).
package com.lorvorix.stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class CarrierBilling {
    public interface Callback {
        /** orderId is null when unpaid. */
        void onResult(boolean paid, String orderId);
    }

    private static boolean nextPaid = false;
    private static int orders = 0;

    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public static void pay(Context context, String code, final Callback cb) {
        final boolean paid = nextPaid;
        nextPaid = false;
        final String orderId = paid ? "CB" + System.currentTimeMillis() + "-" + (++orders) : null;
        Log.i("CarrierBilling", "pay " + code + (paid ? ": paid, order " + orderId : ": unpaid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cb.onResult(paid, orderId);
            }
        });
    }
}
