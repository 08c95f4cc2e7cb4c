/*
 * Starts the launcher (splash) against the server and follows each way it can end. A normal start
 * loads the list and opens login. A server error retries and then offers to reconnect. With no
 * network, or on a rooted device, it closes. If a session already exists, it is refused. The
 * server lives for the whole class and keeps all its requests, so tests compare list-request
 * counts against a count taken beforehand.
 */
package kr.co.rennovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;

import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.co.rennovel.common.activity.main.LoginActivity;

/** J1: the launcher (splash) loads the university list, checks the device and the session, opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final String LIST = "GET /univxml/school/university_5.xml";

	@BeforeClass public static void up() throws Exception { AppDriver.startServer(); }
	@AfterClass public static void down() { AppDriver.stopServer(); }
	/**
	 * Failures set by one test would otherwise also answer the requests of the next test.
	 */
	@After public void undo() { AppDriver.server.clearFailures(); }

	static int listRequests() { return Collections.frequency(AppDriver.server.requests(), LIST); }

	/**
	 * This builds the launcher after a reset but does not wait for any activity, unlike
	 * AppDriver.launch, which also waits for the login screen.
	 */
	static Activity splash() {
		AppDriver.reset();
		return Robolectric.buildActivity(kr.co.rennovel.hnuv.MainActivity.class).setup().get();
	}

	@Test public void launcherLoadsTheListAndOpensTheLoginScreen() {
		int before = listRequests();
		LoginActivity login = AppDriver.launch();
		// A successful start fetches the list exactly once.
		assertEquals(before + 1, listRequests());
		assertEquals("Forgot your password?", AppDriver.text(login, ViewIds.txtPwdFind));
		assertEquals("Student ID", ((EditText) login.findViewById(ViewIds.txtId)).getHint().toString());
	}

	@Test public void failedListTriesEachUrlThenOffersToReconnect() {
		// Every request for the list gets a 500. The count of three after the dialog appears shows
		// the splash tried three times before giving up.
		AppDriver.server.fail("university_5.xml", 500);
		int before = listRequests();
		splash();
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.getText("alert_msg_01"), AppDriver.message(d));
		assertEquals(before + 3, listRequests());
		// Failures are cleared before OK is pressed, so the reconnect attempt succeeds and the
		// login screen opens.
		AppDriver.server.clearFailures();
		AppDriver.ok(d);
		AppDriver.next(LoginActivity.class);
	}

	@Test public void withoutNetworkSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		int before = listRequests();
		Activity splash = splash();
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.getText("alert_msg_02"), AppDriver.message(d));
		AppDriver.ok(d);
		assertTrue(splash.isFinishing());
		// With no active network, the splash never requests the list.
		assertEquals(before, listRequests());
	}

	@Test public void rootedDeviceIsRefused() {
		String tags = Build.TAGS;
		// "test-keys" in Build.TAGS makes the splash refuse the device. TAGS is static, so the
		// finally block restores it for the other tests.
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
		try {
			Activity splash = splash();
			// pump gives false if the splash has not finished within 20 seconds of real time.
			assertTrue(AppDriver.pump(splash::isFinishing));
			assertEquals(AppConfig.messages.getText("alert_msg_12"), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
		}
	}

	@Test public void startWhileLoggedInIsRefused() {
		AppDriver.loginToMain();
		// The launcher is built without a reset, so the session left by loginToMain is still in
		// AppState.
		Activity splash = Robolectric.buildActivity(kr.co.rennovel.hnuv.MainActivity.class).setup().get();
		assertTrue(AppDriver.pump(splash::isFinishing));
		assertEquals(AppConfig.messages.getText("alert_msg_13"), ShadowToast.getTextOfLatestToast());
	}
}
