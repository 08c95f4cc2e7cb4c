/*
 * Checks that an exception nobody catches on a background thread, thrown after logging in, reaches
 * the server as exactly one crash report. The report must have a fixed key order and the expected
 * OS, package, version, university and message.
 */
package app.security;

import static kr.co.rennovel.common.AppDriver.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@BeforeClass public static void up() throws Exception { startServer(); }
	@AfterClass public static void down() { stopServer(); }

	/**
	 * This records the handler in place when the test instance is created. undo puts it back after
	 * each test, so the handler installed during login does not carry into later tests.
	 */
	final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After public void undo() { Thread.setDefaultUncaughtExceptionHandler(before); }

	@Test public void uncaughtExceptionIsPostedToTheReportUrl() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null); // the app's screens install the reporter
		loginToMain();
		Thread t = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker-7");
		t.start();
		// The count is checked right after join, without running the main looper. The report
		// therefore has to reach the server before the worker thread ends.
		t.join();
		assertEquals(1, server.crashReports().size());
		Map<String, String> r = server.crashReports().get(0);
		// Comparing the key set's text checks both which keys are present and the order they come
		// in.
		assertEquals("[OS, APP, PACKAGE, VERSION, UNIV, SID, MODEL, SDK_VERSION, MESSAGE]", r.keySet().toString());
		assertEquals("AND", r.get("OS"));
		assertEquals("kr.co.rennovel.hnuv", r.get("PACKAGE"));
		assertEquals("1.0.0", r.get("VERSION"));
		assertEquals("SWITTESTUNIV001", r.get("UNIV"));
		assertTrue(r.get("MESSAGE"), r.get("MESSAGE").startsWith("FATAL EXCEPTION: worker-7\njava.lang.IllegalStateException: boom\n"));
	}
}
