/*
 * Drives the course-search screen through Robolectric against a local test server that is started
 * once for the class. Each test logs in, waits for the downloaded database, taps the search row of
 * the main menu and then works the tabs of CoreActivity. The helpers read tab labels and list
 * rows, tap rows by name, read the URLs loaded into web views and call the page bridge. `expect`
 * pumps the looper until the rows match before it asserts. `mark` records the request count so
 * `requested` only sees this test's requests, and `undo` puts back the server settings that tests
 * change.
 */
package kr.co.rennovel.common.activity.core;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.MainMenuTest;
import kr.co.rennovel.common.model.QueryResult;

/** The search menu (J7): CoreActivity's tabs, the search tab and its screens, the read-only lists. */
@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

	/**
	 * Local course names in the order the unfiltered search tab lists them; several tests expect
	 * exactly this list.
	 */
	static final String[] COURSES = { "미적분학", "선형대수", "영미문학", "영어회화", "자료구조", "프로그래밍기초" };

	/**
	 * The server is static and shared by every test in the class, so a setting one test changes
	 * stays in place for the next test unless it is put back.
	 */
	@BeforeClass public static void up() throws Exception { AppDriver.startServer(); }
	@AfterClass public static void down() { AppDriver.stopServer(); }

	/** Requests the stand-in had seen before this test. */
	static int before;

	/**
	 * Storing the count here is what lets `requested` skip requests left on the shared server by
	 * earlier tests.
	 */
	@Before public void mark() { before = server.requests().size(); }

	/**
	 * Without this reset, a test that turns on appImage or injects a failure would change the
	 * behaviour of every later test.
	 */
	@After public void undo() {
		server.setUniv("appImage", "N");
		server.clearFailures();
	}

	/** Logs in, waits for the DB download and taps the main menu's search row (mainSeq 01234: row 1). */
	static CoreActivity openSearch() {
		MainActivity main = AppDriver.loginToMain();
		// The search lists read sqlite.db, so the menu is only tapped once the file exists; if
		// pump gives up first it returns false and the assert fails.
		assertTrue(AppDriver.pump(new File(main.getFilesDir(), "sqlite.db")::exists));
		// Idling the main looper lets work still posted after the download run before the menu is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView menu = main.findViewById(ViewIds.mainList);
		// Position and id are both 1, the search row in the 01234 menu order.
		menu.performItemClick(null, 1, 1);
		return AppDriver.next(CoreActivity.class);
	}

	/** Selects tab i as a tap would and returns its screen. */
	static Activity tab(CoreActivity core, int i) {
		((TabHost) core.findViewById(ViewIds.tabHost)).setCurrentTab(i);
		// The tabs host child activities through LocalActivityManager, so the current activity is
		// the screen of the tab just selected.
		return core.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Reads the tabsText view of each tab in tab order, so the result checks both the label text
	 * and the configured order.
	 */
	static List<String> labels(CoreActivity core) {
		TabWidget w = ((TabHost) core.findViewById(ViewIds.tabHost)).getTabWidget();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < w.getTabCount(); i++)
			out.add(((TextView) w.getChildTabViewAt(i).findViewById(ViewIds.tabsText)).getText().toString());
		return out;
	}

	/**
	 * Every list screen used here keeps its rows in a view with the same searchList id.
	 */
	static ListView list(Activity a) { return a.findViewById(ViewIds.searchList); }

	/** Names of the rows shown (section headers left out). */
	static List<String> names(Activity a) {
		ListView l = list(a);
		List<String> out = new ArrayList<>();
		// Search and subject lists hold Map rows and the basket-style lists hold QueryResult.Row;
		// index letters are neither type, so they are skipped.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Map) out.add((String) ((Map<?, ?>) o).get("name"));
			if (o instanceof QueryResult.Row) out.add(((QueryResult.Row) o).getName());
		}
		return out;
	}

	static void expect(Activity a, String... rows) {
		// The pump result is ignored on purpose: if the rows never match, the assertEquals below
		// still runs and reports the rows actually shown. Calling expect with no rows checks for
		// an empty list.
		AppDriver.pump(() -> names(a).equals(Arrays.asList(rows)));
		assertEquals(Arrays.asList(rows), names(a));
	}

	static void click(Activity a, String name) {
		ListView l = list(a);
		// Only Map rows are matched, so this taps rows in the search and subject lists but never
		// in QueryResult.Row lists. The first row with the name wins, and a missing name fails the
		// test.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof Map && name.equals(((Map<?, ?>) o).get("name"))) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		fail("no row " + name);
	}

	static String url(Activity a, int webViewId) {
		// Robolectric's shadow remembers the last URL given to the WebView; nothing is actually
		// fetched.
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Calls the page bridge `swit` of the screen's web view as the page's script would: on a thread of its own, as the WebView does. */
	static void page(Activity a, String code, String message) throws Exception {
		MainMenuTest.swit((WebView) a.findViewById(ViewIds.webView), code, message);
	}

	static boolean requested(String fragment) {
		List<String> all = server.requests();
		// Substring match over the requests sent since `mark`; any one matching request is enough.
		return all.subList(before, all.size()).stream().anyMatch(r -> r.contains(fragment));
	}

	/** Opens the keyboard on the search tab, selects tab other; true if the keyboard is still up. */
	static boolean keyboardStaysWhenLeaving(CoreActivity core, Activity tab1, int other) {
		// The keyboard is opened on the search field and the other tab is selected; the result is
		// the shadow's view of whether the soft input is still showing.
		InputMethodManager keyboard = tab1.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(tab1.findViewById(ViewIds.searchText), 0);
		tab(core, other);
		return shadowOf(keyboard).isSoftInputVisible();
	}

	static void assertIntent(Intent i, Class<?> cls, String... extras) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Extras are given as key, value pairs; an odd count would read past the end of the array.
		for (int k = 0; k < extras.length; k += 2)
			assertEquals(extras[k + 1], i.getStringExtra(extras[k]));
	}

	@Test
	public void tabsFollowMenuCoreAndListBasketRegisteredAndTempWithCreditTitles() {
		// MA101 goes only into the basket, and EN101 into the basket and the registered list, so
		// the registered tab shows 영어회화 and the unregistered tab shows 미적분학.
		server.addBasket(AppDriver.USER, "MA101", "01");
		server.addBasket(AppDriver.USER, "EN101", "01");
		server.addRegistration(AppDriver.USER, "EN101", "01");
		CoreActivity core = openSearch();
		assertEquals(Arrays.asList("검색", "장바구니", "신청내역", "미신청"), labels(core));
		assertTrue(tab(core, 0) instanceof CoreActivityTab1);

		Activity basket = tab(core, 1);
		expect(basket, "미적분학", "영어회화");
		// The header totals both basket rows: 5 credits over 5 hours.
		assertEquals("장바구니 5학점 / 5시간", AppDriver.text(basket, ViewIds.headerIconText));
		// A blank credit counts as 0, and second-cart credits keep their fraction.
		QueryResult.Row first = (QueryResult.Row) list(basket).getAdapter().getItem(0), second = (QueryResult.Row) list(basket).getAdapter().getItem(1);
		first.setCredit("");
		first.setCredit2("2.5");
		first.setUnitCnt2("1");
		second.setCredit2("3");
		second.setUnitCnt2("2");
		((CoreActivityTab2) basket).updateTitle();
		// Worked through updateTitle: the blank credit counts as 0, which with the second row's 2
		// gives 2.0 credits, while the hours stay at 5. The second-cart pair sums to 2.5 + 3 = 5.5
		// credits and 1 + 2 = 3 hours.
		assertEquals("장바구니 2.0학점 / 5시간 (5.5학점 / 3시간)", AppDriver.text(basket, ViewIds.headerIconText));
		Activity registered = tab(core, 2);
		expect(registered, "영어회화");
		// Only EN101 is registered: 2 credits over 2 hours. The unregistered tab shows the basket
		// row MA101 alone: 3 credits over 3 hours.
		assertEquals("신청 2학점 / 2시간", AppDriver.text(registered, ViewIds.headerIconText));
		Activity temp = tab(core, 3);
		expect(temp, "미적분학");
		assertEquals("신청 3학점 / 3시간", AppDriver.text(temp, ViewIds.headerIconText));
	}

	@Test
	public void courseSearchFiltersAsTypedJumpsByIndexAndOpensRetakePage() {
		CoreActivity core = openSearch();
		Activity tab1 = tab(core, 0);
		expect(tab1, COURSES);
		assertEquals("과목조회", AppDriver.text(tab1, ViewIds.headerIconText));

		// The strip's ㅇ (row 8): of the letters before it only ㅁ and ㅅ have rows, one each.
		View strip = tab1.findViewById(ViewIds.indexView);
		// The strip is treated as 17 equal cells, so y at 8.5/17 of the height lands in the middle
		// of cell 8, ㅇ. The list is then header ㅁ (0), 미적분학 (1), header ㅅ (2), 선형대수 (3) and header
		// ㅇ (4), so the selection moves to 4.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 8.5f * strip.getHeight() / 17, 0));
		assertEquals(4, list(tab1).getSelectedItemPosition());
		assertEquals("ㅇ", list(tab1).getItemAtPosition(4));

		((EditText) tab1.findViewById(ViewIds.searchText)).setText("영");
		// Setting the text filters the rows as typed, with no search button pressed.
		expect(tab1, "영미문학", "영어회화");
		((EditText) tab1.findViewById(ViewIds.searchText)).setText("없는과목");
		expect(tab1);
		// A filter that matches nothing shows the no-data layout instead of rows.
		assertEquals(View.VISIBLE, tab1.findViewById(ViewIds.nodataLayout).getVisibility());
		// Another tab puts the keyboard away (Refreshable.refresh).
		assertFalse(keyboardStaysWhenLeaving(core, tab1, 1));

		tab1.findViewById(ViewIds.search3).performClick();
		String retake = url(tab1, ViewIds.searchWebView);
		// The third search button loads the retake page into the tab's own web view, starting at
		// page 0, and makes that view visible.
		assertTrue(retake, retake.contains("/core?attribute=retake&") && retake.endsWith("&page=0"));
		assertEquals(View.VISIBLE, tab1.findViewById(ViewIds.searchWebView).getVisibility());
	}

	@Test
	public void majorAndProfessorRowsOpenTheirSubjectListsOrTheDetailAtOnce() {
		// With skip set on D03, tapping that department goes straight to the detail screen with
		// CODE D03. The other departments open their subject list first.
		server.setCatalog("dept", "D03", "skip", "Y");
		try {
			Activity tab1 = tab(openSearch(), 0);
			tab1.findViewById(ViewIds.search1).performClick();
			expect(tab1, "수학과", "영어영문학과", "컴퓨터공학과");
			click(tab1, "영어영문학과");
			assertIntent(AppDriver.nextIntent(), CoreActivityTab1Detail.class, "CODE", "D03");

			click(tab1, "수학과");
			Activity hakgwa = AppDriver.next(CoreActivityTab1Hakgwa.class);
			expect(hakgwa, "미적분학", "선형대수");
			click(hakgwa, "선형대수");
			// The detail opened from a department list carries both the subject code and the
			// department code.
			assertIntent(AppDriver.nextIntent(), CoreActivityTab1Detail.class, "CODE", "MA201", "HAKGWA", "D02");

			tab1.findViewById(ViewIds.search2).performClick();
			expect(tab1, "김철수", "박민수", "이영희");
			click(tab1, "김철수");
			Activity prof = AppDriver.next(CoreActivityTab1Prof.class);
			expect(prof, "자료구조", "프로그래밍기초");
			click(prof, "자료구조");
			// From a professor's list, the detail carries the professor code P01 instead of a
			// department.
			assertIntent(AppDriver.nextIntent(), CoreActivityTab1Detail.class, "CODE", "CS201", "PROF", "P01");
		} finally {
			// Restores the shared catalog even when an assert above fails.
			server.setCatalog("dept", "D03", "skip", "N");
		}
	}

	@Test
	public void subjectShowsItsSectionsAndThePlanButtonOpensThePlanPage() {
		Activity tab1 = tab(openSearch(), 0);
		expect(tab1, COURSES);
		click(tab1, "미적분학");
		Activity detail = AppDriver.next(CoreActivityTab1Detail.class);
		ListView sections = list(detail);
		AppDriver.pump(() -> sections.getAdapter().getCount() == 2);
		assertEquals(2, sections.getAdapter().getCount());
		// Opening the detail sends the gate request with sid search and aid search0.
		assertTrue(requested("opcode=5101&sid=search&aid=search0"));
		// Section 02 has no plan (lectPlanYN N): no button. An empty colour gives the white row.
		((QueryResult.Row) sections.getAdapter().getItem(1)).setBgcolor("");
		// Passing null as convertView builds a new row view, so the blank colour set just above is
		// applied to it.
		View second = sections.getAdapter().getView(1, null, sections);
		assertEquals(View.GONE, second.findViewById(ViewIds.button).getVisibility());
		assertEquals(Color.WHITE, ((ColorDrawable) second.getBackground()).getColor());
		View plan = sections.getAdapter().getView(0, null, sections).findViewById(ViewIds.button);
		assertEquals(View.VISIBLE, plan.getVisibility());
		plan.performClick();
		String page = url(AppDriver.next(PlanActivity.class), ViewIds.planWebView);
		// The plan button opens PlanActivity on the lecture-plan page for the row's code and
		// section.
		assertTrue(page, page.contains("/core?attribute=lectPlan&") && page.endsWith("&lectCd=MA101&bunban=01"));
	}

	@Test
	public void webTwinsAndTabOrderFollowConfig() throws Exception {
		server.setUniv("appImage", "Y");
		// "3120" lists the default tab positions (검색 0, 장바구니 1, 신청내역 2, 미신청 3) in the new order,
		// so the tabs become 미신청, 장바구니, 신청내역, 검색.
		server.setResourceConfig("menu_coreS", "3120");
		server.setResourceConfig("searchJSP", "YYYY");
		server.setResourceConfig("tabSearch0", "검색@bold@14@"); // no colour: the label keeps its text
		CoreActivity core = openSearch();
		assertEquals(Arrays.asList("미신청", "장바구니", "신청내역", "검색"), labels(core));
		// These are the web-list pages for the first three tabs in their new order. Bridge code
		// 410 on each page shows the page's message in a dialog.
		String[] lists = { "/core?attribute=jsp_tempList&", "/core?attribute=jsp_basketList&", "/core?attribute=jsp_sugangList&" };
		for (int i = 0; i < 3; i++) {
			Activity list = tab(core, i);
			assertTrue(url(list, ViewIds.webView).contains(lists[i]));
			page(list, "410", "Message " + i);
			AlertDialog d = AppDriver.dialog();
			assertEquals("Message " + i, AppDriver.message(d));
			AppDriver.ok(d);
		}

		Activity tab1 = tab(core, 3);
		expect(tab1, COURSES);
		// The keyboard is also put away when leaving the search tab in this setup.
		assertFalse(keyboardStaysWhenLeaving(core, tab1, 0));
		click(tab1, "미적분학");
		CoreActivityTab1DetailWeb detail = AppDriver.next(CoreActivityTab1DetailWeb.class);
		String page = url(detail, ViewIds.webView);
		// The detail opens as a web page whose URL ends with empty profCd and hakgwa, because it
		// was reached from the course list.
		assertTrue(page, page.contains("/core?attribute=jsp_lectureDetail&") && page.endsWith("&lectCd=MA101&sugangGbn=B&profCd=&hakgwa="));

		// The page reports a dead session: message, then login.
		page(detail, "999", "Please log in again");
		AlertDialog d = AppDriver.dialog();
		assertEquals("Please log in again", AppDriver.message(d));
		AppDriver.ok(d);
		Intent login = AppDriver.nextIntent();
		assertIntent(login, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes the login screen replace the activities stacked above it.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void serverSearchReplacesTheLocalDatabaseAndNoReplyShowsNoRows() {
		server.setUniv("appImage", "Y");
		// With outer_dbms_yn on, searches go to the server: the course list is requested with mode
		// 0 and an empty equals.
		server.setResourceConfig("outer_dbms_yn", "YYYYY");
		Activity tab1 = tab(openSearch(), 0);
		expect(tab1, COURSES);
		assertTrue(requested("/core?attribute=outerDBMSCall&") && requested("&page=0&mode=0&equals=&"));
		// Renaming catalog entries only on the server proves the typed search is answered by the
		// server and not by the local database. The finally block restores the names for later
		// tests.
		server.setCatalog("sbjt", "CS101", "name", "C#프로그래밍");
		server.setCatalog("sbjt", "CS201", "name", "C언어");
		try {
			((EditText) tab1.findViewById(ViewIds.searchText)).setText("C#");
			expect(tab1, "C#프로그래밍");
		} finally {
			server.setCatalog("sbjt", "CS101", "name", "프로그래밍기초");
			server.setCatalog("sbjt", "CS201", "name", "자료구조");
		}
		tab1.findViewById(ViewIds.search1).performClick();
		expect(tab1, "수학과", "영어영문학과", "컴퓨터공학과");
		click(tab1, "컴퓨터공학과");
		Activity hakgwa = AppDriver.next(CoreActivityTab1Hakgwa.class);
		expect(hakgwa, "자료구조", "프로그래밍기초");
		// A department's subject list is requested with mode 3 and the department code as equals.
		assertTrue(requested("&page=0&mode=3&equals=D01&"));

		// Every outerDBMSCall request now fails with status 0, so the professor search gets no
		// reply, shows no rows and shows the no-data layout.
		server.fail("outerDBMSCall", 0);
		tab1.findViewById(ViewIds.search2).performClick();
		expect(tab1);
		assertEquals(View.VISIBLE, tab1.findViewById(ViewIds.nodataLayout).getVisibility());
	}

	@Test
	public void waitingRoomHoldsTheDetailUntilItsTurnAndABlockedRoomStopsTheList() {
		// While search0 is set to 0, the detail keeps polling with opcode=5002 and never requests
		// lectureDetail. Setting it to 1000 lets the detail load its two sections.
		server.setRoom("search", "search0", 0, false, "");
		// search1 is blocked with a message, so selecting the basket tab shows the block dialog
		// and the basket list is never requested.
		server.setRoom("search", "search1", 1000, true, "Closed");
		try {
			CoreActivity core = openSearch();
			Activity tab1 = tab(core, 0);
			expect(tab1, COURSES);
			click(tab1, "미적분학");
			Activity detail = AppDriver.next(CoreActivityTab1Detail.class);
			assertTrue(AppDriver.pump(() -> requested("opcode=5002")));
			assertFalse(requested("attribute=lectureDetail"));
			server.setRoom("search", "search0", 1000, false, "");
			AppDriver.pump(() -> list(detail).getAdapter().getCount() == 2);
			assertEquals(2, list(detail).getAdapter().getCount());

			tab(core, 1);
			AlertDialog d = AppDriver.dialog();
			assertEquals(AppConfig.messages.getText("alert_msg_quavifen_block"), AppDriver.message(d));
			assertFalse(requested("/basket?attribute=sugangList"));
		} finally {
			// Reopens both rooms even on failure, since the shared server keeps them.
			server.setRoom("search", "search0", 1000, false, "");
			server.setRoom("search", "search1", 1000, false, "");
		}
	}

	@Test
	public void listWithoutReplyOffersReconnect() {
		server.addRegistration(AppDriver.USER, "EN101", "01");
		// A status-0 failure on the registered list brings up the alert_msg_07 dialog.
		server.fail("/sugang?attribute=sugangList", 0);
		Activity registered = tab(openSearch(), 2);
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.getText("alert_msg_07"), AppDriver.message(d));
		// Failures are cleared before OK is pressed, so the retry that OK starts gets a real reply
		// and the row appears.
		server.clearFailures();
		AppDriver.ok(d);
		expect(registered, "영어회화");
	}
}
