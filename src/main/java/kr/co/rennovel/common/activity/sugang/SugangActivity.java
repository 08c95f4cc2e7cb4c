/*
 * Builds the course-registration screen as a row of tabs. The order and choice of tabs come from
 * the per-student config string "menu_sugang"+student number. The "sugangJSP" flag string decides
 * whether tabs 1, 2 and 4 use web-page activities or native ones. Tabs are added through
 * TabGroupActivity.addTab after the TabHost is set up with the local activity manager. The tab
 * shown at the end of onCreate is kept for refreshing if it is Refreshable.
 */
package kr.co.rennovel.common.activity.sugang;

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

public class SugangActivity extends TabGroupActivity implements TabHost.OnTabChangeListener {
	
	/**
	 * Left empty; all tabs are added in onCreate once both config strings have been read.
	 */
	@Override
	protected void setupTabs() {
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_tab);
		super.onCreate(savedInstanceState);
		
		// find views
		tabHost = (TabHost) findViewById(ViewIds.tabHost);
		// The TabHost must be set up with the local activity manager before addTab, since each tab
		// hosts an activity.
		tabHost.setup(getLocalActivityManager());
		
		AppState appState = AppState.getInstance();
		appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
		
		String stdNo = AppState.getInstance().getAccount().getNid();
		
		
		String sugangJSP = AppConfig.config.getString("sugangJSP");		
		boolean  isTab1Web = false;
		boolean  isTab2Web = false;
		boolean  isTab4Web = false;
		
		// Only positions 0, 1 and 3 are read, and 'Y' selects the web activity; tab 3 always uses
		// its native activity. Example: "YNNY" makes tabs 1 and 4 web pages and tab 2 native.
		if(sugangJSP!=null) {
			char[] sugangJSPs = sugangJSP.toCharArray();

			if(sugangJSPs.length>0 && sugangJSPs[0]=='Y')
				isTab1Web = true;
			if(sugangJSPs.length>1 && sugangJSPs[1]=='Y')
				isTab2Web = true;
			if(sugangJSPs.length>3 && sugangJSPs[3]=='Y')
				isTab4Web = true;
		}
		
		String menuSugang =AppConfig.config.getString("menu_sugang"+stdNo);

		// A missing or empty value falls back to "0123", which shows all four tabs in their
		// natural order.
		if("".equals(menuSugang) || menuSugang==null){
			menuSugang = "0123";
		}
		char[]   chars =  menuSugang.toCharArray();


		// Each digit 0 to 3 adds its tab in the order it appears, and other characters are
		// skipped. Example: "31" adds tab 4 and then tab 2. A repeated digit calls addTab again
		// with the same tag.
		for (int i = 0; i < chars.length; i++) {
			if(chars[i]>='0' && chars[i]<='3') {
				//탭1
				if(chars[i] == '0') {
					if(isTab1Web) {
						addTab("tabSugang0", SugangActivityTab1Web.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					} else {
						addTab("tabSugang0", SugangActivityTab1.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					}
				//탭2
				}else if(chars[i] == '1') {
					if(isTab2Web) {
						addTab("tabSugang1", SugangActivityTab2Web.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					} else {
						addTab("tabSugang1", SugangActivityTab2.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					}
				//탭3
				}else if(chars[i] == '2') {
					addTab("tabSugang2", SugangActivityTab3.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
				//탭4	
				}else if(chars[i] == '3') {
					if(isTab4Web) {
						addTab("tabSugang3", SugangActivityTab4Web.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					} else {
						addTab("tabSugang3", SugangActivityTab4.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					}
				}
				
			}
		}
		
		TabWidget tabs = (TabWidget) findViewById(android.R.id.tabs);
		
		tabHost.setOnTabChangedListener(this);
		
		// 동적으로 갱신할 수 있도록 현재 탭의 Refreshable 액티비티를 보관
		if (getLocalActivityManager().getCurrentActivity() instanceof Refreshable) {
			currentActivity = (Refreshable) getLocalActivityManager().getCurrentActivity();
		}
	}
}
