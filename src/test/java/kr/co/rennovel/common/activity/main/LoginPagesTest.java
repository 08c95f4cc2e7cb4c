/*
 * Covers two pages reached from the login screen. The first is the update prompt, which is driven
 * by the ReleaseVersion and ReleaseAppUpdate lists on the server; `undo` resets both lists after
 * each test. The second is the password-find web page, whose swit bridge is checked both through
 * MainMenuTest.swit and by calling onSwitCall directly through reflection.
 */
package kr.co.rennovel.common.activity.main;

import static kr.co.rennovel.common.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.ViewIds;

/** J4: the update prompt on the login screen; J3: the password-find page opened from it. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
	@BeforeClass public static void up() throws Exception { AppDriver.startServer(); }
	@AfterClass public static void down() { AppDriver.stopServer(); }

	@After public void undo() {
		server.setList("ReleaseVersion", "none");
		server.setList("ReleaseAppUpdate", "N");
	}

	@Test public void newerVersionIsOfferedAndForcedWhenRequired() {
		server.setList("ReleaseVersion", "1.0.0");
		AppDriver.launch();
		// With a release version of 1.0.0 the launch shows no dialog, while 1.2.0 does.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.setList("ReleaseVersion", "1.2.0");
		AppDriver.launch();
		AlertDialog d = AppDriver.dialog();
		assertEquals(AppConfig.messages.format("alert_msg_19_an", "1.2.0"), AppDriver.message(d));
		// The prompt can still be declined; pressing OK opens the release URL with ACTION_VIEW.
		assertEquals(View.VISIBLE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		AppDriver.ok(d);
		Intent store = AppDriver.nextIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://127.0.0.1/univxml/release", store.getDataString());

		// Setting ReleaseAppUpdate hides the negative button, so the update cannot be skipped.
		server.setList("ReleaseAppUpdate", "1.0.0");
		AppDriver.launch();
		d = AppDriver.dialog();
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test public void passwordFindPageOpensFromTheLoginScreenAndAnswersThroughTheBridge() throws Exception {
		LoginActivity login = AppDriver.launch();
		AppDriver.chooseUniversity(login);
		login.findViewById(ViewIds.txtPwdFind).performClick();
		SugangFindWeb page = AppDriver.next(SugangFindWeb.class);
		assertEquals("Find password", AppDriver.text(page, ViewIds.headerIconText));
		WebView web = (WebView) page.findViewById(ViewIds.webView);
		// The page URL carries the university code chosen on the login screen and device=android.
		assertEquals("http://127.0.0.1/univxml/pwdFind?attribute=jsp_pwdFind&univ=SWITTESTUNIV001&filler=&device=android",
				shadowOf(web).getLastLoadedUrl());

		Object swit = shadowOf(web).getJavascriptInterface("swit");
		Method call = swit.getClass().getMethod("onSwitCall", String.class, String.class);
		// The bridge method must carry @JavascriptInterface, or the page's script could not call
		// it. setAccessible is needed to invoke it, since the bridge class may not be public.
		assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
		call.setAccessible(true);
		MainMenuTest.swit(web, "404", "No user matches this ID and e-mail.");
		AlertDialog d = AppDriver.dialog();
		assertEquals("No user matches this ID and e-mail.", AppDriver.message(d));
		AppDriver.ok(d);
		// Code 404 shows the page's message but keeps the page open.
		assertFalse(page.isFinishing());
		call.invoke(swit, "200", "Your temporary password is abc12345");
		AppDriver.ok(AppDriver.dialog());
		// Code 200 shows its message, and closing that dialog finishes the page.
		assertTrue(page.isFinishing());
	}
}
