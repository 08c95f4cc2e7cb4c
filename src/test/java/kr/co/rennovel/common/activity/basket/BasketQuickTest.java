/*
 * Tests the quick input tab, where a course code and a section typed into two fields are sent as a
 * save request, and the dialog chain that each server reply leads to. The cases are success
 * clearing the fields, refusal of empty fields before any request, the overlap and retake prompts,
 * the retry prompt on no reply, a blocked room, and the web form variant. quick enters the group
 * with the default configuration and takes tab 1. add fills both fields, presses save and returns
 * the next dialog, which each test then checks.
 */
package kr.co.rennovel.common.activity.basket;

import static kr.co.rennovel.common.AppDriver.server;
import static kr.co.rennovel.common.activity.basket.Basket.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;

/** Basket quick input tab: code and section typed, saved to the basket, and each reply the tab branches on. */
public class BasketQuickTest extends Basket {

	private static BasketActivityTab2 quick() {
		return Basket.tab(Basket.enter(), 1, BasketActivityTab2.class);
	}

	/** Types code and section, presses the add button and returns the dialog that follows. */
	private static AlertDialog add(BasketActivityTab2 tab, String code, String section) {
		((EditText) tab.findViewById(ViewIds.lectCdText)).setText(code);
		((EditText) tab.findViewById(ViewIds.lectBanText)).setText(section);
		// The dialog returned is the first one raised, which may be a local validation message or
		// the server's reply.
		tab.findViewById(ViewIds.quickSave).performClick();
		return AppDriver.dialog();
	}

	@Test
	public void typedCodeAndSectionAreSavedAndTheFieldsCleared() {
		BasketActivityTab2 tab = quick();
		assertEquals("과목코드", AppDriver.text(tab, ViewIds.txtSubjectcode));
		assertEquals("분반", AppDriver.text(tab, ViewIds.lectBanImage));
		assertEquals("담기", AppDriver.text(tab, ViewIds.quickSave));
		AlertDialog d = add(tab, "EN201", "01");
		assertEquals("Registered: 영미문학 (3 credits)", AppDriver.message(d));
		AppDriver.ok(d);
		// The two field texts are joined so one assertion checks that both were cleared.
		assertEquals("", AppDriver.text(tab, ViewIds.lectCdText) + AppDriver.text(tab, ViewIds.lectBanText));
		assertEquals(Collections.singletonList("EN201:01"), server.basket(ME));
		// The save passed through the basket2 gate exactly once.
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket2").size());
	}

	@Test
	public void emptyCodeOrSectionIsRefusedBeforeAnyRequest() {
		BasketActivityTab2 tab = quick();
		// A single space is refused like an empty code, so the code is checked with surrounding
		// spaces ignored.
		AlertDialog d = add(tab, " ", "01");
		assertEquals("과목코드를 입력해 주세요.", AppDriver.message(d));
		AppDriver.ok(d);
		d = add(tab, "EN201", "");
		assertEquals("분반을 입력해 주세요.", AppDriver.message(d));
		AppDriver.ok(d);
		// When validation fails, neither the save request nor its gate request is sent.
		assertTrue(Basket.sent("sugangSave").isEmpty());
		assertTrue(Basket.sent("aid=basket2").isEmpty());
	}

	@Test
	public void overlapReplyAsksAndOkResendsWithTheServersExtra() {
		server.addBasket(ME, "CS101", "01");
		BasketActivityTab2 tab = quick();
		AlertDialog d = add(tab, "MA101", "01");
		assertEquals("Time overlaps 프로그래밍기초. Continue?", AppDriver.message(d));
		// Accepting the overlap prompt sends a second save, and that second recorded request ends
		// with force=Y.
		AppDriver.ok(d);
		d = AppDriver.dialog();
		assertEquals("Registered: 미적분학 (3 credits)", AppDriver.message(d));
		assertTrue(Basket.sent("sugangSave").get(1).endsWith("&lectCd=MA101&bunban=01&force=Y"));
		assertEquals(Arrays.asList("CS101:01", "MA101:01"), server.basket(ME));
	}

	@Test
	public void retakeReplyShowsItsTextThenTheReRegistrationPage() throws Exception {
		BasketActivityTab2 tab = quick();
		AlertDialog d = add(tab, "CS101", "02");
		assertEquals("You took 프로그래밍기초 before. Retake?", AppDriver.message(d));
		AppDriver.ok(d);
		BasketActivityReSugangWeb page = AppDriver.next(BasketActivityReSugangWeb.class);
		// The retake prompt leads to the re-registration page with retake=Y and tryCnt=0, and
		// nothing has been saved yet.
		assertTrue(Basket.url(page), Basket.url(page).endsWith("&lectCd=CS101&bunban=02&extra=&retake=Y&tryCnt=0"));
		assertTrue(server.basket(ME).isEmpty());
		Basket.page(page, ViewIds.webView, "999", "Please log in again");
		AppDriver.ok(AppDriver.dialog());
		assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void noReplyOffersReconnectAndADeadSessionLeadsToLogin() throws Exception {
		BasketActivityTab2 tab = quick();
		server.fail("sugangSave", 0);
		AlertDialog d = add(tab, "EN201", "01");
		assertEquals("서버와 통신할 수 없습니다. 다시 시도하시겠습니까?", AppDriver.message(d));
		server.clearFailures();
		// Ending the session before retry is pressed turns the retried save into the session-ended
		// reply, which leads to login and finishes the tab.
		Basket.endSession();
		AppDriver.ok(d);
		d = AppDriver.dialog();
		assertEquals("Please log in again", AppDriver.message(d));
		AppDriver.ok(d);
		Intent login = AppDriver.nextIntent();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void closedRoomBlocksTheSaveAndTheRoomIsAskedWithTheStudentNumber() {
		// With this resource setting in place before the tab is built, the gate request is
		// expected to carry nid=20250001, the signed-in student's number.
		server.setResourceConfig("nfBidBasket", "N,N,Y,N");
		server.setRoom("basket", "basket2", 0, true, "full");
		BasketActivityTab2 tab = quick();
		AlertDialog d = add(tab, "EN201", "01");
		assertEquals("접속자가 많아 지금은 이용할 수 없습니다. 잠시 후 다시 시도해 주세요.", AppDriver.message(d));
		AppDriver.ok(d);
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket2&nid=20250001").size());
		// The blocked room stops the flow before any sugangSave request.
		assertTrue(Basket.sent("sugangSave").isEmpty());
	}

	@Test
	public void webTwinLoadsTheQuickInputPage() throws Exception {
		BasketActivityTab2Web web = Basket.tab(Basket.enter("NYN", "012", "YYYY"), 1, BasketActivityTab2Web.class);
		assertTrue(Basket.url(web), Basket.url(web).matches("http://127.0.0.1:80/SWITTESTUNIV001/basket\\?attribute=jsp_fastInput&param=\\w+&lang=ko&device=android"));
		// A page reply with code 404 shows its message in a dialog.
		Basket.page(web, ViewIds.webView, "404", "No such subject or section.");
		AlertDialog d = AppDriver.dialog();
		assertEquals("No such subject or section.", AppDriver.message(d));
	}
}
