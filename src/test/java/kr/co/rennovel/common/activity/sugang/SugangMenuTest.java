/*
 * Tests the course registration screen's tabs, opened from the main menu row, through helpers
 * inherited from SugangTestBase. Options passed to open set the tab order and whether each job is
 * a native or web screen. Each test works a tab, then checks the registrations the stub server
 * holds, the title totals and the requests sent. assertGated pairs each request path with a
 * sugangN id, and setRoom can block one of those ids.
 */
package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;

/** The registration menu's tabs, one test per job, from the main menu row. */
public class SugangMenuTest extends SugangTestBase {

	@Test
	public void tabsFollowTheStudentsOrderAndWebTwins() {
		// Order "3210" reverses the jobs, so position 0 shows the registered list, 1 the search, 2
		// the quick entry and 3 the basket. The flags "YYNY" are per job (basket, quick, search,
		// registered), so only the search tab stays native.
		SugangActivity group = open("menu_sugang&nid=20250001", "3210", "sugangJSP", "YYNY");
		assertEquals(4, tabs(group).getTabWidget().getTabCount());
		assertTrue(url(tab(group, 0)).contains("/sugang?attribute=jsp_sugangList&"));
		assertTrue(tab(group, 1) instanceof SugangActivityTab3);
		assertTrue(url(tab(group, 2)).contains("/sugang?attribute=jsp_fastInput&"));
		assertTrue(url(tab(group, 3)).contains("/sugang?attribute=jsp_basketList&"));
		assertTrue(tab(group, 3) instanceof SugangActivityTab1Web);
	}

	@Test
	public void basketRowRegistersAndLeavesTheList() {
		AppDriver.server.addBasket(ME, "MA101", "01");
		AppDriver.server.addBasket(ME, "EN201", "01");
		// Two basket courses give 6 credits / 6 hours. Registering MA101 takes it off the list and
		// drops the title to 3 / 3.
		SugangActivityTab1 basket = tab(open(), 0);
		ListView list = rows(basket, 2);
		assertEquals("장바구니 6학점 / 6시간", title(basket));
		save(basket, "MA101", "01");
		ok("Registered: 미적분학");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("장바구니 3학점 / 3시간", title(basket));
		assertEquals(Arrays.asList("MA101:01"), AppDriver.server.registrations(ME));
		assertGated("sugang0", "/basket?attribute=sugangList");
		assertGated("sugang3", SAVE);
	}

	@Test
	public void basketOptionDDisablesTheRowAndPageFlagSkipsTheListGate() {
		AppDriver.server.addBasket(ME, "MA101", "01");
		// basketOption D keeps the registered row with its button disabled, so the second click
		// sends no second save. nfPageSugang NYYYY starts with N, and the list load then sends no
		// aid=sugang0 request.
		SugangActivityTab1 basket = tab(open("basketOption", "D", "nfPageSugang", "NYYYY"), 0);
		View button = row(rows(basket, 1), 0).findViewById(ViewIds.button);
		button.performClick();
		ok("Registered: 미적분학");
		button.performClick();
		// settle leaves time for a second save that must not arrive.
		settle();
		assertEquals(1, sent(SAVE));
		assertEquals(1, rows(basket, 1).getAdapter().getCount());
		assertEquals(0, sent("aid=sugang0"));
		assertGated("sugang3", SAVE);
	}

	@Test
	public void quickTabRegistersTypedCodeAndSection() {
		SugangActivityTab2 quick = tab(open(), 1);
		save(quick, "EN201", "01");
		ok("Registered: 영미문학");
		assertEquals(Arrays.asList("EN201:01"), AppDriver.server.registrations(ME));
		// On success the code field is cleared, and the request carries the typed code and
		// section.
		assertEquals("", AppDriver.text(quick, ViewIds.lectCdText));
		assertEquals(1, sent("&lectCd=EN201&bunban=01"));
		assertGated("sugang3", SAVE);
	}

