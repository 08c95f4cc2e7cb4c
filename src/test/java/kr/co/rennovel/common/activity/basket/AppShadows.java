package kr.co.rennovel.common.activity.basket;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Shadows that let the app's own code run where Robolectric's stand-ins differ from a device.
 *
 * Tabs: Robolectric's own TabHost shadow neither fills the tab bar nor starts the tab screens, and a device's way of starting
 * them (ActivityThread.startActivityNow) does not run under Robolectric. These shadows let TabHost and TabSpec run their
 * own code and start each tab's screen as LocalActivityManager does on a device: created when its tab is first shown,
 * created afresh when its intent carries CLEAR_TOP. The screens have no parent activity here.
 */
public final class AppShadows {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup { }

	@Implements(TabHost.TabSpec.class)
	public static class Spec { }

	@Implements(LocalActivityManager.class)
	public static class Children {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			if (c != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				c.pause().stop().destroy();
				c = null;
			}
			if (c == null) {
				try {
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
							.create().start().postCreate(null).resume();
				} catch (ClassNotFoundException e) {
					throw new IllegalArgumentException(e);
				}
				started.put(id, c);
			}
			current = c.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() { return current; }

		@Implementation
		protected Activity getActivity(String id) { return started.containsKey(id) ? started.get(id).get() : null; }
	}

	/**
	 * Managed dialogs: Robolectric calls onPrepareDialog before the dialog has its content, and only on the first
	 * showDialog; this runs Activity's own showDialog (create once, prepare and show on every call) as on a device.
	 */
	@Implements(Activity.class)
	public static class Dialogs extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return Reflector.reflector(Own.class, realActivity).showDialog(id, args);
		}
	}

	@ForType(Activity.class)
	interface Own {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
