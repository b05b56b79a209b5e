/*
 * Hosts the game's cocos2d-x activity: it sets up full-screen immersive display, starts the
 * analytics, ad, push, support and video SDKs, and forwards lifecycle callbacks to them. During
 * onCreate, initGameData gathers device, account, locale and build details into a JSON-style
 * string and hands it to native code through initData. The static m_instance reference, set in
 * onCreate and onNewIntent and cleared in onDestroy, is how the static helpers (sendMessage,
 * alert, toast, getChannel) reach the live activity. onActivityResult routes each result by its
 * request code and by the static DialogType to the game-services helper, the purchase helper or
 * the plugin layer.
 */
package com.lorvorix.rts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cocos2dx.ext.Native;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.GoogleGameServiceHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.helpshift.HelpshiftBridge;
import com.kamcord.android.Kamcord;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Variable;
import com.leanplum.callbacks.VariablesChangedCallback;
import com.lorvorix.ext.DeviceHelper;
import com.lorvorix.ext.RamPluginHandler;
import com.lorvorix.ext.UpdateHelper;
import com.lorvorix.ext.notify.NotifyManager;
import com.lorvorix.inapp.GooglePurchase;
import com.lorvorix.rts.advertiser.ChartBoostImpl;
import com.lorvorix.rts.util.CloudAnalysisManager;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

public class BattleAlert extends Cocos2dxActivity {
	public static final String TAG = "BattleAlertActivity";
	public static final String PREFER_KEY_ADVERTISINGID = "AdvertisingId";
	public static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Read by onActivityResult: when it equals "GooglePurchase", results go to the purchase helper
	 * before falling back to the superclass.
	 */
	public static String DialogType = null;
	private static BattleAlert m_instance = null;
	/**
	 * Set once the advertising-id lookup thread has started and never reset in this class, so
	 * getAdvertisingId starts at most one lookup while the class stays loaded.
	 */
	private static boolean isGetingAdvertisingId = false;
	private GoogleGameServiceHelper mGameServiceHelper;
	private RamPluginHandler theMsgHandler = null;
	private ApplicationInfo appInfo = null;
	/**
	 * Filled from the SERVER_URL metadata in initGameData; the exact value "release" switches the
	 * Testin setup to its release settings and enables the Umeng resume and pause calls.
	 */
	public String mStrServerUrl = "";
	/**
	 * True between onResume and onPause; read by onSessionStateChange.
	 */
	private boolean fbIsResumed = false;
	boolean isFBStateChange = false;
	SessionState state;
	/**
	 * Whole build.prop lines captured by checkSys, e.g. "ro.product.model=X" including the key;
	 * null means no match, and initGameData then reports the Build constant instead.
	 */
	private String sysMODEL = null;
	private String sysPRODUCT = null;
	private String sysFINGERPRINT = null;

	public boolean isRelease() {
		return "release".equals(mStrServerUrl);
	}

	/**
	 * Throws rather than returning null because the constructor call in onCreate may fail and its
	 * exception is swallowed there.
	 */
	public GoogleGameServiceHelper getGameServiceHelper() {
		if (mGameServiceHelper == null) {
			throw new IllegalStateException("mGameServiceHelper is null");
		}
		return mGameServiceHelper;
	}

	public RamPluginHandler getPluginHandler() {
		return theMsgHandler;
	}

	public boolean onAppExit() {
		return true;
	}

