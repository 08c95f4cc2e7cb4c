/*
 * Shows the quick-input basket page as a server-rendered web page inside a WebView and relays
 * results the page reports through a JavaScript bridge. onCreate sets the layout before calling
 * super, configures the WebView, registers the bridge under the name "swit" and loads the
 * jsp_fastInput URL for the account's university. The page calls onSwitCall with a result code and
 * message: code 999 offers a move to the login screen, and any other code just shows the message.
 * onDestroy tears down the WebView before the superclass runs.
 */
package kr.co.rennovel.common.activity.basket;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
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

/**
 * By WEB 빠른수강신청
 */
public class BasketActivityTab2Web extends BaseActivity implements Refreshable {
	private WebView webView;
	
	private HeaderView headerView;

	/**
	 * The null check covers a destroy that happens before onCreate has looked up the WebView.
	 */
	private void destroyWebView() {
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}
	
	/**
	 * Nothing to refresh here, because all content lives in the loaded web page.
	 */
	@Override
	public void refresh() {
		// NO OP.
	}

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) this.findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_basket"), true, false);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_web_detail);
		
		super.onCreate(savedInstanceState);
		
		headerView = (HeaderView) findViewById(ViewIds.headerView);
		// 장바구니 구분
		String sugangGbn = AppConfig.config.getString("TIMETABLE_BASKET").substring(1, 2);

		// sugangGbn is the second character of TIMETABLE_BASKET, so "xB" gives "B". Only B or S
		// shows the header timetable button. A value shorter than two characters makes substring
		// throw.
		if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		webView = (WebView) findViewById(ViewIds.webView);
		
		// JavaScript must be enabled, or the page could not call the "swit" bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        
        // Uses a hardware layer from KitKat on and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
        	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
		// Page scripts reach JsBridge.onSwitCall through the global name "swit".
		webView.addJavascriptInterface(new JsBridge(), "swit");
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));
		
		// An exception from the university lookup or from URL building is only printed, and the
		// WebView is left without a page.
		try {
			AppState appState = AppState.getInstance();
			UnivList.UnivEntry univEntry = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
			
			// URL 생성
			String url = UrlBuilder.buildUrl(univEntry, "/basket?attribute=jsp_fastInput");
			
			// 로드
			webView.loadUrl(url);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before the superclass onDestroy runs.
		destroyWebView();
		super.onDestroy();
	}

	private class JsBridge {
		@JavascriptInterface
		public void onSwitCall(final String resultCd, final String resultMsg) {
			// JavascriptInterface methods are called off the UI thread, so the dialogs are posted
			// to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					int result = StyleUtils.parseIntSafe(resultCd);
			
					if(result == 999) {
						AlertDialogWrapper alert = AlertDialogWrapper.createNotify(BasketActivityTab2Web.this, resultMsg);
						alert.show();
				
						alert.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType type) {
								// Only POSITIVE moves to login. CLEAR_TOP with SINGLE_TOP reuses a
								// LoginActivity already in the task and clears the screens above
								// it, and then this screen finishes.
								if(AlertDialogWrapper.ButtonType.POSITIVE == type) {
									// 로그인 화면으로 이동
									Intent intent = new Intent(BasketActivityTab2Web.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});

					} else {
						AlertDialogWrapper.createNotify(BasketActivityTab2Web.this, resultMsg).show();
					}
				}
			});
		}
	}
}
