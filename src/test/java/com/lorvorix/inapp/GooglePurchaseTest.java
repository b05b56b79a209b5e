/*
 * Drives the game's Google Play purchase path under Robolectric. Each test starts a fresh
 * BattleAlert screen with billing set up, then asks GooglePurchase to buy, consume or list items,
 * and answers the store screen through the shadow activity. What reached the game's native side is
 * then read from log lines tagged GameNative, and the SDK classes' static event lists show the
 * tracking calls. The main looper is idled after each step so that work queued there has run
 * before anything is asserted.
 */
package com.lorvorix.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.leanplum.Leanplum;
import com.lorvorix.inapp.util.IabHelper;
import com.lorvorix.rts.BattleAlert;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    /**
     * Purchase data the store screen returns: %s takes the product id, and developerPayload extra1
     * matches the payload every doPurchase call here passes.
     */
    static final String PAID = "{\"productId\":\"%s\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\",\"developerPayload\":\"extra1\"}";
    BattleAlert game;

    @Before
    public void startGameAndSetUpBilling() {
        // Dispose and the store reset run before the screen is built because GooglePurchase and
        // the IabHelper store are static, and purchases from an earlier test would otherwise still
        // be owned.
        GooglePurchase.dispose();
        IabHelper.resetStore();
        game = Robolectric.buildActivity(BattleAlert.class).setup().get();
        // AppsFlyerLib.events is a static list that start-up can add to; clearing it here lets
        // tests compare the whole list.
        AppsFlyerLib.events.clear();
        // Init goes through the screen's message path and runs only once the looper is idled; the
        // log is cleared afterwards so payStatus sees only lines from the test itself.
        BattleAlert.sendMessage(GooglePurchase.Code_Google_Purchase_Init);
        idle();
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Native calls as "tag payload". */
    static List<String> payStatus() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameNative")) {
            // 18 is the length of "onGooglePayStatus ", so each entry keeps just the status, e.g.
            // "PRODUCT_HANDLE {...}".
            if (item.msg.startsWith("onGooglePayStatus ")) lines.add(item.msg.substring(18));
        }
        return lines;
    }

    static JSONObject handled(String line) throws Exception {
        // Fails, showing the line, unless it is a PRODUCT_HANDLE status; 15 strips "PRODUCT_HANDLE
        // " and leaves the JSON object.
        assertTrue(line, line.startsWith("PRODUCT_HANDLE "));
        return new JSONObject(line.substring(15));
    }

    /** Buys productId and answers the store's screen with resultCode and the purchase JSON (null: none). */
    Intent buy(String productId, String coins, int resultCode, String json) {
        GooglePurchase.doPurchase(productId, "extra1", coins);
        // The store screen that doPurchase started for result; the reply is delivered against this
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent data = new Intent();
        // Without json the reply has no purchase data, as a cancelled store screen gives.
        if (json != null) {
            data.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
        }
        shadowOf(game).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    @Test
    public void paidPurchaseReachesNativeAppsFlyerAndLeanplum() throws Exception {
        String json = String.format(PAID, "coin_id_500_inapp");
        buy("coin_id_500_inapp", "500", Activity.RESULT_OK, json);
        JSONObject handled = handled(payStatus().get(0));
        assertEquals("purchase", handled.getString("tag"));
        assertEquals("inapp", handled.getString("type"));
        assertEquals(json, handled.getString("info"));
        assertEquals("sig", handled.getString("signature"));
        // 500 coins are tracked as 4.99 in AppsFlyer; Leanplum gets the same price in millionths
        // (4990000) in USD, and no alert is shown.
        assertEquals("[sendTrackingWithEvent purchase 4.99]", AppsFlyerLib.events.toString());
        assertTrue(Leanplum.events.contains("trackGooglePlayPurchase coin_id_500_inapp 4990000 USD"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void vipIdTakesTheSubscriptionFlow() throws Exception {
        // A vip_month purchase is launched with type subs and comes back tagged Subscription
        // instead of purchase.
        Intent started = buy("vip_month", "0", Activity.RESULT_OK, String.format(PAID, "vip_month"));
        assertEquals(IabHelper.ITEM_TYPE_SUBS, started.getStringExtra("type"));
        JSONObject handled = handled(payStatus().get(0));
        assertEquals("Subscription", handled.getString("tag"));
        assertEquals("subs", handled.getString("type"));
    }

    @Test
    public void cancelAlertsNothingOtherFailuresAlert() {
        // A cancelled screen with no data shows no alert, while an OK result whose data is not
        // JSON alerts and sends nothing to native code or AppsFlyer.
        buy("coin_id_500_inapp", "500", Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        buy("coin_id_500_inapp", "500", Activity.RESULT_OK, "{not json");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Failed to parse purchase data."));
        assertTrue(payStatus().isEmpty());
        assertTrue(AppsFlyerLib.events.isEmpty());

        // Launching before billing is set up fails and alerts too.
        GooglePurchase.dispose();
        GooglePurchase.doPurchase("coin_id_500_inapp", "extra1", "500");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not set up"));
        assertFalse(GooglePurchase.mPurchaseShow);
    }

    @Test
    public void resultAfterFailedLaunchReachesFacebook() {
        // With billing disposed, a result for request code 64206 is not taken by purchases and
        // reaches both plugin wrappers, PluginWrapper first; -1 is RESULT_OK.
        GooglePurchase.dispose();
        GooglePurchase.doPurchase("coin_id_500_inapp", "extra1", "500");
        PluginWrapper.events.clear();
        shadowOf(game).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertEquals("[PluginWrapper onActivityResult 64206 -1, FacebookWrapper onActivityResult 64206 -1]",
                PluginWrapper.events.toString());
    }

    @Test
    public void inventoryQuerySendsOwnedSkuAndEnd() throws Exception {
        String json = String.format(PAID, "coin_id_1200_inapp");
        buy("coin_id_1200_inapp", "1200", Activity.RESULT_OK, json);
        // Cleared after the buy so only the inventory query's lines are read.
        ShadowLog.clear();
        BattleAlert.sendMessage(GooglePurchase.Code_Google_Purchase_Inventory);
        idle();
        // Expected order: one owned PRODUCT_HANDLE for the single bought item, then "sku {json}"
        // lines, then a closing "sku_add_over sku_add_over"; the sublist skips the first and last
        // lines.
        List<String> sent = payStatus();
        JSONObject owned = handled(sent.get(0));
        assertEquals("owned", owned.getString("tag"));
        assertEquals(json, owned.getString("info"));
        List<String> skus = new ArrayList<String>();
        for (String line : sent.subList(1, sent.size() - 1)) {
            assertTrue(line.startsWith("sku "));
            skus.add(new JSONObject(line.substring(4)).getString("productId"));
        }
        // Five products are listed, among them the one just bought and coin_id_14000_inapp.
        assertEquals(5, skus.size());
        assertTrue(skus.contains("coin_id_1200_inapp") && skus.contains("coin_id_14000_inapp"));
        assertEquals("sku_add_over sku_add_over", sent.get(sent.size() - 1));
    }

    @Test
    public void consumeRetryFailingGoesBackAsConsume() throws Exception {
        String owned = String.format(PAID, "coin_id_500_inapp");
        buy("coin_id_500_inapp", "500", Activity.RESULT_OK, owned);
        ShadowLog.clear();
        // Three consumes are queued before idling: the owned purchase, a product never bought, and
        // data that is not JSON; none of them sends a status.
        GooglePurchase.doConsume("inapp", owned, "sig", "true");
        GooglePurchase.doConsume("inapp", String.format(PAID, "coin_id_2500_inapp"), "sig", "false");
        GooglePurchase.doConsume("inapp", "{broken", "sig", "true");
        idle();
        assertTrue(payStatus().isEmpty());

        // Consuming the same purchase a second time is reported exactly once, tagged consume and
        // carrying the same purchase data.
        GooglePurchase.doConsume("inapp", owned, "sig", "true");
        idle();
        JSONObject handled = handled(payStatus().get(0));
        assertEquals("consume", handled.getString("tag"));
        assertEquals(owned, handled.getString("info"));
        assertEquals(1, payStatus().size());
    }
}
