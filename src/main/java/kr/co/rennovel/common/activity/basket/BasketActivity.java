/*
 * Builds the basket screen as a tab host whose tabs are chosen by server config. onCreate sets the
 * layout and sets up the tab host. It reads the basketJSP flags that switch tabs two and three to
 * web pages. It then adds one tab for each character of the university's menu_basket code string,
 * in string order. Last, it listens for tab changes and records the shown tab's activity if that
 * activity is Refreshable.
 */
package kr.co.rennovel.common.activity.basket;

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

/**
 * Tab activity that holds basket related activity tabs.
 */
public class BasketActivity extends TabGroupActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Left empty because the tabs depend on the tab host and server config, so onCreate adds them
	 * itself after setting the tab host up.
	 */
	@Override
	protected void setupTabs()
	{
		// finish setup in onCreate
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(LayoutIds.common_tab);

		super.onCreate(savedInstanceState);

		// setup tab host
		tabHost = (TabHost) findViewById(ViewIds.tabHost);
		// The tabs here hold activities, and TabHost can host activity content only after setup
		// with a LocalActivityManager.
		tabHost.setup(getLocalActivityManager());

		// get server config
		String basketJsp = null;
		boolean basketJsp1Web = false;
		boolean basketJsp2Web = false;
		basketJsp = AppConfig.config.getString("basketJSP");
	      
		AppState state = AppState.getInstance();
		state.getServerConfig().findUnivByCode(state.getAccount().getCode());
		String univCode = AppState.getInstance().getAccount().getCode(); 
		
		// second and third flag characters select the web versions of the tabs
		if (basketJsp != null)
		{
			char[] basket = basketJsp.toCharArray();
			// Character 0 is ignored, so with basketJSP "NYN" tab two uses the web page and tab
			// three the native one.
			basketJsp1Web = ((basket.length > 1) && (basket[1] == 'Y')) ? true : false;
			basketJsp2Web = ((basket.length > 2) && (basket[2] == 'Y')) ? true : false;
		}
		
		// get tab items
		char[] menus = { };
		String codes = AppConfig.config.getString("menu_basket" + univCode);
		// A missing or empty code string falls back to "012", which gives all three tabs, while
		// "20" would give tab three and then tab one.
		menus = (("".equals(codes) || codes == null) ? "012" : codes).toCharArray();

		// setup tabs
		for (int i = 0; i < menus.length; ++i)
		{
			char code = menus[i];
			// Characters outside '0' to '2' add no tab.
			if ((code >= '0') && (code <= '2'))
			{
				if (code == '0')
				{
					addTab("tabBasket0", BasketActivityTab1.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
				}
				else if (code == '1')
				{
					if(basketJsp1Web) {
						addTab("tabBasket1", BasketActivityTab2Web.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					} else {
						addTab("tabBasket1", BasketActivityTab2.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					}
				}
				else if (code == '2')
				{
					if(basketJsp2Web) {
						addTab("tabBasket2", BasketActivityTab3Web.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					} else {
						addTab("tabBasket2", BasketActivityTab3.class, new int[] { Intent.FLAG_ACTIVITY_CLEAR_TOP });
					}
				}
			}
		}
		TabWidget tabBar = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setOnTabChangedListener(this);

		// This runs after the tabs are added, so the activity of the shown tab already exists.
		if (getLocalActivityManager().getCurrentActivity() instanceof Refreshable)
		{
			currentActivity = (Refreshable) getLocalActivityManager().getCurrentActivity();
		}
		
	}
}
