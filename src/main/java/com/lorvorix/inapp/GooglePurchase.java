/*
 * Bridges Google Play in-app billing to native game code through one shared IabHelper held in a
 * static field. initIAB creates and sets up that helper once, and each public entry point calls it
 * first. doPurchase, queryInventory and doConsume start asynchronous helper operations, and their
 * listeners report results through the two callC overloads. Those overloads pack the data and post
 * it to the GL thread, where the native onGooglePayStatus receives a tag and a payload.
 * mPurchaseShow and BattleAlert.DialogType are shared flags that are set when a purchase flow
 * opens and cleared by its listener or by the launch failure path.
 */
package com.lorvorix.inapp;

import android.util.Log;

import com.leanplum.Leanplum;
import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.inapp.util.IabResult;
import com.lorvorix.inapp.util.Inventory;
import com.lorvorix.inapp.util.Purchase;
import com.lorvorix.inapp.util.SkuDetails;
import com.lorvorix.rts.BattleAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase {


    public static final String MyName = "GooglePurchase";

    /**
     * Shared by every method and listener here; it stays null until initIAB runs and becomes null
     * again after dispose.
     */
    public static IabHelper mHelper = null;
    /**
     * True from the moment a purchase flow is launched until its listener or the launch catch
     * block resets it.
     */
    public static boolean mPurchaseShow = false;

    public static final int Code_Google_Purchase_Init=2000;
    public static final int Code_Google_Purchase_Inventory=2001;
    public static final int Code_Google_Purchase_Purchase=2002;
    public static final int Code_Google_Purchase_Consume=2003;


    public GooglePurchase()
    {


    }
    /**
     * Creates the helper only when none exists, so repeated calls reuse one helper. Setup finishes
     * asynchronously, so this method returns before the listener runs.
     */
    public static void initIAB()
    {
        if(mHelper==null)
        {
            BattleAlert.log("call initIAB");
            // create the helper, passing it our context
            mHelper = new IabHelper(BattleAlert.getInstance());

            BattleAlert.log("Starting setup.");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        BattleAlert.log("PURCHASE_ENABLED");
                        // Only a successful setup sends the inventory message code to BattleAlert;
                        // a failed setup is just logged.
                        BattleAlert.sendMessage(Code_Google_Purchase_Inventory);
                    } else {
                        BattleAlert.log("PURCHASE_DISABLED");
                    }
                    if (mHelper.subscriptionsSupported()) {
                        BattleAlert.log("PURCHASE_SUB_ENABLED");
                    } else {
                        BattleAlert.log("PURCHASE_SUB_DISABLED");
                    }
                }
            });
        }
    }

    /**
     * Chooses a billing flow by product id and reports the outcome through callC. The product id,
     * the extra payload and coinNum come from the caller; coinNum is only used for the AppsFlyer
     * success event.
     */
    public static void doPurchase(String strProductId,String extra,final String coinNum)
    {
        initIAB();

        BattleAlert.log("call doPurchase");
        BattleAlert.DialogType = "GooglePurchase";
        // Dividing by 1000 before negating keeps the code between 0 and 2147483, and the negation
        // cannot overflow. For example, -2,000,000,000 / 1000 = -2,000,000, which becomes
        // 2,000,000.
        int nRequestCode = BattleAlert.RANDOM.nextInt()/1000;
        if (nRequestCode < 0) {
            nRequestCode = -nRequestCode;
        }

        BattleAlert.log("ProductId, " + strProductId);
        BattleAlert.log("extra, " + extra);
        BattleAlert.log("requestCode, " + nRequestCode);


        try
        {
            mPurchaseShow = true;

            // Any id containing "vip", such as "vip_month", takes the subscription flow. Ids like
            // "coin_id_500_inapp" take the one-time purchase flow.
            if(strProductId.indexOf("vip")>=0)
            {

                mHelper.launchSubscriptionPurchaseFlow(BattleAlert.getInstance(), strProductId, nRequestCode,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                mPurchaseShow = false;
                                // DialogType is cleared only while it still holds the value set at
                                // the start of doPurchase, so a dialog type set in the meantime is
                                // left in place.
                                if (BattleAlert.DialogType == "GooglePurchase") {
                                    BattleAlert.DialogType = null;
                                }

                                BattleAlert.log("Subscription Purchase finished: " + result + ", purchase: " + purchase);

                                if (result.isFailure()) {
                                    BattleAlert.log("Error Subscription purchasing: " + result);
                                } else {
                                    BattleAlert.log("Success Subscription purchasing: " + result);
                                    // A successful subscription goes to native code tagged
                                    // "Subscription". The Leanplum tracking done for one-time
                                    // purchases is not done here.
                                    callC(purchase,"Subscription");

                                    // A coinNum that is not an integer makes parseInt throw; the
                                    // exception is swallowed and no AppsFlyer event is sent.
                                    try {
                                        BattleAlert.sendIAPSuccessEventToAppsFlyer(Integer.parseInt(coinNum));
                                    } catch (Exception e) {};
                                }

                                BattleAlert.log("End Subscription purchasing flow.");
                                mPurchaseShow = false;
                            }

                        }, extra);
            }
            else {

                mHelper.launchPurchaseFlow(BattleAlert.getInstance(), strProductId, nRequestCode,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                mPurchaseShow = false;
                                if (BattleAlert.DialogType == "GooglePurchase") {
                                    BattleAlert.DialogType = null;
                                }

                                BattleAlert.log("Purchase finished: " + result + ", purchase: " + purchase);

                                if (result.isFailure()) {
                                    BattleAlert.log("Error purchasing: " + result);

                                    // Every failure is logged, but a user cancel is not shown to
                                    // the user.
                                    if(result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED)
                                    {
                                        BattleAlert.alert(result.getMessage());
                                    }
                                } else {
                                    BattleAlert.log("Success purchasing: " + result);
                                    callC(purchase, "purchase");
                                    // A second inventory query gets the price details of the SKU
                                    // just bought, so that Leanplum can be given the product id,
                                    // price in micros and currency code together with the signed
                                    // purchase data.
                                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                        @Override
                                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                            final SkuDetails detail = inv.getSkuDetails(purchase.getSku());

                                            try {
                                                // Parses the SKU details' string form as JSON. A
                                                // missing field or bad format is logged under the
                                                // "Leanplum" tag, and any other exception is
                                                // ignored.
                                                JSONObject skuDetailsJson = new JSONObject(detail.toString());

                                                Leanplum.trackGooglePlayPurchase(skuDetailsJson.getString("productId"),

                                                        skuDetailsJson.getLong("price_amount_micros"),
                                                        skuDetailsJson.getString("price_currency_code"),

                                                        purchase.getOriginalJson(), purchase.getSignature());
                                            } catch (JSONException e) {
                                                Log.e("Leanplum", "Cannot get purchase price from improperly formatted SKU");
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });

                                    try {
                                        BattleAlert.sendIAPSuccessEventToAppsFlyer(Integer.parseInt(coinNum));
                                    } catch (Exception e) {};
                                }

                                BattleAlert.log("End purchasing flow.");
                                mPurchaseShow = false;
                            }
                        }, extra);
            }


        }
        catch (Exception e)
        {
            // An exception while launching either flow resets the flags and shows the message to
            // the user.
            mPurchaseShow = false;
            BattleAlert.DialogType = null;

            BattleAlert.log(e.getMessage());
            BattleAlert.alert(e.getMessage());

        }

    }


    /**
     * Asks for details on a fixed list of fifteen SKUs: five coin packs and boat upgrades 2
     * through 11. The results are sent to native code as separate messages.
     */
    public static void queryInventory()
    {
        initIAB();

        BattleAlert.log("call queryInventory");

        List<String> productIdList = new ArrayList<String>();

        productIdList.add("coin_id_500_inapp");
        productIdList.add("coin_id_1200_inapp");
        productIdList.add("coin_id_2500_inapp");
        productIdList.add("coin_id_6500_inapp");
        productIdList.add("coin_id_14000_inapp");

        productIdList.add("boat_upgrade_2");
        productIdList.add("boat_upgrade_3");
        productIdList.add("boat_upgrade_4");
        productIdList.add("boat_upgrade_5");
        productIdList.add("boat_upgrade_6");
        productIdList.add("boat_upgrade_7");
        productIdList.add("boat_upgrade_8");
        productIdList.add("boat_upgrade_9");
        productIdList.add("boat_upgrade_10");
        productIdList.add("boat_upgrade_11");


        mHelper.queryInventoryAsync(true, productIdList,
                new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inventory) {
                        BattleAlert.log("Query inventory finished.");

                        // Is it a failure?
                        if (result.isFailure()) {
                            BattleAlert.log("Failed to query inventory: " + result);
                        }
                        else
                        {
                            BattleAlert.log("Success to query inventory: " + result);

                            // Each owned purchase is sent as its own "owned" message. Each SKU
                            // detail is then sent as a "sku" message whose payload is the details'
                            // string form.
                            List<Purchase> thePurchaseList = inventory.getAllPurchases();
                            for (Purchase purchase : thePurchaseList)
                            {
                                callC(purchase, "owned");
                            }

                            List<SkuDetails> theSkuList = inventory.getAllSkus();
                            for(SkuDetails skuDetails : theSkuList)
                            {
                                callC("sku", skuDetails.toString());
                            }

                        }

                        // "sku_add_over" is sent whether the query failed or succeeded, so native
                        // code always gets an end marker.
                        callC("sku_add_over", "sku_add_over");
                        BattleAlert.log("End query inventory flow.");

                    }

                });
    }

    /**
     * Rebuilds a Purchase from the item type, JSON and signature supplied by the caller, then
     * consumes it asynchronously.
     */
    public static void doConsume(final String itemType,final  String jsonPurchaseInfo,final  String signature,final String isReTry)
    {
        initIAB();

        BattleAlert.log("call doConsume");

        try
        {
            Purchase thePurchase = new Purchase(itemType,jsonPurchaseInfo,signature);
            // Only the exact string "true" sets the retry flag. A null isReTry throws here, and
            // the catch below logs it.
            thePurchase.isReTry = isReTry.equals("true");

            mHelper.consumeAsync(thePurchase, new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    BattleAlert.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (result.isSuccess()) {
                        BattleAlert.log("Consumption successful. Provisioning.");
                    }
                    else {
                        // A failed consume goes back to native code tagged "consume" only when the
                        // retry flag is set. Without it, the failure is only logged.
                        if(purchase.isReTry)
                            callC(purchase, "consume");
                    }
                }
            });
        }
        catch (Exception e)
        {
            BattleAlert.log("doConsume is fail, " + e.getMessage());
        }

    }

    public static void dispose()
    {
        BattleAlert.log("Destroying helper.");
        if (mHelper != null)
            mHelper.dispose();
        // Clearing the field makes the next initIAB build and set up a new helper.
        mHelper = null;
    }


    /**
     * Packs the tag, item type, original JSON and signature into one JSON object and sends it
     * under the "PRODUCT_HANDLE" tag. A null purchase sends nothing.
     */
    public static final void callC(final Purchase purchase, final String strTag)
    {

        if(purchase != null)
        {
            try
            {

                BattleAlert.log("Purchase data callC.");
                JSONObject myJsonObject = new JSONObject();
                myJsonObject.put("tag",strTag);
                myJsonObject.put("type",purchase.getItemType());
                myJsonObject.put("info",purchase.getOriginalJson());
                myJsonObject.put("signature",purchase.getSignature());
                callC("PRODUCT_HANDLE", myJsonObject.toString());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public static final void  callC(final String strTag, final String strMsg)
    {

        // Posts the native callback to the GL thread, so the native code receives billing results
        // there rather than on the thread that delivered them.
        BattleAlert.getInstance().runOnGLThread(new Runnable() {
                @Override public void run ()
                {
                    onGooglePayStatus(strTag,strMsg);
                }
        });
    }


    public static native void onGooglePayStatus(String strTag,String strPayload);


}