	/**
	 * Does nothing below KITKAT. show=false ORs HIDE_NAVIGATION, FULLSCREEN and IMMERSIVE_STICKY
	 * into the current flags; show=true clears just those bits, so other visibility bits set
	 * elsewhere are kept.
	 */
	public void setSystemUIVisible(boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = decorView.getSystemUiVisibility();
			int newUiOptions = uiOptions;
			// OR-ing the flag leaves the value unchanged only when the bit is already set; the
			// result is used only for logging.
			boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
			if (isImmersiveModeEnabled) {
				Log.i(TAG, "Is immersive mode mode on. ");
			} else {
				Log.i(TAG, "Is immersive mode mode off.");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (show) {
					newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				} else {
					newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (show) {
					newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
				} else {
					newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				if (show) {
					newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				} else {
					newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
			}
			decorView.setSystemUiVisibility(newUiOptions);
		}
	}

	private LeanplumActivityHelper helper;

	/**
	 * Created lazily so it exists whenever getResources, setContentView or a lifecycle method
	 * first asks for it, whichever comes first.
	 */
	private LeanplumActivityHelper getHelper() {
		if (helper == null) {
			// Initialize helper.
			helper = new LeanplumActivityHelper(this);
		}

		return helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Created on the main thread so that toast, which posts to this handler, shows its message
		// on the UI thread.
		mHandler = new Handler();
		// Assigned before super.onCreate so static helpers called during the rest of setup can
		// find the activity.
		m_instance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		if (isAvaiableHideBarUI()) {
			// Whenever the system reveals the bars, e.g. after the user swipes from an edge, the
			// listener hides them again.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
					new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							setSystemUIVisible(false);

						}
					});
			setSystemUIVisible(false);
		}

		// 取消强制更新
		UpdateHelper.cancelUpdate = true;

		// 以下代码用于保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must exist before any message arrives; sendMessage drops messages while it is null.
		theMsgHandler = new RamPluginHandler();
		try {
			// Loaded with metadata so getChannel can read RAM_CHANNEL; on failure appInfo stays
			// null and getChannel falls back to DeviceHelper.
			appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			if (e != null) {
				Log.d("debug", e.getMessage());
			}
		}

		// Must run before the isRelease check below, because it is what sets mStrServerUrl.
		initGameData();

		// google support purchase init
		GooglePurchase.mPurchaseShow = false;
		HelpshiftBridge.init(this);

