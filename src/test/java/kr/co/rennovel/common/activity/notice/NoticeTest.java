/*
 * Tests the notice row. Opening it loads the university notices from the stub server into a
 * WebView, and the codes the page sends through its swit bridge decide what the screen does. page
 * fetches a URL the way a browser would, to check the served content.
 */
package kr.co.rennovel.common.activity.notice;

import static kr.co.rennovel.common.AppDriver.*;
import static kr.co.rennovel.common.activity.main.MainMenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	/** The page a browser gets at url. */
	public static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static NoticeActivity open() {
		row(loginToMain(), 0);
		return next(NoticeActivity.class);
	}

	@Test public void noticeRowShowsTheUniversityNotices() throws Exception {
		NoticeActivity n = open();
		assertEquals("공지사항", text(n, ViewIds.headerIconText));
		String url = loaded(n.findViewById(ViewIds.noticeWebView));
		// Query values travel inside an encrypted param rather than in plain text.
		assertTrue(url, url.startsWith("http://127.0.0.1:80/SWITTESTUNIV001/core?attribute=notice&param="));
		assertTrue(page(url).contains("Course registration schedule"));
	}

	@Test public void bridgeCodes() throws Exception {
		NoticeActivity n = open();
		WebView w = n.findViewById(ViewIds.noticeWebView);
		// Code 0 shows the message and stays open, 200 closes the screen once confirmed, and 999
		// sends the user back to login.
		swit(w, "0", "Could not load");
		assertEquals("Could not load", message(dialog()));
		ok(dialog());
		assertFalse(n.isFinishing());
		swit(w, "200", "Done");
		ok(dialog());
		assertTrue(n.isFinishing());

		n = open();
		swit(n.findViewById(ViewIds.noticeWebView), "999", "Please log in again");
		ok(dialog());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(n.isFinishing());
	}
}
