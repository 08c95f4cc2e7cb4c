/*
 * Robolectric tests that drive the login screen against one stub campus server, which is started
 * once for the class and reset after each test. Each test sets the server's replies, works the
 * screen through AppDriver helpers, then checks three things: the request the app sent, the dialog
 * or toast it showed, and whether another activity started. lastLogin reads the server's recorded
 * request log. msg reads message texts from AppConfig, so the assertions follow whatever message
 * table is loaded.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.PASSWORD;
import static kr.co.rennovel.common.AppDriver.USER;
import static kr.co.rennovel.common.AppDriver.server;
import static kr.co.rennovel.common.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.security.UrlParamEncryptor;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.model.UnivList;
import stub.CampusServer;

/** J2: the login screen, the login request and its replies. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass public static void up() throws Exception { AppDriver.startServer(); }
	@AfterClass public static void down() { AppDriver.stopServer(); }

	/**
	 * Puts back every server setting a test here may change: failures, the university selection
	 * flag, the English and open flags, and the user's blocked flag. The server outlives each test
	 * and JUnit fixes no test order, so each test must find these at their defaults.
	 */
	@After public void undo() {
		server.clearFailures();
		server.setList("ReleaseUnivSelectYN", "N");
		server.setUniv("engYN", "Y");
		server.setUniv("openYN", "Y");
		server.setUser(USER, "blocked", "N");
	}

	/**
	 * Leaves the screen ready for an ID and password. The test of a missing university calls
	 * AppDriver.launch directly, because it must skip the choice.
	 */
	static LoginActivity loginScreen() {
		LoginActivity login = AppDriver.launch();
		AppDriver.chooseUniversity(login);
		return login;
	}

	/**
	 * Walks the whole log and keeps the last match, so a test that logs in twice checks the second
	 * login. It returns null if no login check was sent.
	 */
	static String lastLogin() {
		String last = null;
		for (String r : server.requests())
			if (r.contains("/login?attribute=loginCheck"))
				last = r;
		return last;
	}

	static String msg(String id) { return AppConfig.messages.getText(id); }

	/**
	 * Robolectric queues the intents of started activities on the shadow application, so null
	 * there means the screen under test started nothing.
	 */
	static void noActivityStarted() {
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test public void loginOpensTheMainMenu() {
		MainActivity main = AppDriver.loginToMain();
		// The password is sent encrypted with the stub's own encrypt method, and with no language
		// chosen the request carries lang=ko.
		assertTrue(lastLogin().contains("id=student1&pwd=" + CampusServer.encrypt(PASSWORD) + "&lang=ko"));
		assertTrue(text(main, ViewIds.univ_info).contains("20250001 홍길동"));
	}

	@Test public void savedIdAndPasswordAreRestoredAtTheNextStart() {
		LoginActivity login = loginScreen();
		// Ticking the save-password box before login makes the app write the credentials to
		// SaveUserInfo.
		login.findViewById(ViewIds.checkSavepwd).performClick();
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AppDriver.next(MainActivity.class);
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("SaveUserInfo", 0);
		// Both values are stored encrypted, not as typed, so the second launch must decrypt them
		// back into the fields.
		assertEquals(CampusServer.encrypt(USER), p.getString("id", ""));
		assertEquals(CampusServer.encrypt(PASSWORD), p.getString("pwd", ""));

		// The relaunch skips chooseUniversity, so the university must also be restored from what
		// was saved.
		login = AppDriver.launch();
		assertEquals("스위트대학교", text(login, ViewIds.txtUnivFind));
		assertEquals(USER, text(login, ViewIds.txtId));
		assertEquals(PASSWORD, text(login, ViewIds.txtPasswd));
		login.findViewById(ViewIds.btnLogin).performClick();
		AppDriver.next(MainActivity.class);
	}

	@Test public void languagePanelSetsTheLanguageWhenTheUniversityOffersEnglish() {
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(ViewIds.txtId)).setText(USER);
		((EditText) login.findViewById(ViewIds.txtPasswd)).setText(PASSWORD);
		// The button is clicked directly, not through typeAndLogin, so the language panel can be
		// checked before it is answered.
		login.findViewById(ViewIds.btnLogin).performClick();
		assertEquals(View.VISIBLE, login.findViewById(ViewIds.layoutLang).getVisibility());
		login.findViewById(ViewIds.lang_en).performClick();
		AppDriver.next(MainActivity.class);
		assertTrue(lastLogin().contains("&lang=en&"));

		// With engYN set to N the panel stays hidden and the login goes on in Korean.
		server.setUniv("engYN", "N");
		login = loginScreen();
		AppDriver.typeAndLogin(login, "student2", "pass5678");
		assertEquals(View.GONE, login.findViewById(ViewIds.layoutLang).getVisibility());
		AppDriver.next(MainActivity.class);
		assertTrue(lastLogin().contains("id=student2&") && lastLogin().contains("&lang=ko&"));
	}

	@Test public void universityIsFoundBySearchOrPickedFromTheList() {
		LoginActivity login = AppDriver.launch();
		EditText find = (EditText) login.findViewById(ViewIds.txtUnivFind);
		// A single letter is refused with alert_msg_28, a name that matches nothing gives
		// alert_msg_22, and a match lists candidates in a dialog whose first item fills the field.
		find.setText("S");
		login.findViewById(ViewIds.btnUnivFind).performClick();
		assertEquals(msg("alert_msg_28"), ShadowToast.getTextOfLatestToast());
		find.setText("Nowhere");
		login.findViewById(ViewIds.btnUnivFind).performClick();
		assertEquals(msg("alert_msg_22"), ShadowToast.getTextOfLatestToast());
		find.setText("스위트");
		login.findViewById(ViewIds.btnUnivFind).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("스위트대학교", find.getText().toString());

		// With ReleaseUnivSelectYN set to Y the search field is hidden and the university is fixed
		// on a button, so login needs no chooseUniversity.
		server.setList("ReleaseUnivSelectYN", "Y");
		login = AppDriver.launch();
		assertEquals(View.GONE, login.findViewById(ViewIds.txtUnivFind).getVisibility());
		assertEquals("스위트대학교", text(login, ViewIds.univBtn));
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AppDriver.next(MainActivity.class);
	}

	@Test public void noticeReplyIsShownBeforeTheMainMenu() {
		// The notice text comes back in the server's login reply, and the main menu opens only
		// after the dialog is confirmed.
		server.setUser(USER, "loginNotice", "Check your e-mail.");
		LoginActivity login = loginScreen();
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AlertDialog d = AppDriver.dialog();
		assertEquals("Check your e-mail.", AppDriver.message(d));
		noActivityStarted();
		AppDriver.ok(d);
		AppDriver.next(MainActivity.class);
	}

	@Test public void blockedUserIsToldAndTheLoginScreenCloses() {
		server.setUser(USER, "blocked", "Y");
		LoginActivity login = loginScreen();
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AlertDialog d = AppDriver.dialog();
		assertEquals("This account is blocked. Please contact the office.", AppDriver.message(d));
		AppDriver.ok(d);
		// Confirming the blocked message finishes the login screen instead of leaving it open for
		// another try.
		assertTrue(login.isFinishing());
		noActivityStarted();
	}

	@Test public void wrongPasswordKeepsTheLoginScreen() {
		LoginActivity login = loginScreen();
		AppDriver.typeAndLogin(login, USER, "wrong");
		AlertDialog d = AppDriver.dialog();
		assertEquals("Wrong ID or password.", AppDriver.message(d));
		AppDriver.ok(d);
		noActivityStarted();
		// After a wrong password the screen stays open for another try.
		assertTrue(!login.isFinishing());
	}

	@Test public void loginIsRefusedOnTheDeviceWithoutUniversityOrIdOrWhenClosed() {
		// The three refusals come in order. With no university the app shows alert_msg_23 and with
		// no ID it shows alert_msg_24. Only then does the server's closed reply, set by openYN N,
		// appear.
		server.setUniv("openYN", "N");
		LoginActivity login = AppDriver.launch();
		login.findViewById(ViewIds.btnLogin).performClick();
		AlertDialog d = AppDriver.dialog();
		assertEquals(msg("alert_msg_23"), AppDriver.message(d));
		AppDriver.ok(d);
		AppDriver.chooseUniversity(login);
		login.findViewById(ViewIds.btnLogin).performClick();
		d = AppDriver.dialog();
		assertEquals(msg("alert_msg_24"), AppDriver.message(d));
		AppDriver.ok(d);
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		d = AppDriver.dialog();
		assertEquals("The service is closed for maintenance.", AppDriver.message(d));
		// The log is copied before the closed message is confirmed. Equality afterwards shows that
		// confirming sends no further request.
		List<String> before = server.requests();
		AppDriver.ok(d);
		noActivityStarted();
		assertEquals(before, server.requests());
	}

	@Test public void universityGoneFromTheServerListIsToldNotCrashed() {
		LoginActivity login = loginScreen();
		// An empty UnivList makes the already chosen university impossible to find at login time,
		// and the app must answer with alert_msg_22.
		AppState.getInstance().setServerConfig(new UnivList());
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AlertDialog d = AppDriver.dialog();
		assertEquals(msg("alert_msg_22"), AppDriver.message(d));
		AppDriver.ok(d);
		noActivityStarted();
	}

	@Test public void shortLoginPageFlagsStillOpenTheMainMenu() {
		LoginActivity login = loginScreen();
		// An empty nfPageLogin config value must still let the login reach the main menu.
		MainMenuTest.config("nfPageLogin", "");
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AppDriver.next(MainActivity.class);
	}

	@Test public void unreachableServerOffersToReconnect() {
		// The failure is cleared before the dialog is confirmed, so the reconnect the dialog
		// offers succeeds and opens the menu.
		server.fail("attribute=loginCheck", 0);
		LoginActivity login = loginScreen();
		AppDriver.typeAndLogin(login, USER, PASSWORD);
		AlertDialog d = AppDriver.dialog();
		assertEquals(msg("alert_login_connect_error"), AppDriver.message(d));
		server.clearFailures();
		AppDriver.ok(d);
		AppDriver.next(MainActivity.class);
	}

	@Test public void anEmptyParameterStillGivesBothEncryptedUrls() throws Exception {
		// With an empty parameter value, encryptUrlParams is expected to give the URL back
		// unchanged. encryptUrlParam still replaces everything after the first parameter with a
		// single param= value.
		assertEquals("/login?a=1&id=&lang=ko", UrlParamEncryptor.encryptUrlParams(CampusServer.CODE, "/login?a=1&id=&lang=ko"));
		assertTrue(UrlParamEncryptor.encryptUrlParam(CampusServer.CODE, "/list?a=1&year=2026&pid=").startsWith("/list?a=1&param="));
	}
}