		try {
			// Caught so a tracking failure does not stop the remaining SDK setup.
			initAppsFlyerSDK();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If construction fails the field stays null, which is why onStart, onStop and
			// onActivityResult check it first.
			mGameServiceHelper = new GoogleGameServiceHelper(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Leanplum.setAppIdForProductionMode("YOUR_LEANPLUM_APP_ID",
				"YOUR_LEANPLUM_PRODUCTION_KEY");
		Leanplum.setDeviceIdMode(Leanplum.DeviceIdMode.ADVERTISING_ID);
		LeanplumPushService.setGcmSenderId("YOUR_GCM_SENDER_ID");
		// Called after the app id, device-id mode and sender id are configured; the change handler
		// is registered right after.
		Leanplum.start(this);
		abtestChangedHander();

		// lean plum End
		if (isRelease()) { // release版使用key
			TestinAgent.init(this, "YOUR_TESTIN_RELEASE_APP_KEY", "android_market_global");
			TestinAgent.setUserInfo(DeviceHelper.getDeviceId());
			TestinAgent.setLocalDebug(false);
		} else {
			TestinAgent.init(this, "YOUR_TESTIN_DEBUG_APP_KEY", "android_market_global");
			TestinAgent.setUserInfo(DeviceHelper.getDeviceId());
			TestinAgent.setLocalDebug(true);
		}

		Kamcord.initKeyAndSecret("YOUR_KAMCORD_DEVELOPER_KEY",
				"YOUR_KAMCORD_DEVELOPER_SECRET", "Empire Siege");
		Kamcord.initActivity(this);
		Kamcord.setDefaultVideoTitle(getResources().getString(R.string.rts_video_default_title));
		Kamcord.setDefaultFacebookDescription(getResources().getString(R.string.rts_video_default_facebook_des));

		Kamcord.setVoiceOverlayEnabled(false);

		// The ad SDK is started here and then fed onStart, onStop, resume, pause, destroy and
		// back-press events by the matching overrides.
		ChartBoostImpl.getInstance().init(BattleAlert.this);
		clearNotify();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();

		try {
			CloudAnalysisManager.onStart();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mGameServiceHelper != null) {
			// Connecting in onStart pairs with the onStop call in onStop.
			mGameServiceHelper.onStart(this);
		}
		ChartBoostImpl.getInstance().onStart(this);
	}

	private void clearNotify() {
		NotifyManager.clearParseMsgCached(getApplicationContext());
		NotifyManager.clearNotify(getApplicationContext());
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		if (mGameServiceHelper != null) {
			mGameServiceHelper.onStop();
		}
		getHelper().onStop();
		ChartBoostImpl.getInstance().onStop(this);
	}


	@Override
	public void onBackPressed() {

		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Log.d(TAG, "onCreateView");
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Requests a 5/6/5 RGB surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		// set glSurfaceView in PlugIn
		PluginWrapper.init(this);
		// The plugin layer keeps this view; it has to be set before the view is returned to the
		// engine.
		PluginWrapper.setGLSurfaceView(glSurfaceView);

		FacebookWrapper.onCreate(this);

		return glSurfaceView;
	}

	/**
	 * Receives the JSON-style string built by initGameData.
	 */
	private native void initData(String strSysInfo);

	public static BattleAlert getInstance() {
		return m_instance;
	}

	/**
	 * The id 444444 bypasses the handler and calls initData with a fixed string; any other id is
	 * posted to RamPluginHandler with objValue as Message.obj, and is dropped silently when no
	 * activity or handler exists.
	 */
	public static void sendMessage(int msgID, Object objValue) {
		if (msgID == 444444) {
			if (m_instance != null) {
				m_instance.initData("TESTDATA");
			}
		} else if (m_instance != null && m_instance.theMsgHandler != null) {
			Message msg = Message.obtain(m_instance.theMsgHandler, msgID, objValue);
			m_instance.theMsgHandler.sendMessage(msg);
		}
	}

	/**
	 * Same routing as the two-argument form, but posts an empty message with no payload.
	 */
	public static void sendMessage(int msgID) {
		if (msgID == 444444) {
			if (m_instance != null) {
				m_instance.initData("TESTDATA");
			}
		} else if (m_instance != null && m_instance.theMsgHandler != null) {
			m_instance.theMsgHandler.sendEmptyMessage(msgID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9001: Google game service sign-in request
		if (requestCode == 9001) {
			super.onActivityResult(requestCode, resultCode, data);
			if (mGameServiceHelper != null) {
				Log.i(TAG, "game service helper onActivityResult");
				mGameServiceHelper.onActivityResult(requestCode, resultCode, data);
			}

		} else {
			if (DialogType != null && DialogType.equals("GooglePurchase")) {
				// handleActivityResult returns false for results it does not own, and only then
				// does the superclass see them.
				if (!GooglePurchase.mHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} else {
				if (!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
				// Facebook receives every non-purchase result, even one the plugin layer already
				// consumed.
				FacebookWrapper.onAcitivityResult(requestCode, resultCode, data);
			}
			// Cleared after every result other than the game-services request.
			GooglePurchase.mPurchaseShow = false;
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Re-hides the bars on each resume, because the system can show them again while the
		// activity is in the background.
		setSystemUIVisible(false);

		if ("release".equals(mStrServerUrl)) {
			MobclickAgent.onResume(this);
		}
		fbIsResumed = true;
		getHelper().onResume();
		PluginWrapper.onResume();
		ChartBoostImpl.getInstance().onAppResume(this);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		if ("release".equals(mStrServerUrl)) {
			MobclickAgent.onPause(this);
		}
		fbIsResumed = false;
		getHelper().onPause();
		PluginWrapper.onPause();
		ChartBoostImpl.getInstance().onAppPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "----------------onDestroy-----------------");
		// Cleared so that sendMessage and the advertising-id thread, which check for null, stop
		// using the destroyed activity.
		m_instance = null;
		PluginWrapper.onDestroy();
		CloudAnalysisManager.onFinished();
		ChartBoostImpl.getInstance().onDestroy(this);
	}

	@Override
	public Resources getResources() {
		// Leanplum's resources wrap the real ones unless test mode is on, in which case the plain
		// resources are returned.
		return Leanplum.isTestModeEnabled() ? super.getResources() : getHelper().getLeanplumResources(
				super.getResources());
	}

	@Override
	public void setContentView(int layoutResID) {
		if (Leanplum.isTestModeEnabled()) {
			super.setContentView(layoutResID);
			return;
		}

		getHelper().setContentView(layoutResID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Errors while saving Facebook state are caught so that saving the instance state cannot
		// crash the activity.
		try {

			FacebookWrapper.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "----------------onNewIntent-----------------");
		// 取消强制更新
		UpdateHelper.cancelUpdate = true;
		// Points the static reference at this activity again when it is relaunched with a new
		// intent.
		m_instance = this;
	}

	public static void log(String logstr) {
		if (logstr != null) {
			Log.d(TAG, logstr);
		}

	}

	public static void alert(final String msg) {

		// The dialog is built and shown on the UI thread, so alert may be called from any thread;
		// getInstance is read when the runnable runs.
		Runnable runnable = new Runnable() {
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(getInstance());
				bld.setMessage(msg);
				bld.setTitle("Alert");
				bld.setNeutralButton("OK", null);
				bld.create().show();

			}
		};
		BattleAlert.getInstance().runOnUiThread(runnable);

	}

	public static String getChannel() {
		String result = "";
		// Manifest metadata is used when onCreate loaded it; Bundle.getString returns null if
		// RAM_CHANNEL is absent.
		if (m_instance.appInfo != null && m_instance.appInfo.metaData != null) {
			result = m_instance.appInfo.metaData.getString("RAM_CHANNEL");
		} else {
			result = DeviceHelper.getMetaData("RAM_CHANNEL");
		}
		return result;
	}

	public static int getAppIcon() {
		// The -1 start value is overwritten in both branches.
		int iconRes = -1;
		if (m_instance.appInfo != null) {
			iconRes = m_instance.appInfo.icon;
		} else {
			iconRes = m_instance.getApplicationInfo().icon;
		}
		return iconRes;
	}

	public static String getAppName() {
		return m_instance.getResources().getString(m_instance.getApplicationInfo().labelRes);
	}

	// 发放设备唯一标识相关信息
	private void initGameData() {
		// Builds a flat object in which every entry is written as "key":"value", and only "name"
		// at the end has no trailing comma. Any exception abandons the string, and initData is
		// then not called.
		try {
			String strAppVersion = DeviceHelper.getVersionName();
			String strPush = DeviceHelper.registerPush();
			String strChannel = getChannel();
			String email = getPrimaryGmailAddress();
			String adertisingId = getAdvertisingId();
			String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

			StringBuilder strBuilder = new StringBuilder(2048);
			strBuilder.append("{");
			// The push entry is written only for a non-empty id.
			if (strPush != null && strPush.length() > 0) // parse id
			{
				strBuilder.append(String.format("\"%s\":\"%s\",", "push", strPush));
				Log.d(TAG, "get parse installation id: " + strPush);
			}
			// Must run before the osm, osp and osf entries, which read the fields it sets.
			checkSys();
			Intent intent = getIntent();
			strBuilder.append(String.format("\"%s\":\"%s\",", "osm", (sysMODEL == null ? Build.MODEL : sysMODEL)));
			strBuilder.append(String.format("\"%s\":\"%s\",", "osp", (sysPRODUCT == null ? Build.PRODUCT : sysPRODUCT)));
			strBuilder.append(String.format("\"%s\":\"%s\",", "osf",
					(sysFINGERPRINT == null ? Build.FINGERPRINT : sysFINGERPRINT)));

			strBuilder.append(String.format("\"%s\":\"%s\",", "dn", DeviceHelper.getDeviceName()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "dv", DeviceHelper.getDeviceVersion()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "c", DeviceHelper.getCountry()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "l", DeviceHelper.getLanguage()));
			// Launch extras, when present, replace the device id and the server url; they come
			// from another app, so they pass through escapeJson.
			if (intent != null && intent.hasExtra("DeviceId")) {
				strBuilder.append(String.format("\"%s\":\"%s\",", "id", escapeJson(intent.getStringExtra("DeviceId"))));
			} else {
				strBuilder.append(String.format("\"%s\":\"%s\",", "id", DeviceHelper.getDeviceId()));
			}
			strBuilder.append(String.format("\"%s\":\"%s\",", "imei", DeviceHelper.getIMEI()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "mac", DeviceHelper.getMacAddress()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "vn", strAppVersion));
			strBuilder.append(String.format("\"%s\":\"%s\",", "vn", strAppVersion));
			// %d sits inside quotes, so the version code is still written as a string, e.g. 42
			// becomes "vc":"42".
			strBuilder.append(String.format("\"%s\":\"%d\",", "vc", DeviceHelper.getVersionCode()));
			strBuilder.append(String.format("\"%s\":\"%s\",", "ch", strChannel));
			strBuilder.append(String.format("\"%s\":\"%s\",", "gmail", email));
			strBuilder.append(String.format("\"%s\":\"%s\",", "aid", adertisingId));
			// Receives the builder after the aid entry and before url and name are written.
			DeviceHelper.setOtherDeviceInfo(BattleAlert.getInstance(), strBuilder);
			// Also sets the field isRelease checks, so this must finish before onCreate decides on
			// release settings.
			mStrServerUrl = DeviceHelper.getMetaData("SERVER_URL");
			if (intent != null && intent.hasExtra("ServerId")) {
				strBuilder.append(String.format("\"%s\":\"%s\",", "url", escapeJson(intent.getStringExtra("ServerId"))));
			} else {
				strBuilder.append(String.format("\"%s\":\"%s\",", "url", mStrServerUrl));
			}

			strBuilder.append(String.format("\"%s\":\"%s\"", "name", getAppName()));
			strBuilder.append("}");
			initData(strBuilder.toString());
		} catch (Exception e) {
		}
	}

	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char ch : value.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Scans /system/build.prop line by line. indexOf > 0 needs the key after some prefix:
	 * "ro.product.model=X" matches at index 2, but a line beginning ".product.model=" does not. A
	 * line sets at most one field, and later matches overwrite earlier ones; any exception resets
	 * all three to null.
	 */
	private void checkSys() {
		try {
			String line = "";
			String encoding = "ASCII";
			File f = new File("/system/build.prop");
			if (f.isFile() && f.exists()) {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(f), encoding);
				BufferedReader br = new BufferedReader(reader);
				while ((line = br.readLine()) != null) {
					if (line.indexOf(".product.model=") > 0) {
						sysMODEL = line;
					} else if (line.indexOf(".build.fingerprint=") > 0) {
						sysFINGERPRINT = line;
					} else if (line.indexOf(".product.name=") > 0) {
						sysPRODUCT = line;
					}
				}
				br.close();
			}
		} catch (Exception e) {
			sysMODEL = null;
			sysPRODUCT = null;
			sysFINGERPRINT = null;
		}
	}

	private void initAppsFlyerSDK() {
		// Sets the key and the fallback option before sendTracking, which reports the install or
		// launch.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setUseHTTPFalback(false);
		AppsFlyerLib.sendTracking(getApplicationContext());
	}

	/**
	 * Hands every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);

		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (fbIsResumed && state.isOpened()) {
		}
	}

	/**
	 * Maps a gem count to the price string sent with the purchase event: 500 to "4.99", 1200 to
	 * "9.99", 2500 to "19.99", 6500 to "49.99", 14000 to "99.99". Any other count, including zero
	 * or a negative one, sends nothing.
	 */
	public static void sendIAPSuccessEventToAppsFlyer(int gem) {
		if (gem > 0)
			switch (gem) {
			case 500:
				AppsFlyerLib.sendTrackingWithEvent(BattleAlert.getInstance(), "purchase", "4.99");
				break;
			case 1200:
				AppsFlyerLib.sendTrackingWithEvent(BattleAlert.getInstance(), "purchase", "9.99");
				break;
			case 2500:
				AppsFlyerLib.sendTrackingWithEvent(BattleAlert.getInstance(), "purchase", "19.99");
				break;
			case 6500:
				AppsFlyerLib.sendTrackingWithEvent(BattleAlert.getInstance(), "purchase", "49.99");
				break;
			case 14000:
				AppsFlyerLib.sendTrackingWithEvent(BattleAlert.getInstance(), "purchase", "99.99");
				break;
			default:
				break;
			}
	}

	public static String getPrimaryGmailAddress() {
		String email = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		try {
			Account[] accounts = AccountManager.get(getInstance()).getAccountsByType("com.google");

			for (int i = 0; i < accounts.length && i < 2; i++) {
				Account account = accounts[i];
				if (emailPattern.matcher(account.name).matches()) {

					email = email + ";" + account.name;
				}
			}
		} catch (Exception ex) {
			Log.e("Device.java", "getPrimaryGmailAddress error:" + ex.toString());
		}
		if (email.length() > 0) {
			email = email.substring(1);
		}
		return email;
	}

	public static String getAdvertisingId() {

		// The id is cached in the cocos2d-x key-value store under AdvertisingId.
		String sAdId = Cocos2dxHelper.getStringForKey(PREFER_KEY_ADVERTISINGID, "");

		if (TextUtils.isEmpty(sAdId)) {

			// When nothing is cached, this starts a background lookup, because the Play services
			// call blocks, and returns "" at once; a later call returns the value once the thread
			// has stored it.
			if (!isGetingAdvertisingId) {

				Thread thr = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if (m_instance != null) {
								AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_instance);
								String sAdId = adInfo.getId();
								Cocos2dxHelper.setStringForKey(PREFER_KEY_ADVERTISINGID, sAdId);
							}
						} catch (IOException e) {
							Log.d("!!========getAdvertsingID=========%s! ", "IOException");
							// Unrecoverable error connecting to Google Play services (e.g., the old version of the
							// service doesn't support getting AdvertisingId).
						} catch (GooglePlayServicesNotAvailableException e) {
							// Google Play services is not available entirely.
							Log.d("!!========getAdvertsingID=========%s! ", "GooglePlayServicesNotAvailableException");
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (GooglePlayServicesRepairableException e) {
							e.printStackTrace();
						}
					}

				});

				thr.start();
				// Set on the calling thread just after start, so a second call that arrives before
				// the thread has stored an id does not start another lookup.
				isGetingAdvertisingId = true;
			}
			sAdId = "";
		}
		return sAdId;
	}

