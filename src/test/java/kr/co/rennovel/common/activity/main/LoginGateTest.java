package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;

/** J14: the waiting-room gate between the login reply and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
	@BeforeClass public static void up() throws Exception { AppDriver.startServer(); }
	@AfterClass public static void down() { AppDriver.stopServer(); }
	@After public void open() { server.setRoom("login", "main", 1000, false, ""); }

	static LoginActivity login() {
		LoginActivity login = AppDriver.launch();
		AppDriver.chooseUniversity(login);
		AppDriver.typeAndLogin(login, AppDriver.USER, AppDriver.PASSWORD);
		return login;
	}

	static int sent(String part) {
		return (int) server.requests().stream().filter(r -> r.contains(part)).count();
	}

	/** The waiting status shown in the overlay window, or null when no overlay is shown. */
	static String overlay() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService("window"));
		for (View v : wm.getViews()) {
			String s = find(v);
			if (s != null)
				return s;
		}
		return null;
	}

	static String find(View v) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains("(명)"))
			return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = find(((ViewGroup) v).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	@Test public void fullRoomShowsTheOverlayAndWaitsForItsTurn() {
		server.setRoom("login", "main", 0, false, "");
		int polls = sent("opcode=5002");
		login();
		assertTrue(AppDriver.pump(() -> sent("opcode=5002") >= polls + 2));
		assertEquals("대기 : 1(명) / 1(초)", overlay());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.setRoom("login", "main", 1, false, "");
		AppDriver.next(MainActivity.class);
		assertNull(overlay());
		assertTrue(AppDriver.pump(() -> server.room("login", "main")[0] == 0));
	}

	@Test public void blockedRoomShowsTheBlockDialogAndStops() {
		server.setRoom("login", "main", 0, true, "Closed");
		LoginActivity login = login();
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.getText("alert_title_quavifen_block"), shadowOf(d).getTitle().toString());
		assertEquals(AppConfig.messages.getText("alert_msg_quavifen_block"), AppDriver.message(d));
		AppDriver.ok(d);
		assertNull(overlay());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}
}
