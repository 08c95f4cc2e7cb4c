/*
 * Robolectric tests of the settings screen, opened from the main menu header. They cover the
 * version, logout, reset, language and session-time rows. Each test taps a row through tap and
 * confirms the dialog it shows. Most then check that the app went back to login with the settings
 * screen finishing. undo restores the release version and app image flags on the shared server.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.*;
import static kr.co.rennovel.common.activity.main.MainMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.io.File;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resource.ImageTable;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.lecture.MessageXmlParser;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	@After public void undo() {
		server.setList("ReleaseVersion", "none");
		server.setUniv("appImage", "N");
	}

	/** The settings screen, opened with the header button of the main menu. */
	static SettingActivity settings(MainActivity m) {
		m.findViewById(ViewIds.headerSetting).performClick();
		return next(SettingActivity.class);
	}

	static void tap(SettingActivity s, int rowId) {
		s.findViewById(rowId).performClick();
	}

	/**
	 * The rows that end the session must start LoginActivity and also finish the settings screen.
	 */
	static void assertBackAtLogin(SettingActivity s) {
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test public void versionRowOffersTheUpdateUnlessCurrent() {
		SettingActivity s = settings(loginToMain());
		// The version text ends with the installed version in brackets.
		assertTrue(text(s, ViewIds.txtVer).endsWith("(1.0.0)"));
		tap(s, ViewIds.first_row1);
		// ReleaseVersion "none" differs from 1.0.0, so the row offers the update, and confirming
		// opens the release page with ACTION_VIEW. Set to 1.0.0, the row shows alert_msg_20_an
		// instead.
		assertEquals(AppConfig.messages.format("alert_msg_19_an", "none"), message(dialog()));
		ok(dialog());
		Intent browser = nextIntent();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/univxml/release", browser.getDataString());

		server.setList("ReleaseVersion", "1.0.0");
		s = settings(loginToMain());
		tap(s, ViewIds.first_row1);
		assertEquals(AppConfig.messages.format("alert_msg_20_an", "1.0.0"), message(dialog()));
	}

	@Test public void logoutEndsTheSessionOnTheServer() throws Exception {
		SettingActivity s = settings(loginToMain());
		// The check URL is built while the university is still in the server config, so it can be
		// fetched after logout.
		String check = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(stub.CampusServer.CODE),
				"/core?attribute=sugangCheck");
		settle(); // the menu's database refresh is done
		// Logout must clear a set forceDownload flag.
		AppState.getInstance().getAccount().setForceDownload(true); // as after a login with a new filler
		tap(s, ViewIds.first_row2);
		assertEquals(AppConfig.messages.getText("alert_msg_16"), message(dialog()));
		ok(dialog());
		assertBackAtLogin(s);
		assertFalse(AppState.getInstance().getAccount().getForceDownload());
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("/login?attribute=logout&param=")));
		// The saved session's check now draws status 999, the code NoticeTest treats as "log in
		// again", which shows the session ended on the server.
		assertEquals(999, new MessageXmlParser().fetch(check).getStatus());
	}

	@Test public void logoutIsLocalWhenConfigSaysSo() {
		SettingActivity s = settings(loginToMain());
		// The value is set after the screen is open, and the logout request count must not grow,
		// so the flag is read when the row is tapped.
		config("logout", "N");
		int sent = count("attribute=logout");
		tap(s, ViewIds.first_row2);
		ok(dialog());
		assertBackAtLogin(s);
		assertEquals(sent, count("attribute=logout"));
	}

	@Test public void resetClearsSavedLoginDbAndResources() {
		// appImage Y makes login download a resource directory, so the reset has files to remove.
		server.setUniv("appImage", "Y");
		LoginActivity login = launch();
		chooseUniversity(login);
		((CheckBox) login.findViewById(ViewIds.checkSaveid)).setChecked(true);
		((CheckBox) login.findViewById(ViewIds.checkSavepwd)).setChecked(true);
		typeAndLogin(login, USER, PASSWORD);
		MainActivity m = next(MainActivity.class);
		File db = new File(m.getFilesDir(), "sqlite.db"), res = new File(m.getFilesDir(), "resource");
		assertTrue(pump(db::exists));
		SharedPreferences user = m.getSharedPreferences("SaveUserInfo", 0);
		// This precondition proves there was saved state for the reset to clear.
		assertTrue(res.isDirectory() && user.getBoolean("saveId", false) && !user.getString("pwd", "").isEmpty());

		SettingActivity s = settings(m);
		tap(s, ViewIds.first_row3);
		assertEquals(AppConfig.messages.getText("alert_msg_17"), message(dialog()));
		ok(dialog());
		assertBackAtLogin(s);
		// univ, id and pwd are blanked rather than removed. A default of "?" makes a missing key
		// fail the check.
		for (String k : new String[] { "univ", "id", "pwd" })
			assertEquals(k, "", user.getString(k, "?"));
		assertFalse(user.getBoolean("saveId", true) || user.getBoolean("savePwd", true));
		// choiceLanguage and timeOut are removed outright, not blanked.
		assertFalse(user.contains("choiceLanguage") || user.contains("timeOut"));
		SharedPreferences sqlite = m.getSharedPreferences("SaveSqliteInfo", 0);
		assertEquals("", sqlite.getString("dbuniv", "?") + sqlite.getString("dbdate", "?"));
		assertFalse(db.exists() || res.exists());
		SharedPreferences rp = m.getSharedPreferences("SaveResourceInfo", 0);
		assertFalse(rp.contains("resuniv") || rp.contains("resdate"));
		// After the reset, images come from the bundled assets again.
		assertEquals(ImageTable.ImageSource.ASSET, AppConfig.images.source);
	}

	@Test public void languageRowDropsTheSavedLanguage() {
		MainActivity m = loginToMain();
		assertTrue(m.getSharedPreferences("SaveUserInfo", 0).contains("choiceLanguage"));
		SettingActivity s = settings(m);
		tap(s, ViewIds.first_row4);
		assertEquals(AppConfig.messages.getText("alert_msg_27"), message(dialog()));
		ok(dialog());
		assertBackAtLogin(s);
		assertFalse(m.getSharedPreferences("SaveUserInfo", 0).contains("choiceLanguage"));
	}

	@Test public void sessionTimeIsSavedAndUsedByTheIdleCheck() {
		SettingActivity s = settings(loginToMain());
		assertEquals(AppConfig.config.getString("default_timeout") + "분", text(s, ViewIds.txtTimeout));
		SeekBar bar = s.findViewById(ViewIds.barTime);
		// Progress 0 still gives 60 seconds, since the minimum is one minute. Progress 5 shows 5분,
		// and once tracking stops 5 × 60 = 300 seconds is saved. The next menu open reads that
		// value into cacheTimeout.
		bar.setProgress(0);
		assertEquals(60, AppConfig.cacheTimeout); // one minute at least
		bar.setProgress(5);
		assertEquals("5분", text(s, ViewIds.txtTimeout));
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(300, s.getSharedPreferences("SaveUserInfo", 0).getLong("timeOut", 0));
		loginToMain();
		assertEquals(300, AppConfig.cacheTimeout);
	}
}
