/*
 * Shows the server's spare-seat page in a WebView and lets the page trigger native actions.
 * onCreate sets up the WebView, registers SpareBridge as "swit" and loads jsp_spareList for the
 * logged-in account's university; onStartLoad sets the title_spare header text. Calls to
 * swit.onSwitCall(status, message) run on the UI thread: 999 shows a dialog whose positive button
 * returns to LoginActivity, 118 starts SugangMacro for a result, and other statuses show the
 * message. onActivityResult passes the SugangMacro outcome back to the page as a save or cancel
 * JavaScript callback.
 */
package kr.co.rennovel.common.activity.core;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Context;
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
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.sugang.SugangMacro;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * 여석보기 화면(Web 방식)
 */
public class SpareActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Set to this activity in onCreate; used as the context when the bridge starts SugangMacro.
	 */
	private Context context;
	
	/**
	 * 웹뷰를 제거한다.
	 */
	private void clearWebView() {
		
		// The null check covers onDestroy running when the WebView was never assigned. History and
		// disk cache are cleared before destroy().
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}
	
	private class SpareBridge {
		@JavascriptInterface
		public void onSwitCall(String status, String message) {
			// Bridge calls arrive off the UI thread, so the status handling is posted to it.
			runOnUiThread(new Runnable() {
				public void run() {
					int code = StyleUtils.parseIntSafe(status);
			
					if (code == 999) {
						final AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SpareActivity.this, message);
						alert.show();
						alert.setCallback(new ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType type) {
								if (ButtonType.POSITIVE == type) {
									Intent intent = new Intent(SpareActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									SpareActivity.this.startActivity(intent);
									SpareActivity.this.finish();
								}
							}
						});
					} else if(code == 118) {
						// Request code 1 is ignored on return; onActivityResult matches the reply
						// only by resultCode 1.
						Intent intent = new Intent(context, SugangMacro.class);
						SpareActivity.this.startActivityForResult(intent, 1);
					} else {
						AlertDialogWrapper.createNotify(SpareActivity.this, message).show();
					}
				}
			});
		}
	}
	
	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_spare"), true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only resultCode 1, and expects data to carry a "result" extra. "200" triggers
		// callBackSaveFunction in the page; anything else triggers callBackCancelFunction.
		if (resultCode == 1) {
			if(StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
				// The JavaScript call is queued on the WebView's thread through post rather than
				// run directly in the result callback.
				webView.post(new Runnable() { 
					@Override 
					public void run() { 
						webView.loadUrl("javascript:callBackSaveFunction()"); 
					} 
				});
			} else {
				webView.post(new Runnable() { 
					@Override 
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
		// The layout is set before super.onCreate, so the view lookups that follow find their
		// views.
		setContentView(LayoutIds.common_web_detail);
		
		super.onCreate(savedInstanceState);
		// Assigned before the bridge is registered, so a page call never finds context unset.
		context = this;
		
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		
		webView = (WebView) findViewById(ViewIds.webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		SpareBridge bridge = new SpareBridge();
		// Registered before the page loads, so scripts can reach window.swit from the first load.
		webView.addJavascriptInterface(bridge, "swit");
		
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(SpareActivity.this));
		
		try {
			// If finding the university or building the URL throws, the trace is printed and the
			// WebView stays empty.
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode()), "/core?attribute=jsp_spareList");
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		//웹뷰를 제거한다.
		clearWebView();
		// Tears the WebView down before the base class's onDestroy.
		super.onDestroy();
	}
	
	
}
