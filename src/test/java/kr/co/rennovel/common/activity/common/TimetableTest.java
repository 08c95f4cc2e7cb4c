/*
 * Opens the timetable from the sugang group's header button, reached by logging in to the main
 * menu and taking row 3. It checks the native grid of registered sections, the session-ended path,
 * reopening after a screen was destroyed with its error dialog still showing, and the web
 * timetable when the app setting is N. The server is started once for the whole class.
 * timetableButton waits for the sugang tab's own list request and for any progress dialog to
 * close, so later server changes affect only the timetable's requests.
 */
package kr.co.rennovel.common.activity.common;

import static kr.co.rennovel.common.AppDriver.*;
import static kr.co.rennovel.common.activity.main.MainMenuTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.sugang.SugangActivity;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	/** Opens the sugang group from the main menu; returns the timetable button of its first tab. */
	static View timetableButton() {
		row(loginToMain(), 3);
		Activity tab = next(SugangActivity.class).getLocalActivityManager().getCurrentActivity();
		// the tab's own list load must be done before a test ends the session
		pump(() -> server.requests().stream().anyMatch(r -> r.contains("attribute=sugangList")));
		// Waits until the latest dialog is no longer a showing progress dialog, so the dialog
		// helpers later find the timetable's own dialog.
		pump(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		View button = tab.findViewById(ViewIds.headerTimetable);
		assertEquals(View.VISIBLE, button.getVisibility());
		return button;
	}

	/**
	 * Builds a fresh cell view for position i and reads its solid background colour; a cell whose
	 * background is not a ColorDrawable would throw a ClassCastException.
	 */
	static int colour(ListAdapter a, GridView g, int i) {
		return ((ColorDrawable) a.getView(i, null, g).getBackground()).getColor();
	}

	@Test public void registeredSectionsFillTheirCells() {
		server.addRegistration(USER, "CS101", "01"); // Mon 1, Mon 2, Wed 1; colour #ddeeff
		timetableButton().performClick();
		TimetableActivity t = next(TimetableActivity.class);
		assertEquals("시간표", text(t, ViewIds.headerIconText));
		GridView g = t.findViewById(ViewIds.gridView);
		assertTrue(pump(() -> g.getAdapter().getCount() > 0));
		ListAdapter a = g.getAdapter();
		assertEquals(6 * 10, a.getCount()); // 5 days + labels, 9 periods + labels
		assertEquals(6, g.getNumColumns());
		for (int i = 0; i < a.getCount(); i++) {
			// Worked example: row 1 is the first period and column 1 is Monday, so Mon 1 is 1*6+1
			// = 7, Mon 2 is 2*6+1 = 13 and Wed 1 is 1*6+3 = 9.
			boolean taken = i == 7 || i == 13 || i == 9; // period * 6 + day
			// i > 6 skips the heading row and the first period's label, and i % 6 != 0 skips every
			// label in column 0.
			if (i > 6 && i % 6 != 0)
				assertEquals("cell " + i, taken ? Color.parseColor("#ddeeff") : Color.WHITE, colour(a, g, i));
		}
		// Position 1 is Monday's heading and position 6 is the first period's start time.
		assertEquals("MON", ((android.widget.TextView) a.getView(1, null, g)).getText().toString());
		assertEquals("09:00", ((android.widget.TextView) a.getView(6, null, g)).getText().toString());
		// Clicking cell 13, Mon 2, puts the registered course's name in the contents text.
		g.performItemClick(a.getView(13, null, g), 13, 13);
		assertTrue(text(t, ViewIds.contentsText).contains("프로그래밍기초"));
	}

	@Test public void deadSessionGoesToLogin() throws Exception {
		timetableButton().performClick();
		// Restarting the server after the click leaves the timetable's request with the
		// session-ended reply.
		server.start();
		TimetableActivity t = next(TimetableActivity.class);
		assertEquals("Please log in again", message(dialog()));
		ok(dialog());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(t.isFinishing());
	}

	@Test public void aDialogLeftOpenByAClosedScreenDoesNotHideTheNext() {
		// Every timeMatrix request fails with status 500 in this test; the finally block clears
		// this so later tests are unaffected.
		server.fail("attribute=timeMatrix", 500);
		try {
			View button = timetableButton();
			button.performClick();
			// The first screen is built through a controller so it can be driven through pause,
			// stop and destroy.
			ActivityController<TimetableActivity> first = Robolectric.buildActivity(TimetableActivity.class, nextIntent()).setup();
			assertEquals(AppConfig.messages.getText("alert_msg_07"), message(dialog()));
			// closed with its dialog still open, as a turn of the device does; a device then drops its windows
			first.pause().stop().destroy();
			// closeAll removes the destroyed screen's windows by its token, and reset forgets the
			// recorded dialogs, so the message read next can only come from the second screen.
			WindowManagerGlobal.getInstance().closeAll(first.get().getActivityToken(), "TimetableActivity", "Activity");
			ShadowAlertDialog.reset();
			button.performClick();
			next(TimetableActivity.class);
			assertEquals(AppConfig.messages.getText("alert_msg_07"), message(dialog()));
		} finally {
			server.clearFailures();
		}
	}

	@Test public void webTimetableWhenTheAppSaysN() throws Exception {
		View button = timetableButton();
		// The setting changes after the button is fetched but before the click, so the choice
		// between the native and web timetable is made when the button is clicked.
		config("TIMETABLE_APP", "N");
		button.performClick();
		TimetableActivityWeb t = next(TimetableActivityWeb.class);
		String url = loaded(t.findViewById(ViewIds.webView));
		assertTrue(url, url.matches("http://127.0.0.1:80/SWITTESTUNIV001/sugang\\?attribute=jsp_timeTable&param=.*&sugangGbn=S"));
		assertTrue(kr.co.rennovel.common.activity.notice.NoticeTest.page(url).contains("Timetable"));
		// A page reply with code 0 shows its message in a dialog.
		swit(t.findViewById(ViewIds.webView), "0", "Saved");
		assertEquals("Saved", message(dialog()));
	}
}
