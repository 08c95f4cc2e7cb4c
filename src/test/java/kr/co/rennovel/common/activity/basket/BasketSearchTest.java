/*
 * Covers the search tab and the screens it opens: course search leading to a native sections list,
 * department and professor lists leading to a web sections page, and the retake search web view.
 * sections enters the group, clicks a course row in tab 0 and returns the sections screen that
 * follows; tests then press a row's add button and follow the dialogs of the save reply.
 * securityCheck handles the security-character screen that a page starts on reply 118: it starts
 * that screen from the captured intent, answers its dialog and passes the result back to the
 * requesting screen. The requesting screen then loads a callback script into its web view.
 */
package kr.co.rennovel.common.activity.basket;

import static kr.co.rennovel.common.AppDriver.server;
import static kr.co.rennovel.common.activity.basket.Basket.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;

/** Basket search tab: search, department and professor lists, sections, saving to the basket, re-registration page. */
public class BasketSearchTest extends Basket {

	/** Enters the basket menu and opens, from the search tab's course list, the sections screen of a course. */
	private BasketActivityTab1Detail sections(String course) {
		BasketActivityTab1 search = Basket.tab(Basket.enter(), 0, BasketActivityTab1.class);
		ListView courses = Basket.list(search);
		Basket.click(courses, Basket.row(courses, course));
		// Clicking a course row only queues an intent; next starts the sections activity from it.
		return AppDriver.next(BasketActivityTab1Detail.class);
	}

