/*
 * Base class that gives each test a freshly seeded ReplacementServer on one port chosen when the
 * class loads, clears the app's static login state, and supplies the helpers the tests are built
 * from. Because the app's requests run on worker threads, every wait polls: waitFor idles the main
 * looper, checks a condition and sleeps 20 ms, for at most 10 s. Robolectric does not open the
 * screens the app starts, so follow and returnResult take the recorded intents and play the
 * system's part. answerWith replaces the server with a fixed reply until restartServer, and
 * stopServer stops whichever of the two is running.
 */
package com.cy.haosj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.HttpClientUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubs.server.ReplacementServer;

/**
 * Runs the app under Robolectric against the replacement server in stubs/server, started in process on a free
 * port with its seed data fresh for every test. The port reaches ActionURL through its setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Chosen once, so every test and every restart reuses the port the app was told about.
	 */
	private static final int PORT = freePort();
	static {
		// Set in the static initializer, so the values are in place at class load, before any test
		// runs the app.
		System.setProperty("haosj.server.host", "127.0.0.1");
		System.setProperty("haosj.server.port", String.valueOf(PORT));
	}
	protected ReplacementServer server;
	/** Stands in for the replacement server after answerWith: an empty answer or none at all */
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		// Starts a fresh server for each test and clears the static mobile number and session id,
		// so no login carries over from an earlier test.
		server = ReplacementServer.start(PORT);
		CommonConstants.MOBILE_NUMBER = null;
		HttpClientUtil.setSessionId(null);
	}

	@After
	public void stopServer() {
		AppInfo.finishAll();
		// Only one of the two servers holds the port at a time: the canned one after answerWith,
		// otherwise the replacement server.
		if (other != null) {
			other.stop(0);
		} else {
			server.stop();
		}
	}

	/**
	 * From now on every request is answered with this body (an empty one reads as a null result), or with a
	 * null body never answered, until restartServer().
	 */
	protected void answerWith(final String body) throws IOException {
		// The replacement server must release the port before the JDK HttpServer can bind to it.
		server.stop();
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// With a null body the exchange is never answered or closed, so the app's request
				// hangs until its own timeout.
				if (body != null) {
					byte[] bytes = body.getBytes("UTF-8");
					// In HttpServer a length of -1 means no body follows, which an empty array
					// needs; otherwise the exact byte count is sent.
					exchange.sendResponseHeaders(200, bytes.length > 0 ? bytes.length : -1);
					exchange.getResponseBody().write(bytes);
					exchange.close();
				}
			}
		});
		other.start();
	}

	/** Starts the replacement server again after server.stop() or answerWith, with its seed data, and logs the driver in again. */
	protected void restartServer() throws IOException {
		if (other != null) {
			other.stop(0);
			other = null;
		}
		server = ReplacementServer.start(PORT);
		// Only a test that is logged in logs in again. The new server starts from its seed data,
		// so the session id is replaced by a fresh login with the seed password 123456.
		if (CommonConstants.MOBILE_NUMBER != null) {
			AppInfo app = (AppInfo) RuntimeEnvironment.getApplication();
			HttpClientUtil.setSessionId(app.login(CommonConstants.MOBILE_NUMBER, "123456").getLogin().getSessionId());
		}
	}

	/**
	 * Binds to port 0 so the system picks a free port, reads it and closes the socket so the
	 * server can bind to it.
	 */
	private static int freePort() {
		try {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			return port;
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Runs the main looper until the condition holds, while the app's worker threads talk to the server. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 s. Because the looper is idled before the first check, a condition
		// that already holds returns without any sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * setup() runs the activity through create, start, resume and visible.
	 */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another screen, then opens that screen with its intent, as the system would. */
	protected static Activity follow(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Logs in through the launcher's form and opens the screen it leads to. */
	protected static Activity login(String mobile, String password) throws Exception {
		LoginActivity activity = launch(LoginActivity.class, null);
		((TextView) activity.findViewById(R.id.login_edit_username)).setText(mobile);
		((TextView) activity.findViewById(R.id.login_edit_password)).setText(password);
		activity.findViewById(R.id.login_button_login).performClick();
		return follow(activity);
	}

	/**
	 * Waits until the main screen has the driver and route lines that it fetches on its worker threads when it
	 * opens, so that they are not asked for later, after a test has changed the server or the session.
	 */
	protected static Activity settled(final Activity main) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(main, "currentDriver") != null && ReflectionHelpers.getField(main, "routelines") != null;
			}
		});
		return main;
	}

	protected static String waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares against the latest toast only, so an older toast with this text no
				// longer counts once a newer one has appeared.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the request the screen has queued, lets the screens' 15 s timeout pass and waits for its toast. */
	protected static void waitForTimeoutToast() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(15000);
		waitForToast("加载数据超时");
	}

	protected static void waitForToastStart(final String prefix) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null", so startsWith is never called
				// on null.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix);
			}
		});
	}

	/** The newest dialog once it shows a view with this text. */
	protected static Dialog waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Searches only the newest dialog, and only while it is showing.
				return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	protected static boolean hasText(View view, String text) {
		// Depth-first search of the view tree for a TextView whose text contains the given text,
		// not one that equals it.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hands a finished screen's result back to the screen that started it for a result, then destroys the finished
	 * one as the system would (CityAreaSelectActivity's tab fragments are process-wide and only a destroyed picker
	 * lets the next one use them). Open the started screen with Robolectric.buildActivity(..).setup().
	 */
	protected static Intent returnResult(Activity caller, org.robolectric.android.controller.ActivityController<? extends Activity> callee) {
		Activity activity = callee.get();
		// The result is read only from a callee that has finished, as the system would deliver it.
		if (!activity.isFinishing()) {
			fail(activity.getClass().getSimpleName() + " did not finish");
		}
		Intent data = shadowOf(activity).getResultIntent();
		// getNextStartedActivity consumes the intent the caller started, which is why callers peek
		// instead of get when they open the callee.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), shadowOf(activity).getResultCode(), data);
		callee.pause().stop().destroy();
		return data;
	}
}
