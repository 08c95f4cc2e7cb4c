/*
 * Drives the basket group screen through Basket's helpers and AppDriver against the test server.
 * It checks the tab order set by the entry configuration, the header's back and timetable buttons,
 * and the basket list tab's credit title, delete, modify and row layout. Each test seeds the
 * server basket for ME, enters the group with Basket.enter, picks a tab by index, then reads
 * dialogs, next intents and the requests that Basket.sent records. The delete helper is shared by
 * the delete tests: it clicks a row's first button, checks and accepts the confirm prompt, and
 * returns the dialog that the server's reply raised.
 */
package kr.co.rennovel.common.activity.basket;

import static kr.co.rennovel.common.AppDriver.server;
import static kr.co.rennovel.common.activity.basket.Basket.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Collections;

import org.junit.Test;

import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;

/** Basket group tabs and the basket list tab: credit title, delete, modify, and the replies and gate they rest on. */
public class BasketListTest extends Basket {

	/** Presses the delete button of a row, confirms, and returns the reply's dialog. */
	private static AlertDialog delete(BasketActivityTab3 tab, String row, String name) {
		// Rows are found by their "code:section" key; ViewIds.button is the row's delete button
		// and button2 its modify button, as the label checks in the credits test show.
		Basket.button(Basket.list(tab), row, ViewIds.button).performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals("[" + name + "] 과목을 삭제하시겠습니까?", AppDriver.message(d));
		AppDriver.ok(d);
		// This second dialog is the reply to the delete request; the confirm prompt was already
		// dismissed by ok.
		return AppDriver.dialog();
	}

	@Test
	public void tabsFollowTheConfiguredOrderAndOpenTheWebTwins() throws Exception {
		// With these configuration arguments the group builds only two tabs, with the list page
		// first, so a tab's index depends on what is passed to enter.
		BasketActivity group = Basket.enter("NYY", "21", "YYYY");
		TabHost host = group.findViewById(ViewIds.tabHost);
		assertEquals(2, host.getTabWidget().getTabCount());
		assertEquals("담은과목", AppDriver.text(group, ViewIds.tabsText));
		BasketActivityTab3Web list = Basket.tab(group, 0, BasketActivityTab3Web.class);
		// The param value must be word characters only; the message argument prints the actual URL
		// when the match fails.
		assertTrue(Basket.url(list), Basket.url(list).matches("http://127.0.0.1:80/SWITTESTUNIV001/basket\\?attribute=jsp_sugangList&param=\\w+&lang=ko&device=android"));
		BasketActivityTab2Web quick = Basket.tab(group, 1, BasketActivityTab2Web.class);
		assertTrue(Basket.url(quick), Basket.url(quick).contains("/basket?attribute=jsp_fastInput&param="));
		// The test switches back to tab 0 before feeding the page reply, so the reply is handled
		// by the list page.
		list = Basket.tab(group, 0, BasketActivityTab3Web.class);
		// A page reply with code 999 is the session-ended case: once its dialog is accepted, the
		// next started activity must be the login screen.
		Basket.page(list, ViewIds.webView, "999", "Please log in again");
		AppDriver.ok(AppDriver.dialog());
		assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
	}

	/** Taps the screen's header at the centre of one of its buttons, as a finger would. */
	private static void tap(HeaderView header, View button) {
		// Both locations are window coordinates; subtracting the header's position gives a touch
		// point relative to the header, which is what the header's dispatchTouchEvent receives.
		int[] h = new int[2], b = new int[2];
		header.getLocationInWindow(h);
		button.getLocationInWindow(b);
		// Example: a header at window x 0 and a 40-pixel-wide button at window x 300 give x = 300
		// - 0 + 20 = 320, the button's centre.
		float x = b[0] - h[0] + button.getWidth() / 2f, y = b[1] - h[1] + button.getHeight() / 2f;
		// A DOWN and UP pair at one point goes to the header instead of clicking the button
		// directly, so the header's own touch handling decides which button is hit.
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		header.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Runs queued main-thread work, such as the started intent or the finish, before the
		// caller checks.
		Basket.idle();
	}

