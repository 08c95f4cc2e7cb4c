/*
 * Robolectric tests of the main menu that opens after login, plus static helpers that the other
 * test classes of this job import. The helpers tap a menu row, add a config value, call a
 * WebView's JavaScript bridge from a separate thread, and count or wait for server requests. Tests
 * use the stub server's request log as proof of what the menu checked or downloaded, and pump the
 * main looper until an expected state appears. undo clears failures, the logo and every period
 * state a test may set, because the server lives for the whole class.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resource.StringTable;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.notice.NoticeActivity;
import kr.co.rennovel.common.activity.sugang.SugangActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	@After public void undo() {
		server.clearFailures();
		server.setUniv("logo", "");
		for (String p : new String[] { "core", "basket", "sugang", "spare" })
			server.setPeriod(p, "open", "");
	}

	// ---- helpers shared by this job's test classes

	/** Taps the main-menu row at pos (rows follow mainSeq "01234": notice, search, basket, sugang, spare). */
	public static void row(MainActivity m, int pos) {
		// Advancing Robolectric's looper clock, rather than sleeping, also runs any main-thread
		// work scheduled within those two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
		ListView l = m.findViewById(ViewIds.mainList);
		// The position is passed as both position and id, and the list's item listener runs as it
		// would on a real tap.
		l.performItemClick(l.getChildAt(pos), pos, pos);
	}

	/** Sets a config.xml value for this run (the next launch loads the assets again). */
	public static void config(String key, String value) {
		// Both language columns get the same value, so the key is found whichever language the app
		// is using.
		StringTable.Entry e = new StringTable.Entry();
		e.key = key;
		e.korean = e.english = value;
		AppConfig.config.add(e);
	}

	/** Calls the page's window.swit.onSwitCall(code, message) as the page would: on a thread of its own, as a WebView does. */
	public static void swit(WebView w, String code, String message) throws Exception {
		// Robolectric's WebView shadow keeps each object added with addJavascriptInterface under
		// its name. The method is reached by reflection because the bridge's class is the app's
		// own.
		Object bridge = shadowOf(w).getJavascriptInterface("swit");
		Method m = bridge.getClass().getMethod("onSwitCall", String.class, String.class);
		m.setAccessible(true);
		// A one-element array lets the lambda hand a throwable back, since locals captured by a
		// lambda must be effectively final.
		Throwable[] thrown = { null };
		Thread page = new Thread(() -> {
			try {
				m.invoke(bridge, code, message);
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps whatever the bridge method threw, and unwrapping
				// it puts the real cause in the AssertionError.
				thrown[0] = e.getCause();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		page.start();
		// join waits for the bridge call to end, so its error is known before the test goes on.
		page.join();
		if (thrown[0] != null)
			throw new AssertionError("bridge " + code, thrown[0]);
		// Idling the main looper runs any UI work the bridge posted from its thread, so dialogs
		// exist before the caller looks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String loaded(WebView w) {
		// Waits until the WebView has loaded any URL and then returns the latest one.
		pump(() -> shadowOf(w).getLastLoadedUrl() != null);
		return shadowOf(w).getLastLoadedUrl();
	}

	/**
	 * Counts every logged request that contains the fragment anywhere, so a fragment must be
	 * specific enough not to match other endpoints.
	 */
	static int count(String fragment) {
		int n = 0;
		for (String r : server.requests()) if (r.contains(fragment)) n++;
		return n;
	}

	/** Lets replies that should not come have 1.5 s to arrive. */
	static void settle() {
		// The predicate turns true only once the deadline has passed, so pump keeps the looper
		// running for 1.5 s of wall time, and its result is ignored.
		long end = System.currentTimeMillis() + 1500;
		pump(() -> System.currentTimeMillis() > end);
	}

	static String started() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Reading the next started intent takes it off the queue, and the method returns null if
		// none is waiting.
		return i == null ? null : i.getComponent().getClassName();
	}

	// ---- tests

	@Test public void mainMenuShowsUserRowsAndDownloadsTheDb() {
		MainActivity m = loginToMain();
		assertEquals("스위트대학교", text(m, ViewIds.headerIconText));
		String info = text(m, ViewIds.univ_info);
		assertTrue(info, info.contains("20250001 홍길동") && info.contains("컴퓨터공학과 1학년"));
		assertEquals(Color.parseColor("#003377"), ((ColorDrawable) m.findViewById(ViewIds.univ_info).getBackground()).getColor());
		ListView l = m.findViewById(ViewIds.mainList);
		String[] titles = { "공지사항", "과목조회", "장바구니", "수강신청", "여석조회" };
		// Five rows, matching mainSeq "01234". Each title starts with its menu name, its first
		// character carries a #222222 colour span, and its icon is a bitmap.
		assertEquals(5, l.getChildCount());
		for (int i = 0; i < 5; i++) {
			Spanned t = (Spanned) ((TextView) l.getChildAt(i).findViewById(ViewIds.menuName)).getText();
			assertTrue(t.toString().startsWith(titles[i]));
			assertEquals(Color.parseColor("#222222"), t.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
			assertTrue(((ImageView) l.getChildAt(i).findViewById(ViewIds.menuImage)).getDrawable() instanceof BitmapDrawable);
		}
		File db = new File(m.getFilesDir(), "sqlite.db");
		// The database downloads in the background. Once the file exists, its sbjt table must hold
		// 6 rows.
		assertTrue(pump(db::exists));
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = d.rawQuery("SELECT count(*) FROM sbjt", null)) {
			c.moveToFirst();
			assertEquals(6, c.getInt(0));
		}
		// A non-empty dbdate shows that the stamp was saved along with the download.
		assertFalse(m.getSharedPreferences("SaveSqliteInfo", 0).getString("dbdate", "").isEmpty());
	}

	@Test public void headerShowsTheUniversityLogo() {
		server.setUniv("logo", "logo.png");
		MainActivity m = loginToMain();
		ImageView logo = m.findViewById(ViewIds.headerIcon);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertTrue(logo.getDrawable() instanceof BitmapDrawable);
	}

	@Test public void eachRowPassesItsCheckThenOpensItsScreen() {
		MainActivity m = loginToMain();
		// Waiting for the first zip download here is what makes the final count of 1 prove that no
		// second download happened.
		assertTrue(pump(() -> count("sqlite.zip") == 1));
		Class<?>[] screens = { NoticeActivity.class, CoreActivity.class, BasketActivity.class, SugangActivity.class, SpareActivity.class };
		// The notice row has no server check. The other four rows each send one check to their own
		// path before opening.
		String[] checks = { null, "/core?attribute=sugangCheck", "/basket?attribute=sugangCheck", "/sugang?attribute=sugangCheck",
				"/core?attribute=spareCheck" };
		for (int i = 0; i < 5; i++) {
			row(m, i);
			assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
			if (checks[i] != null)
				assertEquals(1, count(checks[i]));
		}
		// search, basket and sugang refresh the DB stamp first; the unchanged stamp downloads nothing
		assertTrue(pump(() -> count("sqlite_info.xml") == 4));
		// settle gives an unwanted second zip download time to arrive before it is counted.
		settle();
		assertEquals(1, count("sqlite.zip"));
	}

	@Test public void noticePeriodAsksFirstAndClosedPeriodOnlyTells() {
		// A notice period shows its text and waits, and confirming opens the basket. A closed
		// period only tells, and confirming starts nothing.
		server.setPeriod("basket", "notice", "Basket opens with limits");
		server.setPeriod("sugang", "closed", "Registration is closed");
		MainActivity m = loginToMain();
		row(m, 2);
		assertEquals("Basket opens with limits", message(dialog()));
		assertNull(started());
		ok(dialog());
		assertEquals(BasketActivity.class.getName(), nextIntent().getComponent().getClassName());
		row(m, 3);
		assertEquals("Registration is closed", message(dialog()));
		ok(dialog());
		assertNull(started());
	}

	@Test public void noReplyOffersReconnectAndDeadSessionGoesToLogin() throws Exception {
		MainActivity m = loginToMain();
		// A failed spareCheck gives alert_msg_07. The failure is cleared before confirming, so the
		// reconnect retry succeeds and opens SpareActivity.
		server.fail("spareCheck", 0);
		row(m, 4);
		assertEquals(AppConfig.messages.getText("alert_msg_07"), message(dialog()));
		assertNull(started());
		server.clearFailures();
		ok(dialog()); // reconnect
		assertEquals(SpareActivity.class.getName(), nextIntent().getComponent().getClassName());
		server.start(); // the server forgets every session
		// Once sessions are gone, the search row's check draws the re-login reply. Confirming it
		// opens login and finishes the menu.
		row(m, 1);
		assertEquals("Please log in again", message(dialog()));
		ok(dialog());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}

	@Test public void dbStampWithoutReplyOffersReconnect() {
		// When the stamp request fails the menu offers a reconnect. Once the failure is cleared,
		// confirming retries and the database file arrives.
		server.fail("sqlite_info.xml", 500);
		MainActivity m = loginToMain();
		assertEquals(AppConfig.messages.getText("alert_msg_07"), message(dialog()));
		server.clearFailures();
		ok(dialog());
		assertTrue(pump(() -> new File(m.getFilesDir(), "sqlite.db").exists()));
	}

	@Test public void idleSessionExpiresToLogin() {
		// the idle limit is read (in seconds) from the saved session time when the menu opens
		RuntimeEnvironment.getApplication().getSharedPreferences("SaveUserInfo", 0).edit().putLong("timeOut", 1).commit();
		MainActivity m = loginToMain();
		assertEquals(1, AppConfig.cacheTimeout);
		assertEquals(AppConfig.messages.getText("alert_msg_25"), message(dialog()));
		ok(dialog());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(m.isFinishing());
		// earlier tests' menus still poll this limit: restore it and let their expiries land in this test
		AppConfig.cacheTimeout = 600;
		settle();
	}

	@Test public void touchRestartsTheIdleCount() {
		MainActivity m = loginToMain();
		// Waiting 50 ms past the old stamp makes sure any new timestamp is strictly greater.
		long before = m.lastActivityTime, later = before + 50;
		pump(() -> System.currentTimeMillis() > later);
		m.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// pump allows for the touch's update of lastActivityTime landing after dispatch returns.
		assertTrue(pump(() -> m.lastActivityTime > before));
	}

	@Test public void backAsksBeforeExit() {
		MainActivity m = loginToMain();
		m.onBackPressed();
		assertEquals(AppConfig.messages.getText("alert_msg_15"), message(dialog()));
		// The negative button keeps the menu open. Confirming the second ask finishes it and signs
		// the account out.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(m.isFinishing());
		m.onBackPressed();
		ok(dialog());
		assertTrue(m.isFinishing());
		assertFalse(AppState.getInstance().getAccount().getSignedIn());
	}
}
