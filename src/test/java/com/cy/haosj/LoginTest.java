package com.cy.haosj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestCase {

	@Test
	public void launcherOpensUnderAppInfoAndChecksTheName() throws Exception {
		LoginActivity activity = launch(LoginActivity.class, null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppInfo);
		assertSame(activity.getApplication(), RuntimeEnvironment.getApplication());
		activity.findViewById(R.id.login_button_login).performClick();
		waitForToast("请输入用户名");
	}

	@Test
	public void idleDriverLandsOnMainAndIsRememberedNextLaunch() throws Exception {
		Activity next = login("13800000001", "123456");
		assertEquals(MainActivity.class, next.getClass());
		LoginActivity again = launch(LoginActivity.class, null);
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.login_edit_username)).getText().toString());
	}
}
