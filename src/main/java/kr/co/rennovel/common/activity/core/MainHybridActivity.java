/*
 * Hosts a hybrid main-menu page in a WebView and links it to native screens. onCreate reads the
 * search_idx extra and takes the header title from an "@"-separated config list for the account's
 * hybrid type. It then registers MainHybridBridge as "swit" and loads jsp_mainList with search_idx
 * appended. The page calls swit.onSwitCall(status, message): 999 offers a return to LoginActivity,
 * 200 closes the screen, 118 opens SugangMacro for a result, and any other status shows the
 * message. When SugangMacro returns, onActivityResult calls callBackSaveFunction or
 * callBackCancelFunction in the page.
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
import kr.co.rennovel.common.model.UserSession;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * 메인 하이브리드 메뉴 웹뷰를 호출하는 페이지
 * 
 */
public class MainHybridActivity extends BaseActivity {
	/**
	 * Header title, filled in onCreate and read by onStartLoad; if onStartLoad runs first, the
	 * header shows the empty initial value.
	 */
	String title = "";
	/**
	 * Set to this activity in onCreate; the bridge uses it as the context for dialogs and intents.
	 */
	private Context context;
	private WebView webView;
	
	public MainHybridActivity() {
		String hybridCallBrowser = AppConfig.config.getString("hybridCallBrowser");
		
		if(!"".equals(hybridCallBrowser)) {
			hybridCallBrowser = AppConfig.config.getString("hybridCallBrowser");
		}
	}
	
	/**
	 * 웹뷰를 제거한다.
	 */
	private void clearWebView() {
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}
	
	private class MainHybridBridge {
		@JavascriptInterface
		public void onSwitCall(String status, String message) {
			// Bridge calls arrive on a WebView background thread, and dialogs and activity starts
			// must run on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					int code = StyleUtils.parseIntSafe(status);
			
					if (code == 999) {
						final AlertDialogWrapper alert = AlertDialogWrapper.createNotify(context, message);
						alert.show();
						alert.setCallback(new ButtonCallback() {
							@Override
							public void onButtonClick(ButtonType type) {
								if (ButtonType.POSITIVE == type) {
									Intent intent = new Intent(context, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									MainHybridActivity.this.startActivity(intent);
									MainHybridActivity.this.finish();
								}
							}
						});
					} else if(code == 200) {
						// Status 200 closes this screen without showing a dialog.
						MainHybridActivity.this.finish();
					} else if(code == 118) {
						Intent intent = new Intent(context, SugangMacro.class);
						// onActivityResult does not check the request code; it recognises this
						// result only by resultCode 1.
						MainHybridActivity.this.startActivityForResult(intent, 1);
					} else {
						AlertDialogWrapper.createNotify(context, message).show();
					}
				}
			});
		}
	}
	
	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(title, true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only resultCode 1 is handled, not RESULT_OK. SugangMacro must reply with 1 and an Intent
		// that carries a "result" extra, because data is read without a null check. A result of
		// "200" calls callBackSaveFunction in the page; any other value calls
		// callBackCancelFunction.
		if (resultCode == 1) {
			if(StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
				// Posting to the WebView queues the JavaScript call on the view's thread instead
				// of running it inside the result callback.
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
		setContentView(LayoutIds.common_web_detail);
		
		super.onCreate(savedInstanceState);
		
		// Must be assigned before the page can call the bridge, because MainHybridBridge reads it.
		context = MainHybridActivity.this;
		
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
		
		MainHybridBridge bridge = new MainHybridBridge();
		// Uses the same "swit" name as the other web screens, so page scripts call
		// window.swit.onSwitCall the same way everywhere.
		webView.addJavascriptInterface(bridge, "swit");
		
		// The starting Intent must carry extras that include "search_idx"; if getExtras() returns
		// null, this line throws.
		String search_idx = getIntent().getExtras().getString("search_idx");
		
		UserSession account = AppState.getInstance().getAccount();
		
		// 학과별 메뉴명 목록("@" 구분)에서 search_idx 번째 항목을 제목으로 사용
		String hakgwa_code = account.getMainHybridType();
		String hybridMenuName = AppConfig.config.getString("mainHybridTitle" + hakgwa_code);
		// search_idx counts from 1, but getSplitPart takes an index from 0. For a config value
		// "A@B@C" and search_idx "2", index 1 selects "B".
		title = StyleUtils.getSplitPart(hybridMenuName, (StyleUtils.parseIntSafe(search_idx) - 1), "@");
		
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(MainHybridActivity.this));
		
		try {
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(account.getCode()), "/core?attribute=jsp_mainList");
			// search_idx is appended exactly as received, so the same number selects both the
			// header title and the list the server returns.
			url += new String("&search_idx=" + search_idx);
			
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		//웹뷰를 제거한다.
		clearWebView();
		// The WebView is destroyed before the base class finishes its own destruction.
		super.onDestroy();
	}
	
	
}
