/*
 * Base for screens that host child activities in a TabHost. onCreate installs a CrashReporter if
 * needed and then calls setupTabs, where a subclass must assign tabHost and call addTab for each
 * tab. Each tab label's text and style come from one config string, and tab colors from config
 * values read when the instance is built. When onTabChanged runs, the previously stored
 * Refreshable child is refreshed and the selected tab is recolored.
 */
package kr.co.rennovel.common;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import app.security.CrashReporter;
import app.security.StyleUtils;
import kr.co.rennovel.common.activity.common.Refreshable;

public abstract class TabGroupActivity extends ActivityGroup implements TabHost.OnTabChangeListener {

    protected TabHost			tabHost;
    protected Refreshable		currentActivity;

    /**
     * Read at construction, so the config table must already be loaded; each value must be a color
     * string that Color.parseColor accepts.
     */
    String						selectedTabColor	= AppConfig.config.getString("bgcolor_tab_on");
    String						unselectedTabColor	= AppConfig.config.getString("bgcolor_tab_off");
    String						tabTextColor		= AppConfig.config.getString("fgcolor_tab");

    protected View createTabView(final Context context, String key){

		View tabView = LayoutInflater.from(context).inflate(LayoutIds.tabs_bg_new, null);
		tabView.setBackgroundColor(Color.parseColor(unselectedTabColor));

		// The config value is split on "@": "Home@bold@14", for example, yields the text "Home", a
		// bold style and a size of 14 dip.
		String text = StyleUtils.getSplitPart(AppConfig.config.getString(key), 0, "@");
		String fontStyle = StyleUtils.getSplitPart(AppConfig.config.getString(key), 1, "@");
		String fontSize = StyleUtils.getSplitPart(AppConfig.config.getString(key), 2, "@");
		TextView tv = (TextView) tabView.findViewById(ViewIds.tabsText);
		SpannableStringBuilder spannableStr = null;
		// If styled text cannot be built, the plain label is used instead.
		try {
			spannableStr = StyleUtils.buildSpannableText(AppConfig.config.getString(key), text);
		} catch(Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
			spannableStr = new SpannableStringBuilder(text);
		}
		// Each span covers the whole label; bold applies when the style part contains "bold" in
		// any letter case.
		if (fontStyle!= null && fontStyle.toLowerCase().contains("bold")) {
			spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (fontSize!=null) {
			spannableStr.setSpan(new AbsoluteSizeSpan(StyleUtils.parseIntSafe(fontSize),true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (tabTextColor!=null) {
			spannableStr.setSpan(new ForegroundColorSpan(Color.parseColor(tabTextColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(spannableStr);

		return tabView;
	}

    protected abstract void setupTabs();
    /**
     * title serves as both the config key for the label and the tab's tag.
     */
    protected void addTab(String title, Class<?> activityType, int flags[]) {

		View itemLayout = createTabView(tabHost.getContext(), title);

		Intent intent = new Intent(this, activityType);
		if (flags != null) {
			// All flags are ORed, e.g. {0x10000000, 0x04000000} gives 0x14000000; the result is
			// added only when positive.
			int realFlags = 0;
			for (int j = 0; j < flags.length; j++) {
				if (j == 0) {
					realFlags = flags[j];
				} else {
					realFlags |= flags[j];
				}
			}
			if (realFlags > 0) {
				intent.addFlags(realFlags);
			}
		}
		TabHost.TabSpec spec = tabHost.newTabSpec(title).setIndicator(itemLayout).setContent(intent);
		tabHost.addTab(spec);

		// Every call redoes tab-wide setup: a 1x1 white divider, the first tab selected and
		// colored, and a fresh touch listener on each tab added so far.
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(Color.parseColor("#ffffff"));
		gd.setSize(1,1);
		tabHost.getTabWidget().setDividerDrawable(gd);
		tabHost.getTabWidget().setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor(selectedTabColor));

		// Tab 옆 Touch 방지.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++ )
		{
			View tab = tabHost.getTabWidget().getChildAt(i);
			tab.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A finger lift is consumed while UrlBuilder.enabled is true, which keeps the
					// tab from being selected; other events pass through.
					if(event.getAction() == MotionEvent.ACTION_UP) {
						if(UrlBuilder.enabled){
							return true;
						}
					}
					return false;
				}
			});
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	Thread.UncaughtExceptionHandler eh = Thread.getDefaultUncaughtExceptionHandler();
        if (!(eh instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        super.onCreate(savedInstanceState);

        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTabChanged(String tabId) {

        // The activity stored on the previous change is refreshed before being replaced; a
        // non-Refreshable tab leaves the old reference in place.
        if (currentActivity != null) {
            currentActivity.refresh();
        }

        if (getLocalActivityManager().getCurrentActivity() instanceof Refreshable) {
            currentActivity = (Refreshable) getLocalActivityManager().getCurrentActivity();
        }

        // All tabs get the unselected color first, so only the current tab shows the selected one.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(unselectedTabColor));
        }
        tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor(selectedTabColor));
    }
}