	/** Answers the security-character check the screen started (right, or Close) and hands its result back to the screen. */
	private static void securityCheck(Activity screen, boolean pass) {
		// The intent is kept so the result can later be delivered against the request it answers.
		Intent asked = AppDriver.nextIntent();
		SugangMacro macro = AppDriver.start(SugangMacro.class, asked);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		if (pass)
			((EditText) check.findViewById(ViewIds.inputText)).setText(((TextView) check.findViewById(ViewIds.txtMacro)).getText());
		check.getButton(pass ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(macro.isFinishing());
		// The check screen's result is handed to the requesting screen, and idle lets that screen
		// act on it before the caller reads its URL.
		shadowOf(screen).receiveResult(asked, shadowOf(macro).getResultCode(), shadowOf(macro).getResultIntent());
		Basket.idle();
	}

	@Test
	public void searchOpensSectionsAndAddSavesTheSection() {
		BasketActivityTab1Detail detail = sections("CS201");
		ListView rows = Basket.list(detail);
		Button add = (Button) Basket.button(rows, "CS201:01", ViewIds.button);
		assertEquals("담기", add.getText().toString());
		add.performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("Registered: 자료구조 (3 credits)", AppDriver.message(d));
		AppDriver.ok(d);
		// A successful save closes the sections screen.
		assertTrue(detail.isFinishing());
		assertEquals(Collections.singletonList("CS201:01"), server.basket(ME));
		assertTrue(Basket.sent("sugangSave").get(0).contains("&bunban=01"));
		// Each gate was asked once: basket0 for loading the sections and basket2 for the save.
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket0").size());
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket2").size());
	}

	@Test
	public void departmentAndProfessorListsOpenTheWebSectionsPage() throws Exception {
		BasketActivity group = Basket.enter("YNN", "012", "YYYY");
		BasketActivityTab1 search = Basket.tab(group, 0, BasketActivityTab1.class);
		// search1 switches the tab's list to departments; search2 below switches it to professors.
		search.findViewById(ViewIds.search1).performClick();
		ListView depts = Basket.list(search);
		Basket.click(depts, Basket.row(depts, "D01"));
		BasketActivityTab1Hakgwa dept = AppDriver.next(BasketActivityTab1Hakgwa.class);
		ListView subjects = Basket.list(dept);
		Basket.click(subjects, Basket.row(subjects, "CS101"));
		BasketActivityTab1DetailWeb web = AppDriver.next(BasketActivityTab1DetailWeb.class);
		// On the department path profCd is empty and hakgwa holds the department; on the professor
		// path below, profCd is filled and hakgwa is empty.
		assertTrue(Basket.url(web), Basket.url(web).matches("http://127.0.0.1:80/SWITTESTUNIV001/basket\\?attribute=jsp_lectureDetail&param=\\w+"
				+ "&lang=ko&device=android&lectCd=CS101&sugangGbn=B&profCd=&hakgwa=D01"));

		search.findViewById(ViewIds.search2).performClick();
		ListView profs = Basket.list(search);
		Basket.click(profs, Basket.row(profs, "P02"));
		BasketActivityTab1Prof prof = AppDriver.next(BasketActivityTab1Prof.class);
		ListView taught = Basket.list(prof);
		Basket.click(taught, Basket.row(taught, "MA201"));
		web = AppDriver.next(BasketActivityTab1DetailWeb.class);
		assertTrue(Basket.url(web), Basket.url(web).contains("&lectCd=MA201&sugangGbn=B&profCd=P02&hakgwa="));
		// A code 999 reply on the web sections page also leads to login and finishes that page.
		Basket.page(web, ViewIds.webView, "999", "Please log in again");
		AppDriver.ok(AppDriver.dialog());
		assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void recycledRowViewsKeepTheirLayoutAndTheLeftButtonOnlyCentresAlone() {
		ListView rows = Basket.list(sections("CS101"));
		BasketActivityTab1Detail.BasketListAdapter a = (BasketActivityTab1Detail.BasketListAdapter) rows.getAdapter();
		Basket.relayout(rows);
		a.getItem(1).setBtnSecond("R"); // right button hidden: the two-button row with its left button centred
		Basket.relayout(rows);
		// For the value R the right button is still present but GONE.
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(ViewIds.button2).getVisibility());
		a.getItem(0).setBtnSecond("E");
		a.getItem(1).setBtnSecond("");
		Basket.relayout(rows);
		View both = rows.getChildAt(0);
		assertEquals(View.VISIBLE, both.findViewById(ViewIds.button2).getVisibility());
		// With both buttons visible, the left button has no CENTER_IN_PARENT rule (getRule returns
		// 0), so centring from the earlier single-left layout must not survive recycling.
		assertEquals(0, ((RelativeLayout.LayoutParams) both.findViewById(ViewIds.button).getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
		// An empty second-button value leaves the row with no button2 view at all.
		assertEquals(null, rows.getChildAt(1).findViewById(ViewIds.button2));
	}

	@Test
	public void retakeReplyOpensTheReRegistrationPageAndItsSecurityCheckAnswersThePage() throws Exception {
		BasketActivityTab1Detail detail = sections("CS101");
		Basket.button(Basket.list(detail), "CS101:01", ViewIds.button).performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("You took 프로그래밍기초 before. Retake?", AppDriver.message(d));
		AppDriver.ok(d);
		BasketActivityReSugangWeb page = AppDriver.next(BasketActivityReSugangWeb.class);
		// The sections screen finishes once the re-registration page opens.
		assertTrue(detail.isFinishing());
		assertTrue(Basket.url(page), Basket.url(page).contains("/basket?attribute=jsp_reSugang&param=")
				&& Basket.url(page).endsWith("&lectCd=CS101&bunban=01&extra=&retake=Y&tryCnt=0"));

		// Reply 118 makes the page start the security check; passing it loads the save callback,
		// and failing it loads the cancel callback.
		Basket.page(page, ViewIds.webView, "118", "");
		securityCheck(page, true);
		assertEquals("javascript:callBackSaveFunction()", Basket.url(page));
		Basket.page(page, ViewIds.webView, "118", "");
		securityCheck(page, false);
		assertEquals("javascript:callBackCancelFunction()", Basket.url(page));
		// Reply 200 closes the page.
		Basket.page(page, ViewIds.webView, "200", "");
		assertTrue(page.isFinishing());
	}

	@Test
	public void overlapReplyAsksAndOkResendsWithTheServersExtra() {
		// CS101:01 is already in the basket, so saving MA101:01 gets the overlap prompt.
		server.addBasket(ME, "CS101", "01");
		BasketActivityTab1Detail detail = sections("MA101");
		Basket.button(Basket.list(detail), "MA101:01", ViewIds.button).performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("Time overlaps 프로그래밍기초. Continue?", AppDriver.message(d));
		AppDriver.ok(d);
		d = AppDriver.dialog();
		assertEquals("Registered: 미적분학 (3 credits)", AppDriver.message(d));
		assertTrue(Basket.sent("sugangSave").get(1).endsWith("&lectCd=MA101&bunban=01&force=Y"));
		assertEquals(Arrays.asList("CS101:01", "MA101:01"), server.basket(ME));
	}

	@Test
	public void sectionInTheBasketIsDisabledAndAnotherOfTheCourseGetsTheServersRefusal() {
		// With CS101:01 already in the basket, its button gets a text colour other than the free
		// section's white and is refused locally without a save request, while section 02 is sent
		// and refused by the server.
		server.addBasket(ME, "CS101", "01");
		BasketActivityTab1Detail detail = sections("CS101");
		ListView rows = Basket.list(detail);
		Button taken = (Button) Basket.button(rows, "CS101:01", ViewIds.button);
		Button free = (Button) Basket.button(rows, "CS101:02", ViewIds.button);
		assertEquals(0xff666666, taken.getCurrentTextColor());
		assertEquals(0xffffffff, free.getCurrentTextColor());
		taken.performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("Already in the basket.", AppDriver.message(d));
		AppDriver.ok(d);
		assertTrue(Basket.sent("sugangSave").isEmpty());
		free.performClick();
		d = AppDriver.dialog();
		assertEquals("Already in the basket: 프로그래밍기초", AppDriver.message(d));
		AppDriver.ok(d);
		// A refusal leaves the sections screen open, unlike a successful save.
		assertFalse(detail.isFinishing());
		assertEquals(Collections.singletonList("CS101:01"), server.basket(ME));
	}

	@Test
	public void noReplyOffersReconnectAndADeadSessionLeadsToLogin() throws Exception {
		BasketActivityTab1Detail detail = sections("CS201");
		Basket.list(detail);
		server.fail("sugangSave", 0);
		Basket.button(Basket.list(detail), "CS201:01", ViewIds.button).performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("서버와 통신할 수 없습니다. 다시 시도하시겠습니까?", AppDriver.message(d));
		// The positive button of the retry prompt carries the reconnect label.
		assertEquals("재접속", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		server.clearFailures();
		Basket.endSession();
		AppDriver.ok(d);
		d = AppDriver.dialog();
		assertEquals("Please log in again", AppDriver.message(d));
		AppDriver.ok(d);
		Intent login = AppDriver.nextIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Login is started with exactly CLEAR_TOP and SINGLE_TOP, which bring an existing login
		// instance to the top and clear the screens above it instead of stacking a new one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
		assertTrue(detail.isFinishing());
		assertTrue(server.basket(ME).isEmpty());
	}

	@Test
	public void rowConfirmTextIsAskedBeforeSaving() {
		BasketActivityTab1Detail detail = sections("EN101");
		View add = Basket.button(Basket.list(detail), "EN101:01", ViewIds.button);
		add.performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("This class is taught only in English. Continue?", AppDriver.message(d));
		// Pressing negative on the row's own confirm text sends nothing; on a second press,
		// accepting with OK goes on to the save.
		AppDriver.press(d, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Basket.sent("sugangSave").isEmpty());
		add.performClick();
		AppDriver.ok(AppDriver.dialog());
		assertEquals("Registered: 영어회화 (2 credits)", AppDriver.message(AppDriver.dialog()));
		assertEquals(Collections.singletonList("EN101:01"), server.basket(ME));
	}

	@Test
	public void blockedRoomKeepsTheSectionsFromLoading() {
		// Blocking basket0 stops the sections load: a busy message, an empty list and no
		// lectureDetail request.
		server.setRoom("basket", "basket0", 0, true, "full");
		BasketActivityTab1Detail detail = sections("CS201");
		assertEquals("접속자가 많아 지금은 이용할 수 없습니다. 잠시 후 다시 시도해 주세요.", AppDriver.message(AppDriver.dialog()));
		assertEquals(0, ((ListView) detail.findViewById(ViewIds.searchList)).getAdapter().getCount());
		assertTrue(Basket.sent("lectureDetail").isEmpty());
	}

	@Test
	public void retakeSearchShowsTheRetakePageAndAnswersItsSecurityCheck() throws Exception {
		BasketActivityTab1 search = Basket.tab(Basket.enter(), 0, BasketActivityTab1.class);
		// search3 shows the retake web view instead of a list and loads page 1 of the retake
		// listing.
		search.findViewById(ViewIds.search3).performClick();
		WebView page = search.findViewById(ViewIds.searchWebView);
		assertEquals(View.VISIBLE, page.getVisibility());
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.matches(".*/core\\?attribute=retake&param=\\w+&lang=ko&device=android&page=1"));
		Basket.page(search, ViewIds.searchWebView, "118", "");
		securityCheck(search, false);
		// Failing the check loads the cancel callback into the same web view, and a later reply
		// 200 finishes the search tab.
		assertEquals("javascript:callBackCancelFunction()", shadowOf(page).getLastLoadedUrl());
		Basket.page(search, ViewIds.searchWebView, "200", "");
		assertTrue(search.isFinishing());
	}
}