	@Test
	public void headerKeepsBackAtTheLeftAndTimetableAtTheRight() {
		Activity tab = Basket.enter().getLocalActivityManager().getCurrentActivity();
		HeaderView header = tab.findViewById(ViewIds.headerView);
		View back = header.getHeaderBack(), timetable = header.getHeaderTimetable();
		// Back must lie wholly in the left half of the header, and the timetable button must start
		// in the right half.
		assertTrue(back.getRight() < header.getWidth() / 2 && timetable.getLeft() > header.getWidth() / 2);
		tap(header, timetable);
		assertEquals(TimetableActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
		tap(header, back);
		assertTrue(tab.isFinishing()); // on a device the tab's finish() closes its group
	}

	@Test
	public void basketListShowsItsCreditsAndDeleteAfterConfirmShrinksIt() {
		// The titles below imply CS101 counts 3 credits and 3 hours and EN101 counts 2: the title
		// shows 5 with both rows and 2 once CS101 is gone.
		server.addBasket(ME, "CS101", "01");
		server.addBasket(ME, "EN101", "01");
		// Under the default enter configuration, tab index 2 is the native list tab.
		BasketActivityTab3 tab = Basket.tab(Basket.enter(), 2, BasketActivityTab3.class);
		assertEquals(2, Basket.list(tab).getAdapter().getCount());
		// The title sums the credits and hours of all rows, here 3 + 2 = 5.
		assertEquals("장바구니 5학점 / 5시간", Basket.title(tab));
		assertEquals("삭제", ((Button) Basket.button(Basket.list(tab), "EN101:01", ViewIds.button)).getText().toString());
		assertEquals("변경", ((Button) Basket.button(Basket.list(tab), "EN101:01", ViewIds.button2)).getText().toString());
		AlertDialog d = delete(tab, "CS101:01", "프로그래밍기초");
		assertEquals("Deleted: 프로그래밍기초", AppDriver.message(d));
		AppDriver.ok(d);
		// The row count and the title change only after the reply dialog is accepted, and the
		// server copy then holds EN101 alone.
		assertEquals(1, Basket.list(tab).getAdapter().getCount());
		assertEquals("장바구니 2학점 / 2시간", Basket.title(tab));
		assertEquals(Collections.singletonList("EN101:01"), server.basket(ME));
		// Exactly one request reached each gate, basket1 for the list and basket3 for the delete,
		// so the delete passes its own gate once and does not go back through the list's.
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket1").size());
		assertEquals(1, Basket.sent("opcode=5101&sid=basket&aid=basket3").size());
	}

	@Test
	public void recycledRowViewsKeepTheirLayout() {
		server.addBasket(ME, "CS101", "01");
		server.addBasket(ME, "EN101", "01");
		ListView rows = Basket.list(Basket.tab(Basket.enter(), 2, BasketActivityTab3.class));
		BasketActivityTab3.LectureAdapter a = (BasketActivityTab3.LectureAdapter) rows.getAdapter();
		a.getItem(0).setBtnSecond(""); // one button only
		// Relayout reuses the row views, so swapping which row has a second button between layouts
		// makes each recycled view serve an item with the other layout.
		Basket.relayout(rows);
		a.getItem(0).setBtnSecond("E");
		a.getItem(1).setBtnSecond("");
		Basket.relayout(rows);
		// Row 0 must show its modify button again, and row 1 must have no button2 view at all, not
		// merely a hidden one.
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(ViewIds.button2).getVisibility());
		assertEquals(null, rows.getChildAt(1).findViewById(ViewIds.button2));
	}

	@Test
	public void modifyOpensTheSectionPageAndItsResultReloadsTheList() throws Exception {
		server.addBasket(ME, "MA101", "01");
		BasketActivityTab3 tab = Basket.tab(Basket.enter(), 2, BasketActivityTab3.class);
		// Modify sends an intent instead of opening the page itself; the test starts the page by
		// hand so the same intent can later carry the result back.
		Basket.button(Basket.list(tab), "MA101:01", ViewIds.button2).performClick();
		Intent asked = AppDriver.nextIntent();
		BasketActivityTab3Modify page = AppDriver.start(BasketActivityTab3Modify.class, asked);
		assertTrue(Basket.url(page), Basket.url(page).matches(".*/basket\\?attribute=jsp_modifySugang&param=\\w+&lang=ko&device=android&lectCd=MA101&bunban=01"));
		Basket.asPage("basket?attribute=sugangModify&lectCd=MA101&bunban=01&newBan=02");
		// A code 100 reply carries the change message; accepting its dialog finishes the page.
		Basket.page(page, ViewIds.webView, "100", "Changed: 미적분학 section 01 to 02");
		AppDriver.ok(AppDriver.dialog());
		assertTrue(page.isFinishing());
		// The page's result code and intent are handed to the tab against the original request, as
		// Android would deliver them when the page closes.
		shadowOf(tab).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		// The reloaded list must hold the new section 02 row, and sugangList was requested twice:
		// once on entry and once for this reload.
		Basket.row(Basket.list(tab), "MA101:02");
		assertEquals(1, Basket.list(tab).getAdapter().getCount());
		assertEquals(2, Basket.sent("sugangList").size());
	}