	@Variable
	public static String ABTestPersianRechargeGear = "true";
	@Variable
	public static String TestPersianGear2 = "true";

	@Variable
	public static String ABTestPerian2ndTime = "true";

	private void abtestChangedHander() {
		Leanplum.addVariablesChangedHandler(new VariablesChangedCallback() {

			@Override
			public void variablesChanged() {

				// Pushes the three current values to native code on the GL thread, the thread the
				// engine renders on.
				BattleAlert.this.runOnGLThread(new Runnable() {
					@Override
					public void run() {

						Native.nativeSetABTestValue("ABTestPersianRechargeGear", ABTestPersianRechargeGear);
						Native.nativeSetABTestValue("TestPersianGear2", TestPersianGear2);
						Native.nativeSetABTestValue("ABTestPerian2ndTime", ABTestPerian2ndTime);
					}
				});

			}
		});
	}

	public static boolean isAvaiableHideBarUI() {

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Compares the class name of the top task's top activity with the package prefix. For the
	 * package com.lorvorix.rts, a top activity com.lorvorix.rts.BattleAlert gives true; null from
	 * either side gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		boolean result = false;
		String packageName = context.getPackageName();
		String topActivityClassName = getTopActivityName(context);
		if ((packageName != null && topActivityClassName != null) && topActivityClassName.startsWith(packageName)) {
			result = true;
			Log.d("debug", "isAppInForeground true");
		} else {
			result = false;
			Log.d("debug", "isAppInForeground false");
		}
		return result;
	}

	public static String getTopActivityName(Context context) {
		String topActivityName = null;
		ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
		// Asks for one task only, the most recent, whose top activity is taken as the foreground
		// one.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			topActivityName = topActivity.getClassName();
		}
		return topActivityName;

	}

	private Handler mHandler;

	/**
	 * content is a string resource id. The toast is posted to the handler created in onCreate, so
	 * it shows on the main thread.
	 */
	public static void toast(final int content) {

		m_instance.mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(m_instance, content, Toast.LENGTH_LONG).show();
			}
		});

	}

}
