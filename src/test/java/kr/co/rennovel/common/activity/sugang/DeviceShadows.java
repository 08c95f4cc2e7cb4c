package kr.co.rennovel.common.activity.sugang;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Where Robolectric's stand-ins differ from a device in ways the app relies on. Its TabHost adds no
 * tab views and starts no tab screens: the real TabHost runs, and each tab screen starts as
 * LocalActivityManager would start it (a CLEAR_TOP intent builds the screen afresh each time its
 * tab is chosen). Its showDialog never creates the dialog before onPrepareDialog and prepares it
 * only once: the real Activity.showDialog runs.
 */
public final class DeviceShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabScreens {
		private final Map<String, ActivityController<? extends Activity>> screens = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = screens.get(id);
			if (c != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				c.pause().stop().destroy();
				c = null;
			}
			if (c == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				screens.put(id, c);
			}
			current = c.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return screens.containsKey(id) ? screens.get(id).get() : null;
		}
	}

	@Implements(Activity.class)
	public static class RealDialogs extends ShadowActivity {
		@RealObject
		private Activity real;

		@Override
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return Reflector.reflector(ActivityDirect.class, real).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface ActivityDirect {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}
}
