/*
 * Shows the course-basket web page as the first course-registration tab. onCreate shows the header
 * timetable button when the first letter of "TIMETABLE_SUGANG" is B or S. It then configures the
 * WebView, appends the university code to its user agent and loads the basket URL built for the
 * account's university. The page calls onSwitCall on the "swit" object. Code 118 opens
 * SugangMacro, whose result is passed back to page script from onActivityResult.
 */
package kr.co.rennovel.common.activity.sugang;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class SugangActivityTab1Web extends BaseActivity implements Refreshable {

	private WebView webView;
	private Context context;
	/**
	 * Kept from onCreate for the timetable setup; onStartLoad looks the header up again on its
	 * own.
	 */
	private HeaderView headerView;

	private void clearWebView()	{
		if(webView!=null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	/**
	 * Does nothing, so a refresh from the tab container leaves the loaded page as it is.
	 */
	@Override
	public void refresh() {
	}

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_sugang"), true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode 1 from SugangMacro is handled, and data must then be non-null. A
		// "result" of 200 calls callBackSaveFunction in the page, and anything else calls
		// callBackCancelFunction.
		if(resultCode == 1) {
			if(StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200){ 
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:callBackSaveFunction()");
					}
				});
			}else {
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:callBackCancelFunction()");
					}
				});   
			}
		}

	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_web_detail);
		super.onCreate(savedInstanceState);

		this.context = this;

		// find views
		headerView = (HeaderView)  findViewById(ViewIds.headerView);
		// The config value must be non-null and at least one character long, or substring throws.
		// Example: "S..." shows the timetable button with sugangGbn "S", and any other first
		// letter leaves it as the layout set it.
		String sugangGbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(0, 1);
		if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		webView = (WebView) findViewById(ViewIds.webView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
	    webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setUseWideViewPort(true);
	    webView.getSettings().setBuiltInZoomControls(true); 
	    webView.getSettings().setSupportZoom(true); 
	    webView.getSettings().setDisplayZoomControls(false);
	    webView.setHorizontalScrollBarEnabled(false);
	    webView.setVerticalScrollBarEnabled(false);
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	webView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
	    } else {
	    	webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
	    }
		
		// Registered before the URL loads so that the basket page can call swit.onSwitCall from
		// its first script.
		webView.addJavascriptInterface(new Tab1JsBridge(), "swit");
		// The page's WebView, before its agent is set, supplies the default user agent, and the
		// university code is appended after a space.
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent = userAgent + " " +  AppState.getInstance().getAccount().getCode();
		webView.getSettings().setUserAgentString(userAgent);
		
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		try {
			// set properties
			AppState appState = AppState.getInstance();
			UnivList.UnivEntry univ = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
			String mappingURL = "/sugang?attribute=jsp_basketList";
			mappingURL = UrlBuilder.buildUrl(univ, mappingURL);

			webView.loadUrl(mappingURL);		
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	private class Tab1JsBridge {
		@JavascriptInterface
		public void onSwitCall(String retCd, String rtnMsg) {
			SugangActivityTab1Web.this.runOnUiThread(new Runnable() {
				public void run() {
					final int code = StyleUtils.parseIntSafe(retCd);
			
					// Unlike the re-registration page, there is no 200 case here: every code
					// except 999 and 118 only shows rtnMsg and keeps the tab open.
					if(code == 999) {		
						AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(SugangActivityTab1Web.this, rtnMsg);
						wrapper.show();
						wrapper.setCallback(new AlertDialogWrapper.ButtonCallback() {

							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType type) {
								if(AlertDialogWrapper.ButtonType.POSITIVE == type) {
									Intent intent = new Intent(SugangActivityTab1Web.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									SugangActivityTab1Web.this.finish();
								}

							} });

					}else if(code == 118) {
						// Request code 1 is not checked in onActivityResult, which acts on
						// resultCode alone.
						Intent i = new Intent(context,SugangMacro.class);
						startActivityForResult(i, 1);
					}else {
						AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(SugangActivityTab1Web.this, rtnMsg);
						wrapper.show();
					}
				}
			});
		}
	}
}
