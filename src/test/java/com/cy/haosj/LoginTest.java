/*
 * Drives the login screen against the AppTestCase test server, covering empty and short input,
 * wrong credentials, the screen each driver lands on, the remembered user name and the dialog for
 * an important update. Each test launches LoginActivity, fills the two text fields and clicks the
 * login button. It then waits for the toast, dialog or started activity that follows, because
 * those appear asynchronously.
 */
package com.cy.haosj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestCase {

	@Test
	public void launcherOpensUnderAppInfoAndChecksTheName() throws Exception {
		// Launching with no intent must run under the AppInfo application. A click with both
		// fields empty is refused with a toast before any login is attempted.
		LoginActivity activity = launch(LoginActivity.class, null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppInfo);
		assertSame(activity.getApplication(), RuntimeEnvironment.getApplication());
		activity.findViewById(R.id.login_button_login).performClick();
		waitForToast("请输入用户名");
	}

	@Test
	public void idleDriverLandsOnMainAndIsRememberedNextLaunch() throws Exception {
		// Driver 13800000001 has no current job in the seeded data, so a good login starts
		// MainActivity.
		Activity next = login("13800000001", "123456");
		assertEquals(MainActivity.class, next.getClass());
		// A fresh launch after a successful login refills the user name field from what the login
		// stored.
		LoginActivity again = launch(LoginActivity.class, null);
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.login_edit_username)).getText().toString());
		// the password is not kept on the device
		assertEquals("", ((TextView) again.findViewById(R.id.login_edit_password)).getText().toString());
	}

	@Test
	public void shortOrWrongPasswordIsRefused() throws Exception {
		LoginActivity activity = launch(LoginActivity.class, null);
		((TextView) activity.findViewById(R.id.login_edit_username)).setText("13800000001");
		((TextView) activity.findViewById(R.id.login_edit_password)).setText("12345");
		activity.findViewById(R.id.login_button_login).performClick();
		// A five-digit password is refused by the 6 to 16 length rule, and the button stays
		// usable.
		waitForToast("请输入密码(6位到16位)");
		// the driver can correct the field and try again
		assertTrue(activity.findViewById(R.id.login_button_login).isEnabled());
		((TextView) activity.findViewById(R.id.login_edit_password)).setText("654321");
		activity.findViewById(R.id.login_button_login).performClick();
		// Six digits pass the length rule but do not match the server's password, so the server
		// refuses the login.
		waitForToast("手机号或密码错误");
		assertTrue(activity.findViewById(R.id.login_button_login).isEnabled());
		// After the refused login no activity has been started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void driverToBeLoadedLandsOnToBeLoaded() throws Exception {
		assertEquals(ToBeLoadedActivity.class, login("13800000005", "123456").getClass());
	}

	@Test
	public void importantNewerVersionAsksFirstAndLaterGivesTheButtonBack() throws Exception {
		// Marks the server's version entry important before launching, so the login click meets
		// the update dialog. The lock is held while the shared JSON is changed.
		synchronized (server.data()) {
			server.data().getAsJsonObject("version").addProperty("important", true);
		}
		LoginActivity activity = launch(LoginActivity.class, null);
		((TextView) activity.findViewById(R.id.login_edit_username)).setText("13800000001");
		((TextView) activity.findViewById(R.id.login_edit_password)).setText("123456");
		final View button = activity.findViewById(R.id.login_button_login);
		button.performClick();
		Dialog dialog = waitForDialog("发现新版本 1.1");
		// While the update dialog is open the login button stays disabled, so a second click
		// cannot start another login.
		assertFalse(button.isEnabled());
		dialog.findViewById(R.id.customer_alert_cancel_btn).performClick();
		// The button is re-enabled some time after the cancel click, so the test polls instead of
		// asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
