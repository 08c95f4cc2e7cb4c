/*
 * Builds the core search screen as a tab host whose tabs, their order and their native or web form
 * all come from configuration. onCreate sets the layout before the parent setup, then reads the
 * searchJSP flags to pick native or web activities for tabs two to four. It then reads a menu
 * string chosen by the account key to decide which tabs appear and in what order. The tab-change
 * listener and the current tab's Refreshable reference are set only after every tab is added.
 */
package kr.co.rennovel.common.activity.core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.TabGroupActivity;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;

public class CoreActivity extends TabGroupActivity 
{
	/**
	 * Does nothing here, because the tabs are built in onCreate from configuration.
	 */
	@Override
	protected void setupTabs() {}

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(LayoutIds.common_tab);
        super.onCreate(bundle);
        tabHost = (TabHost)findViewById(ViewIds.tabHost);
        // The host is given the local activity manager so that its tabs can run activities as
        // their content.
        tabHost.setup(getLocalActivityManager());
        AppState state = AppState.getInstance();
        state.getServerConfig().findUnivByCode(state.getAccount().getCode());
        // The account key is appended to "menu_core", so each account key can have its own tab
        // list.
        String userType = AppState.getInstance().getAccount().getKey();
        String configValue = AppConfig.config.getString("searchJSP");
        boolean tab3Web = false;
        boolean tab4Web = false;
        boolean tab2Web = false;
        // searchJSP 값의 2~4번째 문자가 'Y'이면 해당 탭을 웹 화면으로 연다
        if(configValue != null) {
            char[] flags = configValue.toCharArray();
            // For example, "NYNY" opens the second and fourth tabs as web screens. A
            // value too short to reach an index leaves that tab native.
            tab2Web = (flags.length <= 1 || flags[1] != 'Y') ? false : true;
            tab3Web = flags.length > 2 && flags[2] == 'Y' ? true : false;
            tab4Web = flags.length > 3 && flags[3] == 'Y' ? true : false;
        }

        configValue = AppConfig.config.getString("menu_core" + userType);
        // A missing or empty menu value falls back to "012", which gives the first three tabs in
        // that order and no fourth tab.
        if("".equals(configValue) || configValue == null) {
            configValue = "012";
        }

        char menuOrder[] = configValue.toCharArray();
        int i = 0;
        // Walks each menu character once and stops when i reaches the array length. For example,
        // "0312" adds tab 1, tab 4, tab 2 and then tab 3.
        while(true) {
            if(i < menuOrder.length) {
                char c = menuOrder[i];
                // Only '0' to '3' add a tab, and other characters are skipped.
                // Character order sets tab order, so "20" puts the third tab before the first. A
                // repeated digit calls addTab again with the same tag.
                if(c >= '0' && c <= '3') {
                    if(c == '0') {
                        // The first tab has no web variant, so it is always the native
                        // CoreActivityTab1.
                        this.addTab("tabSearch0", CoreActivityTab1.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                    } else if(c == '1') {
                        if(tab2Web) {
                            this.addTab("tabSearch1", CoreActivityTab2Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        } else {
                            this.addTab("tabSearch1", CoreActivityTab2.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        }
                    } else if(c == '2') {
                        if(tab3Web) {
                            this.addTab("tabSearch2", CoreActivityTab3Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        } else {
                            this.addTab("tabSearch2", CoreActivityTab3.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        }
                    } else if(c == '3') {
                        if(tab4Web) {
                            this.addTab("tabSearch3", CoreActivityTab4Web.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        } else {
                            this.addTab("tabSearch3", CoreActivityTab4.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
                        }
                    }
                }
                ++i;
                continue;
            }
            else {
                break;
            }
        }
        TabWidget tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        // The listener is registered after the tabs exist, so building the tabs does not go
        // through it.
        tabHost.setOnTabChangedListener(this);
        // The current local activity is kept in the inherited currentActivity field only if it
        // implements Refreshable. Otherwise, or when no tab was added, the field keeps its
        // previous value.
        if((getLocalActivityManager().getCurrentActivity() instanceof Refreshable)) {
            currentActivity = (Refreshable)getLocalActivityManager().getCurrentActivity();
        }
    }
}
