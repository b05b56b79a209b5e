/*
 * Checks the game screen's start-up message to native code, where it routes activity results and
 * the back key, and the static bridge methods the native side calls. Native calls are read back as
 * GameNative log lines, and the SDK classes' static event lists show what the screen told them.
 * Those lists keep entries from every screen built, so tests read only the latest entries or clear
 * the list first.
 */
package com.lorvorix.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.GoogleGameServiceHelper;
import com.lorvorix.ext.DeviceHelper;
import com.lorvorix.inapp.GooglePurchase;
import com.parse.ParseInstallation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BattleAlertTest {

    /**
     * Every GameNative message in the order logged, including start-up lines of each screen built
     * since the log was last cleared.
     */
    static List<String> nativeLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameNative")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startSendsDeviceJsonAndAbValuesToNative() throws Exception {
        // Quotes, a backslash and a newline check that the screen escapes both values into valid
        // JSON: parsing must give them back unchanged.
        String deviceId = "dev\"1\\x", serverId = "http://s.example/\"q\"\n";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BattleAlert.class)
                .putExtra("DeviceId", deviceId).putExtra("ServerId", serverId);
        Robolectric.buildActivity(BattleAlert.class, intent).setup();

        List<String> log = nativeLog();
        // The first native call is initData with the device JSON: ch is google, push is the Parse
        // installation id, plus the app name and version code 1.
        assertTrue(log.get(0).startsWith("initData "));
        JSONObject info = new JSONObject(log.get(0).substring("initData ".length()));
        assertEquals(deviceId, info.getString("id"));
        assertEquals(serverId, info.getString("url"));
        assertEquals("google", info.getString("ch"));
        assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(), info.getString("push"));
        assertEquals("Empire Siege", info.getString("name"));
        assertEquals("1", info.getString("vc"));
        assertTrue(log.containsAll(Arrays.asList("nativeSetABTestValue ABTestPersianRechargeGear true",
                "nativeSetABTestValue TestPersianGear2 true", "nativeSetABTestValue ABTestPerian2ndTime true")));

        // Without extras: the device's own id and the manifest's server url.
        ShadowLog.clear();
        BattleAlert plain = Robolectric.buildActivity(BattleAlert.class).setup().get();
        info = new JSONObject(nativeLog().get(0).substring("initData ".length()));
        assertEquals("YOUR_SERVER_URL", info.getString("url"));
        assertEquals(String.valueOf(DeviceHelper.getDeviceId()), info.getString("id"));
        // A screen started without extras reports isRelease as false here.
        assertFalse(plain.isRelease());
    }

    @Test
    public void backKeyAndActivityResultsGoWhereSent() {
        BattleAlert game = Robolectric.buildActivity(BattleAlert.class).setup().get();
        // Request code 9001 goes to the game-services helper.
        game.onActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals("onActivityResult 9001 -1", last(GoogleGameServiceHelper.events));

        // With DialogType null, another code, here 77, reaches PluginWrapper and then
        // FacebookWrapper; the last two events show that order, and 0 is RESULT_CANCELED.
        BattleAlert.DialogType = null;
        game.onActivityResult(77, Activity.RESULT_CANCELED, null);
        List<String> plugins = PluginWrapper.events;
        assertEquals("PluginWrapper onActivityResult 77 0", plugins.get(plugins.size() - 2));
        assertEquals("FacebookWrapper onActivityResult 77 0", last(plugins));

        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void nativeBridgeCalls() {
        BattleAlert game = Robolectric.buildActivity(BattleAlert.class).setup().get();
        AppsFlyerLib.events.clear();
        // Only the five pack sizes 500, 1200, 2500, 6500 and 14000 are tracked, at 4.99 up to
        // 99.99; zero, negative and in-between amounts add nothing, which the exact list
        // comparison checks.
        for (int gem : new int[] { 500, 1200, 2500, 6500, 14000, 0, -500, 100, 501 }) {
            BattleAlert.sendIAPSuccessEventToAppsFlyer(gem);
        }
        assertEquals(Arrays.asList("sendTrackingWithEvent purchase 4.99", "sendTrackingWithEvent purchase 9.99",
                "sendTrackingWithEvent purchase 19.99", "sendTrackingWithEvent purchase 49.99",
                "sendTrackingWithEvent purchase 99.99"), AppsFlyerLib.events);

        // Message code 444444 makes the screen send initData with TESTDATA.
        BattleAlert.sendMessage(444444);
        assertEquals("initData TESTDATA", last(nativeLog()));
        // Billing is disposed first so the check shows that the init message, here with a null
        // payload, creates mHelper again once the looper runs.
        GooglePurchase.dispose();
        BattleAlert.sendMessage(GooglePurchase.Code_Google_Purchase_Init, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(GooglePurchase.mHelper);

        assertEquals("google", BattleAlert.getChannel());
        assertEquals("Empire Siege", BattleAlert.getAppName());
        assertEquals(R.drawable.icon, BattleAlert.getAppIcon());
        // alert shows its dialog at once, while toast is queued and appears only after idling.
        BattleAlert.alert("hello");
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        BattleAlert.toast(R.string.sys_loading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(R.string.sys_loading), ShadowToast.getTextOfLatestToast());

        View decor = game.getWindow().getDecorView();
        // After setup the navigation bar is hidden; setSystemUIVisible(true) clears that flag.
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        game.setSystemUIVisible(true);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Under Robolectric no top activity name is found, and the app is not seen as in the
        // foreground.
        assertNull(BattleAlert.getTopActivityName(game));
        assertFalse(BattleAlert.isAppInForeground(game));
    }

    /**
     * Latest entry; an empty list throws IndexOutOfBoundsException.
     */
    static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
