// The README's start command, run as
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
// A Robolectric JUnit class that is not a test (its name does not end in Test, so `mvn test` skips it):
// it starts the stand-in server (CampusServer on 127.0.0.1:80), then the app from the manifest's
// launcher activity, runs the main looper, follows each activity that the app starts, and prints
// each screen's class and the text of its visible TextViews, ending at the login screen.
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.rennovel.common.AppDriver;
import kr.co.rennovel.common.activity.main.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		try {
			AppDriver.reset();
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = open(intent);
			while (!(screen instanceof LoginActivity))
				screen = open(AppDriver.nextIntent());
		} finally {
			AppDriver.stopServer();
		}
	}

	/** Starts the activity that the intent names, lets the main looper run, and prints the screen. */
	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		AppDriver.pump(() -> true);
		System.out.println("== " + cls.getName());
		print(a.getWindow().getDecorView());
		return a;
	}

	static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0)
				System.out.println("   " + s.toString().replace("\n", " / "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
