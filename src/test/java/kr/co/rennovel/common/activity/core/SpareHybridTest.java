/*
 * Covers two main-menu routes that end in web pages: row 4 opens the spare-seat screen, and a menu
 * set as hybrid opens MainHybridActivity. Both pages answer through the swit bridge. Code 118
 * starts SugangMacro, the macro's result extra is turned into a call to a page callback, 999 shows
 * a dialog and sends the user to the login screen, and 200 closes the hybrid screen. Helpers such
 * as row, swit, config and loaded come from static imports of AppDriver and MainMenuTest; `page`
 * from NoticeTest fetches a URL's content.
 */
package kr.co.rennovel.common.activity.core;

import static kr.co.rennovel.common.AppDriver.*;
import static kr.co.rennovel.common.activity.main.MainMenuTest.*;
import static kr.co.rennovel.common.activity.notice.NoticeTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;

@RunWith(RobolectricTestRunner.class)
public class SpareHybridTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	@Test public void spareRowLoadsTheSparePage() throws Exception {
		row(loginToMain(), 4);
		SpareActivity s = next(SpareActivity.class);
		assertEquals("여석조회", text(s, ViewIds.headerIconText));
		String url = loaded(s.findViewById(ViewIds.webView));
		assertTrue(url, url.startsWith("http://127.0.0.1:80/SWITTESTUNIV001/core?attribute=jsp_spareList&param="));
		// Fetches the loaded URL's content to check that the page really lists MA101.
		assertTrue(page(url).contains("MA101"));
	}

	@Test public void spareBridgeRunsTheMacroCheckAndAnswersThePage() throws Exception {
		row(loginToMain(), 4);
		SpareActivity s = next(SpareActivity.class);
		WebView w = s.findViewById(ViewIds.webView);
		swit(w, "118", "");
		Intent macro = nextIntent();
		assertEquals(SugangMacro.class.getName(), macro.getComponent().getClassName());
		// Feeds the macro's reply back to the activity as its result. A result extra of "200"
		// makes the page run the save callback and "500" the cancel callback.
		shadowOf(s).receiveResult(macro, 1, new Intent().putExtra("result", "200"));
		assertEquals("javascript:callBackSaveFunction()", loaded(w));
		shadowOf(s).receiveResult(macro, 1, new Intent().putExtra("result", "500"));
		assertEquals("javascript:callBackCancelFunction()", loaded(w));
		CoreActivityTest.page(s, "999", "Please log in again");
		ok(dialog());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		// After the dead-session dialog, the spare screen finishes itself as well as starting the
		// login screen.
		assertTrue(s.isFinishing());
	}

	@Test public void hybridRowOpensTheWebMenuWithoutACheck() throws Exception {
		MainActivity m = loginToMain();
		config("mainHybrid0", "NYNNN"); // main_hybrid_type 0: menu 2 (search) is a web page
		row(m, 1);
		Intent i = nextIntent();
		assertEquals(MainHybridActivity.class.getName(), i.getComponent().getClassName());
		// No sugangCheck request was made for the hybrid row.
		assertTrue(server.requests().stream().noneMatch(r -> r.contains("sugangCheck")));
		// The hybrid activity is started by hand from the captured intent so its screen can be
		// examined.
		MainHybridActivity h = start(MainHybridActivity.class, i);
		assertEquals("과목조회", text(h, ViewIds.headerIconText));
		String url = loaded(h.findViewById(ViewIds.webView));
		assertTrue(url, url.matches("http://127.0.0.1:80/SWITTESTUNIV001/core\\?attribute=jsp_mainList&param=.*&search_idx=2"));
		assertTrue(page(url).contains("Courses"));
		swit(h.findViewById(ViewIds.webView), "118", "");
		assertEquals(SugangMacro.class.getName(), nextIntent().getComponent().getClassName());
		CoreActivityTest.page(h, "410", "The section is full");
		assertEquals("The section is full", message(dialog()));
		// Bridge code 200 finishes the hybrid screen.
		swit(h.findViewById(ViewIds.webView), "200", "");
		assertTrue(h.isFinishing());
	}
}