	@Test
	public void quickPageRunsTheSecurityCheckAndCallsThePageBack() throws Exception {
		SugangActivityTab2Web page = tab(open("sugangJSP", "NYNN"), 1);
		assertTrue(url(page).contains("/sugang?attribute=jsp_fastInput&"));
		// Code 118 opens the SugangMacro check. Passing it makes the page call
		// callBackSaveFunction, the negative button makes it call callBackCancelFunction, and code
		// 410 only shows its message.
		bridge(page, "118", "");
		SugangMacro check = AppDriver.next(SugangMacro.class);
		answer(check, true);
		giveBack(page, check);
		assertTrue(AppDriver.pump(() -> "javascript:callBackSaveFunction()".equals(url(page))));
		bridge(page, "118", "");
		check = AppDriver.next(SugangMacro.class);
		check.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		giveBack(page, check);
		assertTrue(AppDriver.pump(() -> "javascript:callBackCancelFunction()".equals(url(page))));
		bridge(page, "410", "The section is full");
		ok("The section is full");
	}

	@Test
	public void searchByDepartmentOpensSectionsAndRegisters() {
		SugangActivityTab3 search = tab(open(), 2);
		// Picking department D02 and then MA101 opens its sections. Saving section 02 finishes the
		// detail screen, and the detail request carries sugangGbn=S, an empty profCd and the
		// department.
		search.findViewById(ViewIds.search1).performClick();
		pick(search.findViewById(ViewIds.searchList), "D02");
		SugangActivityTab3Hakgwa dept = AppDriver.next(SugangActivityTab3Hakgwa.class);
		pick(dept.findViewById(ViewIds.searchList), "MA101");
		SugangActivityTab3Detail detail = AppDriver.next(SugangActivityTab3Detail.class);
		rows(detail, 2);
		save(detail, "MA101", "02");
		ok("Registered: 미적분학");
		assertTrue(detail.isFinishing());
		assertEquals(Arrays.asList("MA101:02"), AppDriver.server.registrations(ME));
		assertGated("sugang1", "/core?attribute=lectureDetail");
		assertTrue(AppDriver.server.requests().stream().anyMatch(r -> r.contains("lectureDetail") && r.contains("&lectCd=MA101&sugangGbn=S&profCd=&hakgwa=D02")));
		assertGated("sugang3", SAVE);
	}

	@Test
	public void searchByProfessorOpensTheWebSections() {
		// With the search job's flag set to Y the search lists stay native, but the sections open
		// as a web page that carries the professor code.
		SugangActivityTab3 search = tab(open("sugangJSP", "NNYN"), 2);
		search.findViewById(ViewIds.search2).performClick();
		pick(search.findViewById(ViewIds.searchList), "P03");
		SugangActivityTab3Prof prof = AppDriver.next(SugangActivityTab3Prof.class);
		pick(prof.findViewById(ViewIds.searchList), "EN201");
		SugangActivityTab3DetailWeb page = AppDriver.next(SugangActivityTab3DetailWeb.class);
		assertTrue(url(page), url(page).contains("/sugang?attribute=jsp_lectureDetail&") && url(page).contains("&lectCd=EN201&sugangGbn=S&profCd=P03"));
	}

	@Test
	public void registeredListDeletesAfterConfirmAndReloadsAfterModify() throws Exception {
		AppDriver.server.addRegistration(ME, "MA101", "01");
		AppDriver.server.addRegistration(ME, "EN101", "01");
		SugangActivityTab4 registered = tab(open(), 3);
		ListView list = rows(registered, 2);
		// Totals 5 / 5. Deleting MA101 after the confirm dialog leaves EN101 at 2 / 2.
		assertEquals("신청 5학점 / 5시간", title(registered));
		row(list, 0).findViewById(ViewIds.button).performClick();
		AppDriver.press(shown("[미적분학]"), DialogInterface.BUTTON_POSITIVE);
		ok("Deleted: 미적분학");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("신청 2학점 / 2시간", title(registered));
		assertEquals(Arrays.asList("EN101:01"), AppDriver.server.registrations(ME));
		assertGated("sugang2", "/sugang?attribute=sugangList");
		assertGated("sugang4", "attribute=sugangDelete");

		// button2 opens the modify page. Bridge code 100 shows its message and closes the page,
		// and handing the result back reloads the list, so sugangList has now been sent twice.
		row(list, 0).findViewById(ViewIds.button2).performClick();
		SugangActivityTab4Modify modify = AppDriver.next(SugangActivityTab4Modify.class);
		assertTrue(url(modify), url(modify).contains("/sugang?attribute=jsp_modifySugang&") && url(modify).contains("&lectCd=EN101&bunban=01"));
		bridge(modify, "100", "Changed: 영어회화");
		ok("Changed: 영어회화");
		assertTrue(modify.isFinishing());
		giveBack(registered, modify);
		assertTrue(AppDriver.pump(() -> sent("/sugang?attribute=sugangList") == 2));
		assertEquals(1, rows(registered, 1).getAdapter().getCount());
	}

