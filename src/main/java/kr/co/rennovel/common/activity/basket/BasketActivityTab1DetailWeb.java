/*
 * Shows one basket lecture's detail page in a WebView. onCreate reads the lecture, professor and
 * department codes from the launching Intent, sets up the WebView and loads a server URL built
 * from those codes. Page script can call back through the JavaScript object named "swit". Its
 * handler shows the message in a dialog, and for status 999 the dialog offers a way back to
 * LoginActivity. onDestroy tears the WebView down before the base class finishes destruction.
 */
package kr.co.rennovel.common.activity.basket;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 *  Description : 장바구니 강좌세부 내역 Activitiy
 */

public class BasketActivityTab1DetailWeb extends BaseActivity implements Refreshable {
	private String lectureCode;
	private String profCode;
	private String hakgwaCode;
	private WebView webView;
	
	/**
	 * Clears the back/forward history and the cache, including disk files because the argument is
	 * true, then destroys the WebView. After destroy the view must not be touched again, which is
	 * why this is called only from onDestroy. A null webView is skipped.
	 */
	private void clearWebView() {
		if (this.webView != null) {
			this.webView.clearHistory();
			this.webView.clearCache(true);
			this.webView.clearView();
			this.webView.destroy();
		}
	}
	
	@Override
	protected void onStartLoad() {
		HeaderView mHeader = (HeaderView)findViewById(ViewIds.headerView);
		mHeader.setTitle(AppConfig.messages.getText("title_basket"), true, false);
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_web_detail);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// getExtras() must not be null. CODE is used as given, while PROF and HAKGWA may be
		// absent, since each list screen sends only one of them.
		lectureCode = intent.getExtras().getString("CODE");
		profCode = intent.getExtras().getString("PROF");
		hakgwaCode = intent.getExtras().getString("HAKGWA");
		
		
		// Missing codes become empty strings, so each parameter appended below is built from a
		// string rather than null.
		if(profCode == null) {
			profCode = "";
		}
		if(hakgwaCode == null) {
			hakgwaCode = "";
		}
		
		HeaderView mHeader = (HeaderView)findViewById(ViewIds.headerView);
		
		webView = (WebView)findViewById(ViewIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// Uses hardware layers on KitKat and later, and software layers on older releases.
		webView.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WebView.LAYER_TYPE_HARDWARE : WebView.LAYER_TYPE_SOFTWARE, null);
		// Pages reach JavascriptBridge.onSwitCall by calling swit.onSwitCall(status, message).
		webView.addJavascriptInterface(new JavascriptBridge(), "swit");
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));
		
		// Any exception while building or loading the URL, for example a null account, is only
		// printed, and no page is loaded.
		try{
			AppState app = AppState.getInstance();
			// The base URL depends on the signed-in user's university. The result looks like
			// base/basket?attribute=jsp_lectureDetail&lectCd=A1&sugangGbn=B&profCd=&hakgwa=H2.
			String url = UrlBuilder.buildUrl(app.getServerConfig().findUnivByCode(app.getAccount().getCode()), "/basket?attribute=jsp_lectureDetail");
			
			url += new String("&lectCd=" + urlEncode(lectureCode));
			url += new String("&sugangGbn=B");
			url += new String("&profCd=" + urlEncode(profCode));
			url += new String("&hakgwa=" + urlEncode(hakgwaCode));			
			
			AppConfig.logger.debug(BasketActivityTab1DetailWeb.class.getName(), "MappingURL + Parameter : " + url);
			webView.loadUrl(url);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is released before the base class's onDestroy runs.
		clearWebView();
		super.onDestroy();
	}

	/**
	 * Required by Refreshable; this screen does nothing on refresh.
	 */
	@Override
	public void refresh() {
	}
	
	private class JavascriptBridge {
		@JavascriptInterface
		public void onSwitCall(final String statusCode, final String message) {
			runOnUiThread(new Runnable() {
				public void run() {
					int errorCode = StyleUtils.parseIntSafe(statusCode);
					// Status 999 shows a dialog whose positive button opens LoginActivity and
					// finishes this screen. Any other parsed value gets a plain notice with the
					// same message.
					if (errorCode == 999) {
						AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(BasketActivityTab1DetailWeb.this, message);
						dialog.show();
						dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType button) {
								if (AlertDialogWrapper.ButtonType.POSITIVE == button) {
									Intent intent = new Intent(BasketActivityTab1DetailWeb.this, LoginActivity.class);
									// CLEAR_TOP removes the activities above an existing
									// LoginActivity in the task. SINGLE_TOP reuses that instance
									// instead of stacking a new one.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									BasketActivityTab1DetailWeb.this.finish();
								}
							}
						});
					} else {
						AlertDialogWrapper.createNotify(BasketActivityTab1DetailWeb.this, message).show();
					}			
				}
			});
		}
	}
}