	@Test
	public void staleEntryReloadsTheListAndAClosedPeriodOnlyShowsItsMessage() throws Exception {
		server.addBasket(ME, "CS101", "01");
		server.addBasket(ME, "EN101", "01");
		BasketActivityTab3 tab = Basket.tab(Basket.enter(), 2, BasketActivityTab3.class);
		Basket.list(tab);
		Basket.asPage("basket?attribute=sugangDelete&lectCd=CS101&bunban=01");
		AlertDialog d = delete(tab, "CS101:01", "프로그래밍기초");
		// This reply makes the tab reload the list rather than only drop the row; pump waits for
		// the second sugangList request because the reload finishes later.
		assertEquals("This entry no longer exists. The list will be reloaded.", AppDriver.message(d));
		AppDriver.ok(d);
		AppDriver.pump(() -> Basket.sent("sugangList").size() == 2);
		ListView rows = Basket.list(tab);
		assertEquals(1, rows.getAdapter().getCount());
		// After the reload only EN101 remains, so the title drops to 2 credits and 2 hours.
		assertEquals("장바구니 2학점 / 2시간", Basket.title(tab));

		// With the basket period closed, the delete reply only shows the server's message, and
		// neither the list nor the server basket changes.
		server.setPeriod("basket", "closed", "The basket is closed.");
		d = delete(tab, "EN101:01", "영어회화");
		assertEquals("The basket is closed.", AppDriver.message(d));
		AppDriver.ok(d);
		assertEquals(1, Basket.list(tab).getAdapter().getCount());
		assertEquals(Collections.singletonList("EN101:01"), server.basket(ME));
	}

	@Test
	public void noReplyOffersReconnectAndADeadSessionLeadsToLogin() throws Exception {
		server.addBasket(ME, "EN101", "01");
		BasketActivityTab3 tab = Basket.tab(Basket.enter(), 2, BasketActivityTab3.class);
		// Makes sugangDelete requests go unanswered, which the tab meets with a retry prompt.
		server.fail("sugangDelete", 0);
		AlertDialog d = delete(tab, "EN101:01", "영어회화");
		assertEquals("서버와 통신할 수 없습니다. 다시 시도하시겠습니까?", AppDriver.message(d));
		server.clearFailures();
		// Failures are cleared and the session ended before retry is pressed, so the retried
		// request reaches the server and gets the session-ended reply instead of failing again.
		Basket.endSession();
		AppDriver.ok(d);
		d = AppDriver.dialog();
		assertEquals("Please log in again", AppDriver.message(d));
		AppDriver.ok(d);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
		assertTrue(tab.isFinishing());
		// The server basket is unchanged because no delete ever succeeded.
		assertEquals(Collections.singletonList("EN101:01"), server.basket(ME));
	}

	@Test
	public void listGateIsSkippedWhenOffAndABlockedRoomStopsTheDelete() {
		server.addBasket(ME, "EN101", "01");
		// Marks the basket3 room, the delete's gate, as blocked.
		server.setRoom("basket", "basket3", 0, true, "full");
		// Under this configuration the list gate is off, so the list loads without any aid=basket1
		// request.
		BasketActivityTab3 tab = Basket.tab(Basket.enter("NNN", "012", "YNYY"), 2, BasketActivityTab3.class);
		assertEquals(1, Basket.list(tab).getAdapter().getCount());
		assertTrue(Basket.sent("aid=basket1").isEmpty());
		AlertDialog d = delete(tab, "EN101:01", "영어회화");
		assertEquals("접속자가 많아 지금은 이용할 수 없습니다. 잠시 후 다시 시도해 주세요.", AppDriver.message(d));
		assertEquals(1, Basket.sent("aid=basket3").size());
		// The blocked gate ends the flow before sugangDelete is sent, although the gate itself was
		// asked once.
		assertTrue(Basket.sent("sugangDelete").isEmpty());
	}
}