	@Test
	public void blockedWaitingRoomStopsTheSave() {
		AppDriver.server.addBasket(ME, "MA101", "01");
		// A blocked sugang3 room stops the save before any save request is sent, and shows
		// alert_msg_quavifen_block.
		AppDriver.server.setRoom("sugang", "sugang3", 0, true, "busy");
		SugangActivityTab1 basket = tab(open(), 0);
		save(basket, "MA101", "01");
		ok(AppConfig.messages.getText("alert_msg_quavifen_block"));
		assertEquals(0, sent(SAVE));
		assertEquals(Collections.emptyList(), AppDriver.server.registrations(ME));
	}

	@Test
	public void rowsOfOneAndTwoButtonsKeepTheirOwnLayoutWhenRecycled() {
		AppDriver.server.addBasket(ME, "MA101", "01");
		AppDriver.server.addBasket(ME, "EN201", "01");
		AppDriver.server.addRegistration(ME, "MA101", "01");
		AppDriver.server.addRegistration(ME, "EN101", "01");
		SugangActivity group = open();
		ListView list = rows(tab(group, 0), 2);
		// After "E" the first row shows button2, and after "" it has no button2 view at all. Each
		// list is checked in both states, including the detail screen started directly with a CODE
		// extra.
		mix(list, "E");
		assertEquals(View.VISIBLE, row(list, 0).findViewById(ViewIds.button2).getVisibility());
		list = rows(tab(group, 3), 2);
		mix(list, "");
		assertNull(row(list, 0).findViewById(ViewIds.button2));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SugangActivityTab3Detail.class);
		list = rows(AppDriver.start(SugangActivityTab3Detail.class, i.putExtra("CODE", "MA101")), 2);
		mix(list, "E");
		assertEquals(View.VISIBLE, row(list, 0).findViewById(ViewIds.button2).getVisibility());
		mix(list, "");
		assertNull(row(list, 0).findViewById(ViewIds.button2));
	}

	@Test
	public void creditTotalsCountACreditThatIsNoNumberAsNone() {
		// A credit of "P" counts as 0 credits but keeps its hours. The basket totals 3 + 0 credits
		// over 6 hours, and the registered list 0 credits over 3 hours.
		AppDriver.server.setCatalog("sbjt", "EN201", "credit", "P");
		AppDriver.server.addBasket(ME, "MA101", "01");
		AppDriver.server.addBasket(ME, "EN201", "01");
		AppDriver.server.addRegistration(ME, "EN201", "01");
		SugangActivity group = open();
		SugangActivityTab1 basket = tab(group, 0);
		rows(basket, 2);
		assertEquals("장바구니 3학점 / 6시간", title(basket));
		SugangActivityTab4 registered = tab(group, 3);
		rows(registered, 1);
		assertEquals("신청 0학점 / 3시간", title(registered));
	}

	@Test
	public void webPagesShowTheirMessagesFromTheBridgeThread() throws Exception {
		SugangActivity group = open("sugangJSP", "YYYY");
		// With all four tabs web, code 410 shows each tab's own message. The index suffix tells it
		// apart from a message left over from the tab before.
		for (int i = 0; i < 4; i++) {
			bridge(tab(group, i), "410", "The section is full " + i);
			ok("The section is full " + i);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SugangActivityTab3DetailWeb.class);
		SugangActivityTab3DetailWeb page = AppDriver.start(SugangActivityTab3DetailWeb.class, i.putExtra("CODE", "MA101"));
		// A detail page started directly answers 999 by returning to login.
		bridge(page, "999", "Please log in again");
		ok("Please log in again");
		assertBackToLogin(page);
	}
}
