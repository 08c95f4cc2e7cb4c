package kr.co.rennovel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Where Robolectric's stand-ins differ from a device in ways the app relies on (listed in
 * robolectric.properties, so every test runs with them). Its TabHost adds no tab views and starts
 * no tab screens: the real TabHost runs, and LocalActivityManager starts the tab screens through
 * ActivityThread, which first asks the (absent) SDK sandbox. Its showDialog prepares a managed
 * dialog before creating it, and only once: the real Activity.showDialog runs.
 */
public final class DeviceShadows {

	private DeviceShadows() { }

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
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
