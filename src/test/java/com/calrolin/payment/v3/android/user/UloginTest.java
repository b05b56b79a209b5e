/*
 * Exercises Ulogin, the account SDK, against PlatformServer: register, login, edit, check,
 * password mail, Facebook login and binding a guest account. init installs a UserCallback proxy
 * that records each callback as a "name arg" string in events. await waits for one such string and
 * then clears the list, so each await sees only later events. until pumps the main looper for up
 * to ten seconds while server calls finish on other threads. UserLoginPage and UserBindPage are
 * built from the intent the host activity last started.
 */
package com.calrolin.payment.v3.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.lorvorix.rts.R;
import com.lorvorix.stubs.PlatformServer;
import com.calrolin.payment.v3.MainActivity;
import com.calrolin.payment.v3.Settings;
import com.calrolin.payment.v3.model.ErrorMsg;
import com.calrolin.payment.v3.model.User;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** B1, B6, B7: the older SDK's accounts against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UloginTest {
	private final List<String> events = new ArrayList<String>();
	private Activity host;

	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		// Lets Ulogin create a temporary guest account when no user is stored, which init and the
		// demo depend on.
		Settings.enableTmpUser();
	}

	static void until(BooleanSupplier c) throws InterruptedException {
		// The sleep sits in the update clause, so each round checks, pumps the looper, then waits
		// 20 ms.
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Ulogin.init on a plain activity, each callback recorded as "name arg". */
	private void init() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Ulogin.init(host, (UserCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { UserCallback.class }, (p, m, a) -> {
					// A callback with no arguments is recorded with an empty argument, leaving a
					// trailing space as in "onInitFinish ". Users are shown by username, errors by
					// message and anything else, such as a boolean, by its string.
					Object o = a == null ? "" : a[0];
					events.add(m.getName() + " " + (o instanceof User ? ((User) o).getUsername()
							: o instanceof ErrorMsg ? ((ErrorMsg) o).getMessage() : o));
					return null;
				}));
		// init is complete only once onInitFinish has arrived; await also clears that event.
		await("onInitFinish ");
	}

	private void await(String event) throws InterruptedException {
		until(() -> events.contains(event));
		// Because of this clear, a repeated event such as a second "onEditUserInfo ann" must be a
		// new one.
		events.clear();
	}

	private <T extends Activity> T started(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** B1: the demo's User button inits Ulogin (a temp account is made) and shows the user page. */
	@Test
	public void demoUserButtonShowsUserPage() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.user_btn).performClick();
		until(() -> a.findViewById(R.id.show_tv) != null);
		assertEquals("用户第一次进入", text(a, R.id.show_tv));
		String[] last = Ulogin.getLastLoginUsernameAndPassword();
		// A guest gets a name starting with guest and an eight-character password.
		assertTrue(last[0].startsWith("guest") && last[1].length() == 8);
		a.findViewById(R.id.lastloginbtn).performClick();
		assertEquals("获取上次登录账号-Username:" + last[0] + ",Password:" + last[1], text(a, R.id.show_tv));
		// The password is shown on screen but must appear in no log line.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("Password:" + last[1]));
		}
	}

	/** B6: register (a taken name fails with the server's message), logout, login, check, edit, getPass. */
	@Test
	public void registerLoginAndAccountCalls() throws Exception {
		init();
		assertTrue(Ulogin.register("ann", "ann@example.com", "pw1"));
		await("onRegisterSuccess ann");
		// The same username again is refused, with the server's own message.
		assertTrue(Ulogin.register("ann", "ann2@example.com", "pw2"));
		await("onRegisterFailed Username already taken");
		assertFalse(Ulogin.isLogin());
		assertTrue(Ulogin.login("ann", "pw1"));
		await("onLoginSuccess ann");
		assertFalse(Ulogin.isFirstIn());

		// A copy made through JSON, so the edit works on a separate object instead of the stored
		// current user.
		User edited = User.getByJsonStr(Ulogin.getCurrentLoginUser().toJsonStr());
		edited.setNickname("Annie");
		assertTrue(Ulogin.edit(edited));
		await("onEditUserInfo ann");
		// checkUser reloads the user from the server and reports with onInitFinish; the new
		// nickname proves the edit reached the server.
		Ulogin.checkUser(Ulogin.getCurrentLoginUser());
		await("onInitFinish ");
		assertEquals("Annie", Ulogin.getCurrentLoginUser().getNickname());
		// an edit the server refuses changes nothing here
		User bad = User.getByJsonStr(Ulogin.getCurrentLoginUser().toJsonStr());
		// The server refuses this email; the edit callback fires anyway, but the stored email
		// stays as it was.
		bad.setEmail("not-an-email");
		assertTrue(Ulogin.edit(bad));
		await("onEditUserInfo ann");
		assertEquals("ann@example.com", Ulogin.getCurrentLoginUser().getEmail());

		Ulogin.getPass("ann");
		// getPass asks the server to mail the user; the server logs this as a mailto request to
		// the registered address.
		until(() -> PlatformServer.logs().stream().anyMatch(l -> "mailto:ann@example.com".equals(l.get("_url"))));
		// logout returns the user who was logged in.
		assertEquals("ann", Ulogin.logout().getUsername());
		assertFalse(Ulogin.isLogin());
	}

	/** B6: goLogin opens the login page prefilled with the last login; back cancels, login logs in. */
	@Test
	public void loginPageCancelsAndLogsIn() throws Exception {
		init();
		Ulogin.goLogin();
		UserLoginPage p = started(host, UserLoginPage.class);
		// The page opens prefilled with the stored username.
		assertEquals(Ulogin.loadUsername(), text(p, R.id.elex_337_login_username_value));
		// The back key closes the page and reports onLoginCancel.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p.isFinishing());
		await("onLoginCancel ");

		Ulogin.goLogin();
		p = started(host, UserLoginPage.class);
		// The password is prefilled too, so the click logs in with the guest credentials stored by
		// init.
		assertEquals(Ulogin.loadPassword(), text(p, R.id.elex_337_login_password_value));
		p.findViewById(R.id.elex_337_login_loginbtn).performClick();
		assertTrue(p.isFinishing());
		await("onLoginSuccess " + Ulogin.loadUsername());
		assertTrue(Ulogin.getCurrentLoginUser().isTempUser());
	}

	/** B6: init while offline keeps the stored user, whom the check can't reach the server about. */
	@Test
	public void offlineInitKeepsStoredUser() throws Exception {
		init();
		Ulogin.register("fay", "fay@example.com", "pw");
		await("onRegisterSuccess fay");
		// Only the second init runs offline; finally turns the server back on even if init times
		// out.
		PlatformServer.setOffline(true);
		try {
			init();
		} finally {
			PlatformServer.setOffline(false);
		}
		assertTrue(Ulogin.isLogin());
		assertEquals("fay", Ulogin.getCurrentLoginUser().getUsername());
	}

	/** Rule: a verified email shows masked, keeping the local part's first and last characters. */
	@Test
	public void verifiedEmailMasked() throws Exception {
		// A six-character local part keeps a and f, a two-character one keeps both, and a single
		// character is masked completely.
		String[][] cases = { { "abcdef@mail.com", "a***f@mail.com" }, { "ab@mail.com", "a***b@mail.com" },
				{ "a@mail.com", "***@mail.com" } };
		for (String[] c : cases) {
			User u = new User();
			u.setEmail(c[0]);
			// Masking applies to a verified email, marked by emailverify "1".
			u.setEmailverify("1");
			assertEquals(c[1], u.getStringEmail());
		}
	}

	/** B6: the login page's Facebook button; the token's answer goes through loginString, also for a
	 * session restored with the page. */
	@Test
	public void facebookLoginThroughLoginString() throws Exception {
		init();
		Ulogin.goLogin();
		UserLoginPage p = started(host, UserLoginPage.class);
		p.findViewById(R.id.elex_337_login_facebookbtn).performClick();
		// The Facebook button starts the login activity for a result, with Session's login action.
		ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Session.ACTION_LOGIN, r.intent.getAction());
		// The returned access token goes to the server, which answers with a user whose name
		// starts with fb.
		shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "fbtoken1"));
		until(() -> !events.isEmpty());
		assertTrue(events.get(0), events.get(0).startsWith("onLoginSuccess fb"));
		assertTrue(p.isFinishing());
		assertFalse(Ulogin.isFirstIn());

		// a login page restored with the open session, in a new process, logs in before any click
		Bundle saved = new Bundle();
		// The open session is saved into a bundle, as the activity's saved state would hold it.
		Session.saveSession(Session.getActiveSession(), saved);
		Ulogin.logout();
		Session.setActiveSession(null);
		// The static reference to a login page is cleared, so the restored page starts as in a new
		// process.
		FBlogin.loginPage = null;
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler collects uncaught exceptions from any thread during the restore; the
		// test fails if there are any.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			Robolectric.buildActivity(UserLoginPage.class).setup(saved);
			until(Ulogin::isLogin);
			// Time for any late crash to surface after the login completes.
			Thread.sleep(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", crashes.toString());
	}

	/** B7: the demo's temp login leads to UserBindPage: field errors in order, then the bind. */
	@Test
	public void tempAccountBoundThroughBindPage() throws Exception {
		init();
		Ulogin.getTmpUserAndLogin();
		until(() -> !events.isEmpty() && Ulogin.isLogin());
		Ulogin.bindUser();
		UserBindPage b = started(host, UserBindPage.class);
		// Fields listed in the order their errors appear; each click flags the first invalid
		// field.
		int[] ids = { R.id.elex_337_register_username_value, R.id.elex_337_register_email_value,
				R.id.elex_337_register_password_value, R.id.elex_337_register_repassword_value };
		String[] values = { "bob", "bob@example.com", "pw", "pw" };
		int[] errors = { R.string.user_username_empty_error, R.string.user_email_empty_error,
				R.string.user_password_empty_error, R.string.user_repassword_error };
		for (int i = 0; i < ids.length; i++) {
			// Field i is still empty, or for the repeat field mismatched, so its error shows; it
			// is then filled for the next round.
			b.findViewById(R.id.elex_337_register_registerbtn).performClick();
			EditText f = (EditText) b.findViewById(ids[i]);
			assertEquals(b.getString(errors[i]), String.valueOf(f.getError()));
			f.setText(values[i]);
		}
		// Drops events left from the temp login, so await sees only the bind.
		events.clear();
		b.findViewById(R.id.elex_337_register_registerbtn).performClick();
		await("onBindUser bob");
		assertTrue(b.isFinishing());
		assertFalse(Ulogin.getCurrentLoginUser().isTempUser());
	}

	/** B7: bindUser with a listener: a taken name fails with the server's message, a free one binds. */
	@Test
	public void tempAccountBoundWithListener() throws Exception {
		init();
		// The guest credentials are read first, so the test can log back in as the guest after
		// registering cat.
		String[] guest = Ulogin.getLastLoginUsernameAndPassword();
		Ulogin.register("cat", "cat@example.com", "pw");
		await("onRegisterSuccess cat");
		Ulogin.login(guest[0], guest[1]);
		await("onLoginSuccess " + guest[0]);
		User tmp = Ulogin.getCurrentLoginUser();
		Ulogin.BindUserListener l = new Ulogin.BindUserListener() {
			public void onBindSuccess(User user) {
				events.add("bound " + user.getUsername());
			}

			public void onBindFailed(ErrorMsg msg) {
				events.add("failed " + msg.getMessage());
			}
		};
		// cat is taken, so the bind fails with the server's message.
		Ulogin.bindUser(tmp, "cat", "cat2@example.com", "pw", l);
		await("failed Username already taken");
		Ulogin.bindUser(tmp, "dan", "dan@example.com", "pw", l);
		await("bound dan");
		// The bind keeps the guest's uid, so the same account is renamed rather than replaced.
		assertEquals(tmp.getUid(), Ulogin.getCurrentLoginUser().getUid());
	}

	/** Rules: empty fields, a wrong password and a stale login key. */
	@Test
	public void failedLoginsAndChecks() throws Exception {
		init();
		// An empty username is refused before any request: login returns false and reports Empty
		// Params.
		assertFalse(Ulogin.login("", "x"));
		await("onLoginFailed Empty Params");
		Ulogin.login("nobody", "x");
		// An unknown user gets the resource's wrong-name-or-password message.
		await("onLoginFailed " + host.getString(R.string.user_nameorpasswrong));
		assertFalse(Ulogin.isLogin());

		Ulogin.register("eve", "eve@example.com", "pw");
		await("onRegisterSuccess eve");
		User stale = User.getByJsonStr(Ulogin.getCurrentLoginUser().toJsonStr());
		// A copy with an outdated login key: checkUser reports false and logs the user out.
		stale.setLoginkey("stale");
		Ulogin.checkUser(stale);
		await("onCheckUser false");
		assertFalse(Ulogin.isLogin());
	}
}
