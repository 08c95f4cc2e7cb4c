package kr.co.rennovel.common.activity.basket;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.ui.list.model.MenuItem;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.MainMenuTest;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.view.HeaderView;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.CampusServer;

/** Steps shared by the basket tests: a fresh server for each test, the way in from the main menu, tabs, rows, the page bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class Basket {
	static final String ME = AppDriver.USER;

	@BeforeClass
	public static void up() throws Exception {
		AppDriver.startServer();
	}

	@AfterClass
	public static void down() {
		AppDriver.stopServer();
	}

	@Before
	public void freshServer() throws Exception {
		server.start();
	}

	/**
	 * Logs in with these basket settings (served in the resource zip), clicks the main menu's basket row and returns
	 * the basket group the app starts.
	 */
	static BasketActivity enter(String basketJsp, String tabs, String nfPage) {
		server.setUniv("appImage", "Y");
		server.setResourceConfig("basketJSP", basketJsp);
		server.setResourceConfig("menu_basket" + CampusServer.CODE, tabs);
		server.setResourceConfig("nfPageBasket", nfPage);
		MainActivity main = AppDriver.loginToMain();
		assertTrue(AppDriver.pump(new File(main.getFilesDir(), "sqlite.db")::exists));
		ListView menu = main.findViewById(ViewIds.mainList);
		int row = 0;
		while (!((MenuItem) menu.getAdapter().getItem(row)).getCode().equals("main_img03"))
			row++;
		click(menu, row);
		return AppDriver.next(BasketActivity.class);
	}

	static BasketActivity enter() {
		return enter("NNN", "012", "YYYY");
	}

	/** Taps tab i of the group and returns the screen it shows. */
	static <T extends Activity> T tab(BasketActivity group, int i, Class<T> cls) {
		TabHost host = group.findViewById(ViewIds.tabHost);
		host.getTabWidget().getChildTabViewAt(i).performClick();
		idle();
		Activity shown = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(cls, shown.getClass());
		return cls.cast(shown);
	}

	/** The list of a screen, once it has rows. */
	static ListView list(Activity a) {
		ListView l = a.findViewById(ViewIds.searchList);
		AppDriver.pump(() -> l.getAdapter().getCount() > 0);
		return l;
	}

	/** Position of the row whose code is code (search lists) or whose "code:section" is code (section lists), once shown. */
	static int row(ListView l, String code) {
		int[] at = { -1 };
		AppDriver.pump(() -> (at[0] = find(l.getAdapter(), code)) >= 0);
		assertTrue("no row " + code, at[0] >= 0);
		return at[0];
	}

	private static int find(Adapter a, String code) {
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Map && code.equals(((Map<?, ?>) o).get("code")) || o instanceof QueryResult.Row
					&& code.equals(((QueryResult.Row) o).getCode() + ":" + ((QueryResult.Row) o).getLectBan()))
				return i;
		}
		return -1;
	}

	static void click(ListView l, int i) {
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		idle();
	}

	/** The button (ViewIds.button or button2) of the row the list's adapter draws for "CODE:BAN". */
	static View button(ListView l, String row, int id) {
		return l.getAdapter().getView(row(l, row), null, l).findViewById(id);
	}

	/** Lays the list out again after its rows changed, as the next frame would. */
	static void relayout(ListView rows) {
		((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
		rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
	}

	static String title(Activity a) {
		return ((HeaderView) a.findViewById(ViewIds.headerView)).getHeaderIconText().getText().toString();
	}

	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(ViewIds.webView)).getLastLoadedUrl();
	}

	/** Calls the page bridge `swit` of the screen's web view as the page's script would: on a thread of its own, as the WebView does. */
	static void page(Activity a, int webViewId, String code, String message) throws Exception {
		MainMenuTest.swit((WebView) a.findViewById(webViewId), code, message);
		idle();
	}

	/** Requests seen by the server whose target contains part. */
	static List<String> sent(String part) {
		return server.requests().stream().filter(r -> r.contains(part)).collect(Collectors.toList());
	}

	/** Sends a request with the app's session, as one of the server's pages would (e.g. "login?attribute=logout"). */
	static void asPage(String request) throws Exception {
		String last = sent("param=").get(sent("param=").size() - 1);
		String param = last.substring(last.indexOf("param=") + 6).split("&")[0];
		new URL("http://127.0.0.1/" + CampusServer.CODE + "/" + request + "&param=" + param).openStream().close();
	}

	/** Ends the app's session on the server (as a logout elsewhere would), so that its next request gets 999. */
	static void endSession() throws Exception {
		asPage("login?attribute=logout");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
