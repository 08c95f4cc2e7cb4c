/*
 * Shows a server-rendered page in a WebView under a header, and lets that page raise native
 * alerts. onCreate sets up the header and the WebView, registers SwitBridge under the JavaScript
 * name "swit", then loads the jsp_tempList page from the account's university server. onStartLoad
 * sets the header title. The page calls swit.onSwitCall(status, message); the call moves to the UI
 * thread and shows a dialog, and for status 999 that dialog can lead back to LoginActivity.
 */
package kr.co.rennovel.common.activity.core;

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
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * Web 방식으로 표현
 * 
 */
public class CoreActivityTab4Web extends BaseActivity implements Refreshable {

	/**
	 * Meets the Refreshable contract; a refresh request does nothing on this screen.
	 */
	@Override
	public void refresh() {
	}
	
	/**
	 * 웹뷰를 제거한다.
	 */
	private void clearWebView() {
		
		// The null check covers onDestroy running when onCreate never reached the WebView lookup.
		// History and cache are cleared before destroy(), and passing true also clears the disk
		// cache; the field keeps its reference afterwards.
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}
	
	private class SwitBridge {
		@JavascriptInterface
		public void onSwitCall(String status, String message) {
			// Bridge calls arrive on a WebView background thread, so the dialog and activity work
			// is posted to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					int code = StyleUtils.parseIntSafe(status);
			
					// Status 999 attaches a callback so the positive button leaves for the login
					// screen; every other status only shows the message.
					if (code == 999) {
						final AlertDialogWrapper alert = AlertDialogWrapper.createNotify(CoreActivityTab4Web.this, message);
						alert.show();
						alert.setCallback(new ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType type) {
								if (ButtonType.POSITIVE == type) {
									Intent intent = new Intent(CoreActivityTab4Web.this, LoginActivity.class);
									// With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in
									// the task is reused and the activities above it are dropped;
									// finish() then closes this screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									CoreActivityTab4Web.this.startActivity(intent);
									CoreActivityTab4Web.this.finish();
								}
							}
						});
					} else {
						AlertDialogWrapper.createNotify(CoreActivityTab4Web.this, message).show();
					}
				}
			});
		}
	}
	
	
	/**
	 * Assigned in onCreate and released in onDestroy through clearWebView.
	 */
	private WebView webView;
	private HeaderView headerView;
	
	@Override
	protected void onStartLoad() {
		
		// This local lookup is separate from the headerView field set in onCreate.
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
	}
	

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view lookups that follow find headerView
		// and webView.
		setContentView(LayoutIds.common_web_detail);
		
		super.onCreate(savedInstanceState);

		//헤더
		headerView = (HeaderView) findViewById(ViewIds.headerView);
		
		//시간표모드
		String timeTableMode = AppConfig.config.getString("TIMETABLE_SEARCH");
		// The fourth character (index 3) of TIMETABLE_SEARCH selects the timetable mode. For
		// example, if that character is "S", the header's timetable control is shown and receives
		// "S". The value must have at least four characters, or substring throws.
		String sugang_gbn = timeTableMode.substring(3, 4);
		if("B".equals(sugang_gbn) || "S".equals(sugang_gbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);//시간표모드 보여주기
			headerView.setSugangGbn(sugang_gbn);
		}
		
		webView = (WebView) findViewById(ViewIds.webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// KITKAT and later draw the WebView on a hardware layer; older versions use a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		SwitBridge bridge = new SwitBridge();
		// Registered before loadUrl, so the first page load can already reach window.swit.
		webView.addJavascriptInterface(bridge, "swit");
		
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(CoreActivityTab4Web.this));
		
		try {
			// The address comes from the university entry that matches the logged-in account's
			// code. If the lookup or the build throws, the stack trace is printed and no page is
			// loaded.
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode()), "/core?attribute=jsp_tempList");
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		//웹뷰를 제거한다.
		clearWebView();
		// The WebView is torn down before the base class's onDestroy runs.
		super.onDestroy();
	}
	
	
}
