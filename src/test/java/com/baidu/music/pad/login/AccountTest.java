/*
 * Walks the account flows through the login window opened from the home page: registering with a
 * phone number and SMS code, logging out in the settings, a captcha after wrong passwords, error
 * tips, and the sign-in kept across a restart. The sign-in server logs each SMS code and captcha
 * answer it sends, and sent() reads them back from ShadowLog. restart clears three singletons and
 * reruns the application's onCreate, so only saved preferences survive; each test logs out
 * afterwards because the server's session outlives it. Every UI step is polled, since sign-in
 * replies arrive asynchronously.
 */
package com.baidu.music.pad.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.music.common.preference.SystemSetting;
import com.baidu.music.common.sapi.AccountManager;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.R;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.LeftFloatWindow;
import com.baidu.music.pad.uifragments.level1.home.LocalFragment;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiHelper;
import com.baidu.sapi2.account.AccountType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Register by phone with the SMS code, log out in the settings, log in through the captcha;
 * the home page and the tab bar's avatar follow. The sign-in stand-in logs the SMS codes and
 * captcha answers it sends under its tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class AccountTest {

	private FrameworkActivity mActivity;
	private LeftFloatWindow mWindow;

	@BeforeClass
	public static void server() {
		// Read when the server starts, so it must be set before startServer; it creates the
		// account that is signed in later.
		System.setProperty("sapi.accounts", "t6keeper:secret12"); // read when the sign-in stand-in starts
		Host.startServer();
	}

	@After
	public void signOut() {
		AccountManager.getInstance().logoutAccount(); // the stand-in's session outlives the test
	}

	/** The last word the stand-in logged in a line that starts so: an SMS code or a captcha answer. */
	private static String sent(String prefix) {
		// Every match overwrites the last, so the newest code wins; null means nothing was logged
		// with that prefix.
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SapiHelper")) {
			if (item.msg.startsWith(prefix)) {
				// The word after the last space, the code or answer itself.
				found = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
			}
		}
		return found;
	}

	/** A launched main screen at its home page. */
	private void start() {
		Host.bindServices();
		mActivity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> Host.shownPage(mActivity) instanceof LocalFragment, 20000));
	}

	/** The next start of the program: what it held in memory is gone, its preferences stay. */
	private void restart() throws Exception {
		for (Class<?> c : new Class<?>[] { AccountManager.class, BDAccountManager.class, SapiHelper.class }) {
			// AccountManager keeps its singleton in mInstance; the other two use sInstance.
			Field instance = c.getDeclaredField(c == AccountManager.class ? "mInstance" : "sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Rerunning onCreate repeats the app's start, which reads the saved account again.
		RuntimeEnvironment.getApplication().onCreate();
		start();
	}

	/** Home of a launched main screen, its login window opened from the home's login button. */
	private void openLogin() {
		start();
		mWindow = (LeftFloatWindow) mActivity.findViewById(R.id.left_float_window);
		mActivity.findViewById(R.id.local_login_button).performClick();
		// A click on the home's login button opens the floating window with the login view.
		assertTrue(mWindow.isShowing());
		assertTrue(mWindow.getContentView() instanceof LoginView);
	}

	private void type(int id, String text) {
		((EditText) mWindow.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) mWindow.findViewById(id)).getText().toString();
	}

	private void register(String user, String password, String phone) {
		type(R.id.register_account, user);
		type(R.id.register_password, password);
		type(R.id.register_phone, phone);
		mWindow.findViewById(R.id.register_action_do).performClick();
	}

	private void login(String user, String password) {
		type(R.id.login_account, user);
		type(R.id.login_password, password);
		mWindow.findViewById(R.id.login_action_do).performClick();
	}

	private void waitForTip(int tipId, int stringId) {
		String expected = RuntimeEnvironment.getApplication().getString(stringId);
		// The tip must be visible and read exactly the expected string.
		assertTrue(expected, Host.waitFor(() -> mWindow.findViewById(tipId).isShown() && expected.equals(text(tipId)), 20000));
	}

	private void assertSignedIn(boolean in) {
		TextView name = (TextView) mActivity.findViewById(R.id.local_display_name);
		ImageView avatar = (ImageView) mActivity.findViewById(R.id.framework_level_switch_home)
				.findViewById(R.id.framework_level_switch_item_icon);
		// The display name shows and the home tab's icon is a bitmap only while signed in; both
		// must match before the flags are checked.
		assertTrue(Host.waitFor(() -> name.isShown() == in && avatar.getDrawable() instanceof BitmapDrawable == in, 20000));
		assertEquals(in, AccountManager.getInstance().isLogin());
		// The login button shows only while signed out.
		assertEquals(!in, mActivity.findViewById(R.id.local_login_button).isShown());
	}

	@Test
	public void registerByPhoneLogOutAndLogInThroughTheCaptcha() {
		openLogin();
		mWindow.findViewById(R.id.login_register_link).performClick();
		assertTrue(mWindow.getContentView() instanceof RegisterView);
		register("t6reader", "secret12", "13900000601");
		assertTrue(Host.waitFor(() -> mWindow.getContentView() instanceof SmsVerityView, 20000));
		assertTrue(text(R.id.smsverity_tip).contains("13900000601"));
		// The code the server logged for this phone is typed in.
		type(R.id.smsverity_code, sent("SMS code for 13900000601"));
		mWindow.findViewById(R.id.smsverity_action_finish).performClick();
		assertTrue(Host.waitFor(() -> !mWindow.isShowing(), 20000));
		assertSignedIn(true);
		assertTrue(((TextView) mActivity.findViewById(R.id.local_display_name)).getText().toString().contains("t6reader"));

		// the settings' account button logs out
		mActivity.findViewById(R.id.framework_level_switch_setting).performClick();
		// The settings open as a popup window, read back as the latest from the application
		// shadow.
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		settings.getContentView().findViewById(R.id.setting_account_btn).performClick();
		assertSignedIn(false);

		// three wrong passwords, then the account asks for the captcha; its answer lets the right one in
		settings.dismiss();
		mActivity.findViewById(R.id.local_login_button).performClick();
		// Each wrong password shows the wrong-password tip and no captcha yet.
		for (int i = 0; i < 3; i++) {
			login("t6reader", "wrong" + i);
			waitForTip(R.id.login_error_tips, com.baidu.music.common.R.string.sapi_password_wrong);
			assertFalse(mWindow.findViewById(R.id.login_veritycode_layout).isShown());
			// Moving focus hides the last tip, so the next wait sees a fresh one.
			mWindow.findViewById(R.id.login_account).requestFocus(); // focus hides the last tip
		}
		// After three failures even the right password is refused until a captcha is answered.
		login("t6reader", "secret12");
		ImageView captcha = (ImageView) mWindow.findViewById(R.id.login_veritycode_img);
		assertTrue(Host.waitFor(() -> captcha.isShown() && captcha.getDrawable() != null, 20000));
		// The captcha's answer comes from the server's log.
		String answer = sent("captcha");
		assertNotNull(answer);
		type(R.id.login_veritycode_input, answer);
		login("t6reader", "secret12");
		assertTrue(Host.waitFor(() -> !mWindow.isShowing(), 20000));
		assertSignedIn(true);
	}

	@Test
	public void wrongInputShowsTheReasonAndKeepsTheForm() {
		openLogin();
		login("t6nobody", "secret12");
		// An unknown name gives the user-not-found tip.
		waitForTip(R.id.login_error_tips, com.baidu.music.common.R.string.sapi_username_not_exists);
		mWindow.findViewById(R.id.login_tab_phone).performClick();
		// On the phone tab, 12345 is rejected as a badly formed number.
		login("12345", "secret12");
		waitForTip(R.id.login_error_tips, com.baidu.music.common.R.string.sapi_phone_format_error);

		mWindow.findViewById(R.id.login_register_link).performClick();
		register("t6writer", "abc12", "13900000602");
		// The password abc12 is rejected by format before any SMS step.
		waitForTip(R.id.register_error_tips, com.baidu.music.common.R.string.sapi_password_format_error);
		register("t6writer", "secret12", "13900000602");
		assertTrue(Host.waitFor(() -> mWindow.getContentView() instanceof SmsVerityView, 20000));
		String code = sent("SMS code for 13900000602");
		// A code other than the one sent: if 000000 went out, 000001 is typed, otherwise 000000.
		type(R.id.smsverity_code, code.equals("000000") ? "000001" : "000000");
		mWindow.findViewById(R.id.smsverity_action_finish).performClick();
		waitForTip(R.id.smsverity_error_tips, com.baidu.music.common.R.string.sapi_smscode_error);
		assertTrue(mWindow.isShowing());
		assertFalse(AccountManager.getInstance().isLogin());
		AccountManager.getInstance().saveAccount(); // as at the program's exit
		// After a failed registration, saving stores no password.
		assertNull(SystemSetting.getInstance().getAccountData(AccountManager.KEY_PASSWORD));
	}

	@Test
	public void aLoginListenerReadsTheNewSession() {
		String[] seen = new String[2];
		AccountManager.getInstance().setAccountChangedLinstener(new AccountManager.AccountChangedAdapter() {
			@Override
			public void onLogin() {
				seen[0] = "onLogin";
				// Read inside the callback, a non-null session shows it is set before listeners
				// hear of the login.
				seen[1] = AccountManager.getInstance().getBduss();
			}
		});
		AccountManager.getInstance().login(AccountType.NORMAL, "t6keeper", "secret12", null);
		assertTrue(Host.waitFor(() -> seen[0] != null, 20000));
		assertNotNull(seen[1]);
	}

	@Test
	public void aSignedInAccountSignsInAgainAtTheNextStartUntilItLogsOut() throws Exception {
		openLogin();
		login("t6keeper", "secret12");
		assertSignedIn(true);
		restart();
		assertSignedIn(true);
		assertTrue(((TextView) mActivity.findViewById(R.id.local_display_name)).getText().toString().contains("t6keeper"));

		// Logging out before the next restart means the saved account no longer signs in.
		LoginWindow.getInstance_2().doLogout(mActivity);
		restart();
		// Two seconds let any sign-in the restart might attempt run before checking.
		Host.idle(2000);
		assertSignedIn(false);
	}
}
