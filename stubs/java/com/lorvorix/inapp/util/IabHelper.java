// Stand-in for the Play billing client's IabHelper: there is no Play Store here. Setup succeeds
// asynchronously. A purchase flow starts the store's purchase screen (ACTION_PURCHASE with the
// extras sku, type, payload) for result and waits; only that result, delivered to
// handleActivityResult, pays: RESULT_OK with RESPONSE_INAPP_PURCHASE_DATA (the purchase JSON) and
// RESPONSE_INAPP_SIGNATURE makes the purchase owned, anything else is a user cancel. Owned purchases
// are kept in a static map (the store's side); queries answer them and the details of asked SKUs
// that the catalog holds: the JSON array in <user.dir>/stubs/store-catalog.json.
package com.lorvorix.inapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ACTION_PURCHASE = "com.lorvorix.inapp.util.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String TAG = "IabHelper";

    /** The store's owned purchases by SKU. */
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private int mRequestCode = -1;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The context is ignored, and there is no public-key argument: the Play billing helper takes a
     * base64 key here for checking purchase signatures.
     */
    public IabHelper(Context ctx) {
    }

    /**
     * Setup always reports success on the main looper, whereas the Play billing helper binds to
     * the billing service and can fail when it is missing or billing is unsupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Always true here; the Play billing helper answers what the service reported during setup.
     */
    public boolean subscriptionsSupported() {
        return true;
    }

    public void dispose() {
        mSetupDone = false;
        mPurchaseListener = null;
        mRequestCode = -1;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, "");
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        Log.d(TAG, "Purchase screen for " + sku + " (" + itemType + "), request " + requestCode);
        mRequestCode = requestCode;
        mPurchasingItemType = itemType;
        mPurchaseListener = listener;
        // A plain intent is started for result; the Play billing helper gets a buy intent from the
        // service and starts it with startIntentSenderForResult.
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku)
                .putExtra("type", itemType).putExtra("payload", extraData), requestCode);
    }

    /** True when the result belongs to the purchase screen this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRequestCode = -1;
        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Null data, a non-OK result code or missing purchase data or signature all count as a
        // user cancel here; the Play billing helper reports a cancel only for RESULT_CANCELED and
        // reports other errors for the rest.
        if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase;
        try {
            // The signature is kept but not verified, unlike the Play billing helper, which
            // rejects a purchase whose signature fails against the public key.
            purchase = new Purchase(mPurchasingItemType, json, signature);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return true;
        }
        sOwned.put(purchase.getSku(), purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Nothing stops a second async call while one is pending; the Play billing helper throws
        // IllegalStateException for that.
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                inv.mPurchaseMap.putAll(sOwned);
                if (querySkuDetails) {
                    List<String> skus = new ArrayList<String>(sOwned.keySet());
                    if (moreSkus != null) skus.addAll(moreSkus);
                    try {
                        JSONArray catalog = new JSONArray(new String(Files.readAllBytes(
                                new File(System.getProperty("user.dir"), "stubs/store-catalog.json").toPath()), "UTF-8"));
                        for (int i = 0; i < catalog.length(); i++) {
                            JSONObject item = catalog.getJSONObject(i);
                            if (skus.contains(item.getString("productId")))
                                inv.mSkuMap.put(item.getString("productId"), new SkuDetails(item.toString()));
                        }
                    } catch (Exception e) {
                        listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Store catalog unreadable: " + e), null);
                        return;
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        mHandler.post(new Runnable() {
            public void run() {
                // Subscription purchases are consumed like any other, whereas the Play billing
                // helper refuses to consume them.
                Purchase owned = sOwned.get(purchase.getSku());
                if (owned != null && owned.getToken().equals(purchase.getToken())) {
                    sOwned.remove(purchase.getSku());
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
                }
            }
        });
    }

    /** Forgets every owned purchase, as a fresh store account. */
    public static void resetStore() {
        sOwned.clear();
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
