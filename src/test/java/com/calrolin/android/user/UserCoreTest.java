/*
 * Runs UserCore's login flows under Robolectric against PlatformServer. It covers checkLogin
 * opening UserPage, the register form's field checks, forgot-password and back, register then
 * login then logout with a stored user, server errors, Facebook token login, and the welcome popup
 * on the demo screen. The server is reset before each test and the user logged out after it. The
 * callback records each event as text in calls.
 */
package com.calrolin.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrolin.android.MainActivity;
import com.calrolin.android.model.User;
import com.calrolin.android.utils.ClassUtil;
import com.lorvorix.stubs.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserCoreTest {
	/**
	 * Each callback as text: "cancel" or "<username> <firstLogin>".
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity main;
	private UserPage page;

	@Before
	public void server() {
		PlatformServer.start();
		PlatformServer.reset();
	}

	/** UserCore keeps its user for the process: other tests start logged out. */
	@After
	public void logout() {
		UserCore.logout();
	}

	/** The demo screen's checkLogin, with a callback that records what it is told. */
	private Intent checkLogin() {
		main = Robolectric.setupActivity(MainActivity.class);
		UserCore.checkLogin(main, new UserCore.UserLoginCallback() {
			public void onCancel() {
				calls.add("cancel");
			}

			public void onLoginSuccess(User user, boolean firstLogin) {
				calls.add(user.getUsername() + " " + firstLogin);
			}
		});
		return shadowOf(main).getNextStartedActivity();
	}

	private UserPage openUserPage() {
		Intent started = checkLogin();
		assertEquals(UserPage.class.getName(), started.getComponent().getClassName());
		return page = Robolectric.buildActivity(UserPage.class, started).setup().get();
	}

	private EditText edit(String id) {
		// Views are looked up by resource name with the mobilev2_337_user_ prefix, so callers pass
		// only the suffix.
		return (EditText) page.findViewById(ClassUtil.getID(page, "mobilev2_337_user_" + id));
	}

	private void click(String id) {
		page.findViewById(ClassUtil.getID(page, "mobilev2_337_user_" + id)).performClick();
	}

	/**
	 * Takes alternating id suffixes and texts, setting each field in turn.
	 */
	private void fill(String... idsAndValues) {
		for (int i = 0; i < idsAndValues.length; i += 2) {
			edit(idsAndValues[i]).setText(idsAndValues[i + 1]);
		}
	}

	/**
	 * Switches from login to the register form and submits it with a matching password and repeat.
	 */
	private void register(String name) {
		click("btn_backlogin");
		fill("register_username_val", name, "register_email_val", name + "@mail.example",
				"register_password_val", "secret", "register_repass_val", "secret");
		click("btn_doregister");
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper so posted results
	 * run. It then asserts done, so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void registerChecksFieldsInOrder() {
		openUserPage();
		click("btn_backlogin");
		// Each row holds a field, the string resource of its expected error, and a valid value.
		// Submitting puts the error on the first empty field and focuses it; filling that field
		// moves the check to the next one, which shows the fields are checked top to bottom.
		String[][] steps = { { "register_username_val", "user_username_empty_error", "neo" },
				{ "register_email_val", "user_email_empty_error", "neo@mail.example" },
				{ "register_password_val", "user_password_empty_error", "secret" },
				{ "register_repass_val", "user_repassword_error", "secret" } };
		for (String[] step : steps) {
			click("btn_doregister");
			assertEquals(ClassUtil.getResourceString(page, step[1]), String.valueOf(edit(step[0]).getError()));
			assertTrue(edit(step[0]).hasFocus());
			edit(step[0]).setText(step[2]);
		}
	}

	@Test
	public void forgotPasswordAndBackReportsCancel() {
		openUserPage();
		click("forgotbtn");
		assertEquals("https://account.gameportal.example/en/pass/forgetPassword",
				shadowOf(page).getNextStartedActivity().getDataString());
		// Back reports exactly one cancel and finishes the page.
		page.onBackPressed();
		assertEquals("[cancel]", calls.toString());
		assertTrue(page.isFinishing());
	}

	@Test
	public void registerLoginLogoutAndStoredCheck() throws Exception {
		openUserPage();
		register("neo");
		// Registration ends with the page finishing and a first-login success.
		waitFor(() -> page.isFinishing());
		assertEquals("[neo true]", calls.toString());
		User neo = UserCore.getLoginUser();

		// a stored user is checked with the server, without the login page
		assertNull(checkLogin());
		waitFor(() -> calls.size() == 2);
		assertEquals("neo false", calls.get(1));

		// logout returns the user it logged out and also closes the Facebook session.
		assertEquals(neo.getUid(), UserCore.logout().getUid());
		assertTrue(FBlogin.getSession().isClosed());
		openUserPage();
		// The login form is prefilled with the last username.
		assertEquals("neo", edit("login_username_val").getText().toString());
		fill("login_password_val", "secret");
		click("btn_dologin");
		waitFor(() -> page.isFinishing());
		assertEquals("neo false", calls.get(2));

		// a stored user the server no longer knows goes to the login page
		PlatformServer.reset();
		assertNull(checkLogin());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(UserPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, calls.size());
	}

	@Test
	public void serverErrorIsAlerted() throws Exception {
		openUserPage();
		fill("login_username_val", "nobody", "login_password_val", "x");
		click("btn_dologin");
		// the progress dialog is an AlertDialog too
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Once the latest dialog is no longer the progress dialog, it is the alert carrying the
		// server's error message.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong username or password", shadowOf(alert).getMessage().toString());
		// An error calls neither callback method and leaves the page open.
		assertTrue(calls.isEmpty() && !page.isFinishing());
	}

	@Test
	public void facebookTokenLogsIn() throws Exception {
		openUserPage();
		click("facebookbtn");
		// The Facebook button starts com.facebook.LOGIN for result. Returning an access token logs
		// in a user named fb plus digits, with firstLogin false.
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.facebook.LOGIN", login.intent.getAction());
		shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-1"));
		waitFor(() -> page.isFinishing());
		assertTrue(calls.toString(), calls.get(0).matches("fb\\d+ false"));
		assertTrue(UserCore.isLogin());
	}

	@Test
	public void welcomeFromTheDemoScreen() throws Exception {
		// the demo screen's Log button: login page, register, then the welcome popup
		MainActivity demo = Robolectric.setupActivity(MainActivity.class);
		// The Log button starts UserPage the same way checkLogin does.
		demo.findViewById(com.lorvorix.rts.R.id.paybtn_log).performClick();
		page = Robolectric.buildActivity(UserPage.class, shadowOf(demo).getNextStartedActivity()).setup().get();
		register("trinity");
		// After registering, the demo shows a welcome popup naming the user and uid.
		waitFor(() -> shadowOf(demo.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(demo.getApplication()).getLatestPopupWindow();
		View view = pop.getContentView();
		String uid = UserCore.getLoginUser().getUid();
		assertEquals("Welcome back, trinity (ID " + uid + ")",
				((TextView) view.findViewById(ClassUtil.getID(demo, "mobilev2_337_user_welcome_msg"))).getText().toString());
		Button change = (Button) view.findViewById(ClassUtil.getID(demo, "mobilev2_337_user_welcome_btn"));
		assertEquals("Switch account", change.getText().toString());
		// Switch account opens UserPage again while the popup stays up. The popup then closes on
		// its own after a delay, hence the 2.6 s sleep before waiting.
		change.performClick();
		assertEquals(UserPage.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pop.isShowing());
		Thread.sleep(2600);
		waitFor(() -> !pop.isShowing());
	}
}
