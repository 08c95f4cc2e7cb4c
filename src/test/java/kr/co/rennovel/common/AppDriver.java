package kr.co.rennovel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import stub.CampusServer;

/**
 * Drives the app as a person would, from its launcher, against the stand-in server: runs the main
 * looper (and its clock) while the app's worker threads talk to the server, and starts each
 * activity that the app asks for.
 */
public final class AppDriver {

	public static final String USER = "student1";
	public static final String PASSWORD = "pass1234";

	private AppDriver() { }

	/** Clears the process-wide state that one run of the app leaves behind for the next. */
	public static void reset() {
		AppState.getInstance().setAccount(null);
		AppState.getInstance().setServerConfig(null);
		AppConfig.language = "ko";
		UrlBuilder.retryCount = 0;
		try {
			Field f = Class.forName("kr.co.rennovel.lib.view.AlertDialogWrapper").getDeclaredField("openDialogCount");
			f.setAccessible(true);
			f.setInt(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ShadowAlertDialog.reset();
		// A device always reports the package's signing certificate; Robolectric reports none.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature("3082") };
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
	}

	/** Runs the main looper, moving its clock on, until cond holds (at most 20 s of real time). */
	public static boolean pump(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return cond.getAsBoolean();
	}

	/** Waits for the app to start an activity and returns its intent. */
	public static Intent nextIntent() {
		final Intent[] next = new Intent[1];
		pump(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull("no activity was started", next[0]);
		return next[0];
	}

	/** Waits for the app to start cls, creates it with the app's intent and returns it. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = nextIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the app from its launcher and returns the login screen that the splash opens. */
	public static LoginActivity launch() {
		reset();
		Robolectric.buildActivity(kr.co.rennovel.hnuv.MainActivity.class).setup();
		return next(LoginActivity.class);
	}

	/** Picks the stand-in university on the login screen through its search box. */
	public static void chooseUniversity(LoginActivity login) {
		((EditText) login.findViewById(ViewIds.txtUnivFind)).setText("Swit");
		login.findViewById(ViewIds.btnUnivFind).performClick();
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull("no university list", list);
		shadowOf(list).clickOnItem(0);
	}

	/** Types the id and password and presses login; answers the language panel with Korean. */
	public static void typeAndLogin(LoginActivity login, String id, String password) {
		((EditText) login.findViewById(ViewIds.txtId)).setText(id);
		((EditText) login.findViewById(ViewIds.txtPasswd)).setText(password);
		login.findViewById(ViewIds.btnLogin).performClick();
		View lang = login.findViewById(ViewIds.layoutLang);
		if (lang.getVisibility() == View.VISIBLE)
			login.findViewById(ViewIds.lang_ko).performClick();
	}

	/** Launches the app and logs in as USER; returns the main menu. */
	public static MainActivity loginToMain() {
		LoginActivity login = launch();
		chooseUniversity(login);
		typeAndLogin(login, USER, PASSWORD);
		return next(MainActivity.class);
	}

	/** The newest dialog the app showed, once it has appeared (a progress spinner does not count). */
	public static AlertDialog dialog() {
		pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the newest dialog and forgets it, so that the next one is seen. */
	public static void press(AlertDialog d, int which) {
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void ok(AlertDialog d) {
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stand-in server; each test class starts it afresh (@BeforeClass) and stops it (@AfterClass). */
	public static CampusServer server;

	public static void startServer() throws Exception {
		server = new CampusServer();
		server.start();
	}

	public static void stopServer() {
		server.stop();
	}
}
