package kr.co.rennovel.common.activity.sugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.resource.StringTable;
import app.ui.list.model.MenuItem;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.MainMenuTest;
import kr.co.rennovel.common.model.QueryResult;

/** Shared steps of the registration-menu tests: login to the tab group, rows, dialogs, the security check. */
@RunWith(RobolectricTestRunner.class)
public abstract class SugangTestBase {

	static final String ME = AppDriver.USER;
	static final String SAVE = "attribute=sugangSave";

	@BeforeClass
	public static void up() throws Exception {
		AppDriver.startServer();
	}

	@AfterClass
	public static void down() {
		AppDriver.stopServer();
	}

	/** Every test starts from the stand-in's own data, no sessions, and no config left by an earlier run. */
	@Before
	public void fresh() throws Exception {
		AppDriver.server.start();
		AppConfig.config = new StringTable();
	}

	/** Logs in (config pairs travel in the resource zip) and opens the registration menu row. */
	static SugangActivity open(String... config) {
		if (config.length > 0)
			AppDriver.server.setUniv("appImage", "Y");
		for (int i = 0; i < config.length; i += 2)
			AppDriver.server.setResourceConfig(config[i], config[i + 1]);
		MainActivity main = AppDriver.loginToMain();
		File db = new File(main.getFilesDir(), "sqlite.db");
		assertTrue("no DB", AppDriver.pump(db::exists));
		ListView menu = main.findViewById(ViewIds.mainList);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((MenuItem) menu.getAdapter().getItem(i)).getCode().endsWith("4"))
				menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		return AppDriver.next(SugangActivity.class);
	}

	static TabHost tabs(SugangActivity group) {
		return group.findViewById(ViewIds.tabHost);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(SugangActivity group, int index) {
		tabs(group).setCurrentTab(index);
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** The three native screens that send a save, in one session: basket tab, quick tab, sections of code. */
	static Activity[] screens(String code) {
		SugangActivity group = open();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SugangActivityTab3Detail.class);
		return new Activity[] { tab(group, 0), tab(group, 1), AppDriver.start(SugangActivityTab3Detail.class, i.putExtra("CODE", code)) };
	}

	/** Sends a save of code and section from the screen as its user would. */
	static void save(Activity screen, String code, String ban) {
		if (screen instanceof SugangActivityTab2) {
			((EditText) screen.findViewById(ViewIds.lectCdText)).setText(code);
			((EditText) screen.findViewById(ViewIds.lectBanText)).setText(ban);
			screen.findViewById(ViewIds.quickSave).performClick();
			return;
		}
		ListView list = screen.findViewById(ViewIds.searchList);
		int[] at = { -1 };
		assertTrue("no row " + code + ":" + ban, AppDriver.pump(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				QueryResult.Row r = (QueryResult.Row) list.getAdapter().getItem(i);
				if (r.getCode().equals(code) && r.getLectBan().equals(ban))
					return (at[0] = i) >= 0;
			}
			return false;
		}));
		row(list, at[0]).findViewById(ViewIds.button).performClick();
	}

	/** The list of a screen once it holds n rows. */
	static ListView rows(Activity a, int n) {
		ListView list = a.findViewById(ViewIds.searchList);
		assertTrue("expected rows: " + n, AppDriver.pump(() -> list.getAdapter() != null && list.getAdapter().getCount() == n));
		return list;
	}

	/** The row view on screen (the adapter's view while the screen's tab is not chosen). */
	static View row(ListView list, int index) {
		if (!list.isShown())
			return list.getAdapter().getView(index, null, list);
		assertTrue("row not shown: " + index, AppDriver.pump(() -> list.getChildCount() > index));
		return list.getChildAt(index);
	}

	/** Clicks the search-list row whose item has this code. */
	static void pick(ListView list, String code) {
		int[] at = { -1 };
		assertTrue("no row " + code, AppDriver.pump(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof Map && code.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("code")))
					return (at[0] = i) >= 0;
			return false;
		}));
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
	}

	static String title(Activity a) {
		return AppDriver.text(a, ViewIds.headerIconText);
	}

	/** Waits for a shown dialog saying text. */
	static AlertDialog shown(String text) {
		AlertDialog[] found = new AlertDialog[1];
		assertTrue("no dialog saying: " + text, AppDriver.pump(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
						&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text))
					return (found[0] = (AlertDialog) d) != null;
			return false;
		}));
		return found[0];
	}

	/** Presses OK on the dialog saying text. */
	static void ok(String text) {
		AppDriver.ok(shown(text));
	}

	/** Runs the main looper for about a second, for things that must not happen. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static long sent(String fragment) {
		return AppDriver.server.requests().stream().filter(r -> r.contains(fragment)).count();
	}

	/** The first request containing fragment came after the waiting room (sid sugang, aid) let it in. */
	static void assertGated(String aid, String fragment) {
		List<String> seen = AppDriver.server.requests();
		int at = 0;
		while (at < seen.size() && !seen.get(at).contains(fragment))
			at++;
		assertTrue(fragment + " not sent", at < seen.size());
		assertTrue(fragment + " not gated by " + aid, seen.subList(0, at).stream().anyMatch(r -> r.contains("opcode=5101&sid=sugang&aid=" + aid)));
	}

	static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(ViewIds.webView)).getLastLoadedUrl();
	}

	/** Calls the page's swit bridge as the page's script would: on a thread of the WebView's, not the main one. */
	static void bridge(Activity page, String code, String message) throws Exception {
		WebView web = page.findViewById(ViewIds.webView);
		MainMenuTest.swit(web != null ? web : (WebView) page.findViewById(ViewIds.searchWebView), code, message);
	}

	/** Puts on top of the shown list a copy of its first row whose second button state is second (the server
	 *  mixes rows of one and two buttons), and waits for the list to lay its rows out again. */
	@SuppressWarnings("unchecked")
	static void mix(ListView list, String second) {
		ArrayAdapter<QueryResult.Row> a = (ArrayAdapter<QueryResult.Row>) list.getAdapter();
		QueryResult.Row o = a.getItem(0), r = new QueryResult.Row();
		r.setCode(o.getCode());
		r.setCodeDisp(o.getCodeDisp());
		r.setName(o.getName());
		r.setContents(o.getContents());
		r.setBtnFirst(o.getBtnFirst());
		r.setBtnSecond(second);
		a.insert(r, 0);
		assertTrue("not laid out", AppDriver.pump(() -> !list.isLayoutRequested()));
	}

	/** Types the shown characters (right) or a guess that can never match into the security check. */
	static void answer(SugangMacro check, boolean right) {
		String shown = ((TextView) check.macroView.findViewById(ViewIds.txtMacro)).getText().toString();
		((EditText) check.macroView.findViewById(ViewIds.inputText)).setText(right ? shown : "0000");
		check.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the check's result back to the screen that started it. */
	static void giveBack(Activity caller, Activity started) {
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app went back to the login screen and closed screen. */
	static void assertBackToLogin(Activity screen) {
		Intent login = AppDriver.nextIntent();
		assertEquals("kr.co.rennovel.common.activity.main.LoginActivity", login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		assertTrue(screen.isFinishing());
	}
}
