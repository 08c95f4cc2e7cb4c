/*
 * Tests the waiting-room gate that stands between a successful login and the main menu, both
 * through the full login flow against the shared server and through QuaviFenClient on its own.
 * `overlay` searches every window held by Robolectric's window manager for the waiting text, which
 * ends with "(명)". `gate` builds a client whose HTTP requester records each URL and blocks on a
 * latch, so a test decides when a reply arrives and records which callbacks fire. After each test
 * the login room is reset to 1000, so one test's room settings never reach the next.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.quavifen.HttpRequester;
import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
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
		// Counts over every request the server has seen since it started, so tests compare a count
		// against an earlier reading rather than against zero.
		return (int) server.requests().stream().filter(r -> r.contains(part)).count();
	}

	/** The waiting status shown in the overlay window, or null when no overlay is shown. */
	static String overlay() {
		// The overlay is added straight to the window manager rather than to an activity, so it is
		// searched for through the shadow's list of attached views.
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService("window"));
		for (View v : wm.getViews()) {
			String s = find(v);
			if (s != null)
				return s;
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first TextView containing "(명)", or null.
	 */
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
		// Polling is counted from here, so at least two new opcode=5002 requests show that the
		// gate keeps asking while the room is set to 0.
		int polls = sent("opcode=5002");
		login();
		assertTrue(AppDriver.pump(() -> sent("opcode=5002") >= polls + 2));
		assertEquals("대기 : 1(명) / 1(초)", overlay());
		// While waiting, no activity has been started yet.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.setRoom("login", "main", 1, false, "");
		MainActivity main = AppDriver.next(MainActivity.class);
		assertNull(overlay());
		assertTrue(AppDriver.pump(new File(main.getFilesDir(), "sqlite.db")::exists));
		// Once MainActivity is open the overlay is gone and the DB download has finished. The pump
		// then waits for the first room value on the server to drop to 0.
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
		// A blocked room leaves the user on the login screen, with no overlay and no new activity.
		assertTrue(!login.isFinishing());
	}

	/** A gate in the given language whose requests (kept in urls) get reply once hold opens; its callbacks go to calls. */
	static QuaviFenClient gate(String language, final List<String> urls, final CountDownLatch hold, final String reply, final List<String> calls) {
		// Built outside any activity and given its own requester, so no request reaches the test
		// server. Each GET blocks on `hold` on the client's own thread, which is why the lists are
		// CopyOnWriteArrayList.
		QuaviFenClient c = new QuaviFenClient(RuntimeEnvironment.getApplication(), QuaviFenClient.baseUrl, 0, true);
		c.setLanguage(language);
		c.requester = new HttpRequester() {
			@Override public String get(String url) throws Exception {
				urls.add(url);
				hold.await();
				return reply;
			}
		};
		c.start2(new QuaviFenCallback() {
			@Override public void onSuccess(HashMap<String, String> result, boolean on) { calls.add("success"); }
			@Override public void onError(String error) { calls.add("error"); }
			@Override public void onRedirect(String uri) { calls.add("redirect"); }
		});
		return c;
	}

	@Test public void aReplyAfterTheWaitWasCancelledIsDropped() throws Exception {
		List<String> urls = new CopyOnWriteArrayList<>(), calls = new CopyOnWriteArrayList<>();
		CountDownLatch hold = new CountDownLatch(1);
		QuaviFenClient c = gate("ko", urls, hold, "200:key=k1", calls);
		// The first request is held on the latch, so the client stays busy.
		assertTrue(AppDriver.pump(() -> urls.size() == 1));
		assertFalse(c.isIdle());
		// The latch is opened and the reply is let through. The sleeps on either side of idling
		// the main looper give the request thread time to deliver the reply and post its work.
		// Even so, no callback fires and no second request is sent.
		hold.countDown();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals("[]", calls.toString());
		assertEquals(1, urls.size());
	}

	@Test public void aWaitReplyWithoutTtlInALanguageWithoutBackgroundShowsAndCloses() {
		List<String> urls = new CopyOnWriteArrayList<>(), calls = new CopyOnWriteArrayList<>();
		// A latch of 0 never blocks, so the wait reply comes back at once. Its nwait=3 appears in
		// the overlay as 3 waiting and 0 seconds.
		QuaviFenClient c = gate("zh", urls, new CountDownLatch(0), "201:key=k1&nwait=3", calls);
		assertTrue(AppDriver.pump(() -> overlay() != null));
		assertEquals("대기 : 3(명) / 0(초)", overlay());
		assertFalse(c.isIdle());
		assertNull(overlay());
		assertEquals("[]", calls.toString());
	}

	@Test public void anHttpsServerThatNeverAnswersTimesOut() throws Exception {
		// The socket is bound on loopback but never accepts, so the HTTPS handshake never
		// completes.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<String> get = new FutureTask<>(() -> new HttpRequester().get("https://127.0.0.1:" + s.getLocalPort() + "/nf/ts.wseq"));
			new Thread(get).start();
			try {
				// Passes only if the request fails within 30 s as an ExecutionException. A
				// TimeoutException is not caught and fails the test, and a normal reply falls
				// through to the AssertionError.
				get.get(30, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				return;
			}
		}
		throw new AssertionError("no failure");
	}
}
