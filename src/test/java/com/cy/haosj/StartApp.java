package com.cy.haosj;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.haosj.constants.ActionURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

import stubs.server.ReplacementServer;

/**
 * The README's start: `mvn test -Dtest=StartApp` starts the replacement servers when none answers at the
 * configured address, opens the manifest's launcher under Robolectric with AppInfo as its application, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = Integer.parseInt(ActionURL.HOST_PORT);
		ReplacementServer server = null;
		try {
			new Socket(ActionURL.HOST_IP, port).close();
		} catch (Exception notUp) {
			server = ReplacementServer.start(port);
		}
		try {
			assertTrue(RuntimeEnvironment.getApplication() instanceof AppInfo);
			Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName() + " (server " + ActionURL.BASE_URL + ")");
			print(activity.getWindow().getDecorView());
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
