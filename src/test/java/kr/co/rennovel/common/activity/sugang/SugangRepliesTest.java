/*
 * Checks what the app does after each kind of reply to a course save, sent from the three saving
 * screens. A retake reply opens a web page. An overlap reply asks first and then resends with
 * force=Y. Other refusals only show their message. A dead session returns to login. A dropped
 * connection offers a resend. A security-check reply starts SugangMacro and resends with its
 * ticket. Tests that register something call fresh() inside their loop, so each screen's save
 * starts from a restarted server.
 */
package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.lecture.MessageXmlParser;

/**
 * The save replies each saving screen (basket tab, quick tab, sections) branches on, the security
 * check, and the reload after a stale delete.
 */
public class SugangRepliesTest extends SugangTestBase {

	@Test
	public void retakeReplyOpensTheReRegistrationPage() throws Exception {
		// Every screen gets the same retake question in one session. page keeps the intent from
		// the last screen, the sections screen, for the web step below.
		AppDriver.server.addBasket(ME, "CS101", "01");
		Intent page = null;
		for (Activity screen : screens("CS101")) {
			save(screen, "CS101", "01");
			ok("You took 프로그래밍기초 before. Retake?");
			page = AppDriver.nextIntent();
			assertEquals(SugangActivityReSugangWeb.class.getName(), page.getComponent().getClassName());
			assertEquals(Arrays.asList("CS101", "01", "&retake=Y"),
					Arrays.asList(page.getStringExtra("lectCd"), page.getStringExtra("bunban"), page.getStringExtra("extra")));
		}
		SugangActivityReSugangWeb web = AppDriver.start(SugangActivityReSugangWeb.class, page);
		// The extra's own text is appended unescaped after extra=, which is why the URL ends in
		// extra=&retake=Y.
		assertTrue(url(web), url(web).contains("/sugang?attribute=jsp_reSugang&") && url(web).endsWith("&lectCd=CS101&bunban=01&extra=&retake=Y"));
		// A "200" sent through the page's bridge, off the main thread, must close the page.
		bridge(web, "200", "");
		assertTrue(web.isFinishing());
	}

	@Test
	public void overlapReplyIsConfirmedThenResentWithTheExtra() throws Exception {
		// Each pass restarts with fresh() because the save succeeds. The expected registrations
		// and the single force=Y request only hold for one screen's save.
		for (int i = 0; i < 3; i++) {
			fresh();
			AppDriver.server.addRegistration(ME, "CS101", "01");
			AppDriver.server.addBasket(ME, "MA101", "01");
			save(screens("MA101")[i], "MA101", "01");
			// Pressing the positive button is the confirmation. The resend must carry the reply's
			// extra, which is counted once below.
			AppDriver.press(shown("Time overlaps 프로그래밍기초. Continue?"), DialogInterface.BUTTON_POSITIVE);
			ok("Registered: 미적분학");
			assertEquals("screen " + i, Arrays.asList("CS101:01", "MA101:01"), AppDriver.server.registrations(ME));
			assertEquals(1, sent("&lectCd=MA101&bunban=01&force=Y"));
		}
	}

	@Test
	public void otherReplyOnlyShowsItsMessage() {
		// A limit of 2 credits makes the save come back refused with only a message. Nothing is
		// registered, so all three screens can share one session.
		AppDriver.server.setUniv("maxCredits", "2");
		AppDriver.server.addBasket(ME, "MA101", "01");
		Activity[] screens = screens("MA101");
		for (Activity screen : screens) {
			save(screen, "MA101", "01");
			ok("Credits would exceed the maximum of 2.");
			assertFalse(screen.isFinishing());
		}
		// The basket tab still shows its single row after the three refusals.
		rows(screens[0], 1);
		assertEquals(Collections.emptyList(), AppDriver.server.registrations(ME));
	}

	@Test
	public void deadSessionReplyReturnsToLogin() throws Exception {
		AppDriver.server.addBasket(ME, "MA101", "01");
		Activity[] screens = screens("MA101");
		// The rows are waited for before the restart below drops the session, so the saves click
		// rows that were already loaded. The quick tab types its save and needs no rows. The
		// sections screen lists two sections of MA101.
		rows(screens[0], 1);
		rows(screens[2], 2);
		AppDriver.server.start();
		for (Activity screen : screens) {
			save(screen, "MA101", "01");
			ok("Please log in again");
			assertBackToLogin(screen);
		}
	}

	@Test
	public void noReplyOffersAReconnectThatResends() {
		AppDriver.server.addBasket(ME, "MA101", "01");
		// Each screen saves a different subject: the basket row MA101, EN201 typed on the quick
		// tab, and a section of CS201. Each resend therefore adds exactly one registration.
		Activity[] screens = screens("CS201");
		String[] codes = { "MA101", "EN201", "CS201" };
		for (int i = 0; i < 3; i++) {
			// Status 0 makes the server drop the save's connection without answering.
			AppDriver.server.fail(SAVE, 0);
			save(screens[i], codes[i], "01");
			AlertDialog retry = shown(AppConfig.messages.getText("alert_msg_07"));
			// Failures are cleared before pressing reconnect; otherwise the resend would be
			// dropped as well.
			AppDriver.server.clearFailures();
			AppDriver.press(retry, DialogInterface.BUTTON_POSITIVE);
			ok("Registered: ");
			assertEquals(i + 1, AppDriver.server.registrations(ME).size());
		}
	}

	@Test
	public void securityCheckAsksAgainAfterAMissThenResendsWithTheTicket() throws Exception {
		for (int i = 0; i < 3; i++) {
			fresh();
			// macro=Y makes the save answer with the security check. fresh() gives each pass a new
			// session, so the check is asked again.
			AppDriver.server.setUser(ME, "macro", "Y");
			AppDriver.server.addBasket(ME, "MA101", "01");
			Activity screen = screens("MA101")[i];
			save(screen, "MA101", "01");
			SugangMacro check = AppDriver.next(SugangMacro.class);
			// The check starts with three tries. One wrong answer leaves two and keeps the dialog
			// open.
			assertTrue(String.valueOf(shadowOf(check.dialog).getMessage()).contains("3회"));
			answer(check, false);
			ok(AppConfig.messages.getText("macro_alert_input_error"));
			assertTrue(check.dialog.isShowing() && String.valueOf(shadowOf(check.dialog).getMessage()).contains("2회"));
			answer(check, true);
			// The test delivers the check's result to the screen itself, because Robolectric does
			// not pass activity results between activities on its own.
			giveBack(screen, check);
			ok("Registered: 미적분학");
			assertEquals("screen " + i, Arrays.asList("MA101:01"), AppDriver.server.registrations(ME));
			assertEquals(1, sent("&lectCd=MA101&bunban=01&ticket="));
		}
	}

	@Test
	public void securityCheckMissLimitReturnsToLogin() {
		AppDriver.server.setUser(ME, "macro", "Y");
		// Index 1 is the quick tab, whose typed save needs no basket entry.
		save(screens("MA101")[1], "MA101", "01");
		SugangMacro check = AppDriver.next(SugangMacro.class);
		answer(check, false);
		ok(AppConfig.messages.getText("macro_alert_input_error"));
		answer(check, false);
		ok(AppConfig.messages.getText("macro_alert_input_error"));
		// The third miss ends the session instead of asking again.
		answer(check, false);
		ok(AppConfig.messages.getText("macro_alert_input_logout"));
		assertBackToLogin(check);
		assertEquals(Collections.emptyList(), AppDriver.server.registrations(ME));
	}

	@Test
	public void staleDeleteReloadsTheList() throws Exception {
		AppDriver.server.addRegistration(ME, "MA101", "01");
		AppDriver.server.addRegistration(ME, "EN101", "01");
		SugangActivityTab4 registered = tab(open(), 3);
		rows(registered, 2);
		// dropped elsewhere (another device) after the list was loaded
		AppState s = AppState.getInstance();
		// Deletes MA101 directly through the server with the app's own account settings. The list
		// on screen still shows the row.
		new MessageXmlParser().fetch(UrlBuilder.buildUrl(s.getServerConfig().findUnivByCode(s.getAccount().getCode()),
				"/sugang?attribute=sugangDelete") + "&lectCd=MA101&bunban=01");
		// Row 0 is MA101, the first registration added.
		row(rows(registered, 2), 0).findViewById(ViewIds.button).performClick();
		AppDriver.press(shown("[미적분학]"), DialogInterface.BUTTON_POSITIVE);
		ok("This entry no longer exists.");
		// A second list request shows the app reloaded the list after the reply. Afterwards only
		// EN101 remains.
		assertTrue(AppDriver.pump(() -> sent("/sugang?attribute=sugangList") == 2));
		assertEquals(1, rows(registered, 1).getAdapter().getCount());
	}

	@Test
	public void securityCheckTurnedWithTheDeviceShowsOneDialog() {
		open();
		// Starts the check screen on its own, outside any saving screen.
		ActivityController<SugangMacro> c = Robolectric.buildActivity(SugangMacro.class,
				new Intent(RuntimeEnvironment.getApplication(), SugangMacro.class)).setup();
		long before = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
		// Recreating the screen, as on rotation, must not leave a second check dialog showing.
		// before holds the count of dialogs showing before the recreate.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		answer(c.get(), true);
		// A right answer sets "200" as the result extra.
		assertEquals("200", shadowOf(c.get()).getResultIntent().getStringExtra("result"));
	}
}
