/*
 * Shows the notice web page for the logged-in account's university in a WebView and reacts to
 * calls the page makes back into the app. onCreate sets up the WebView, builds the page URL from
 * the account's university entry through UrlBuilder and loads it. The page calls onSwitCall
 * through the JavaScript object named "swit". That call shows a message dialog, and a positive
 * answer can send the user to login or close the screen. Downloads are handed to another app, and
 * onDestroy tears the WebView down.
 */
package kr.co.rennovel.common.activity.notice;

import app.security.StyleUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class NoticeActivity extends BaseActivity {
	/**
	 * Assigned in onCreate and torn down in onDestroy; stays null if onCreate never reached the
	 * lookup, which clearWebView checks for.
	 */
	private WebView webView;
	private Context context;

	public NoticeActivity() {
		String hybridCallBrowser = AppConfig.config.getString("hybridCallBrowser");
		if(!"".equals(hybridCallBrowser)) {
			hybridCallBrowser = AppConfig.config.getString("hybridCallBrowser"); 
		}
	}

	/**
	 * History and cache, including disk files because of the true argument, are cleared first;
	 * destroy must be the last call because the WebView cannot be used after it.
	 */
	private void clearWebView()	{
		if(webView!=null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_notice"), true, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.notice);
		super.onCreate(savedInstanceState);

		context = this;

		// find views
		HeaderView headerView = (HeaderView)  findViewById(ViewIds.headerView);
		webView = (WebView) findViewById(ViewIds.noticeWebView);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true); 
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// KitKat (API 19) and later render the WebView on a hardware layer; older releases fall
		// back to a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType( View.LAYER_TYPE_HARDWARE, null );
		} else {
			webView.setLayerType( View.LAYER_TYPE_SOFTWARE, null );
		}
		
		// Registered before loadUrl so that the page's script can call swit.onSwitCall(retCd,
		// rtnMsg) as soon as it runs.
		webView.addJavascriptInterface(new JsBridge(), "swit");
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(context));
		// The WebView saves nothing itself: each download URL is passed to an ACTION_VIEW intent,
		// so whichever app handles that URL opens it.
		webView.setDownloadListener(new DownloadListener() {
			 
			 @Override
			 public void onDownloadStart(String url, String userAgent,
					 String contentDisposition, String mimetype,
					 long contentLength) {
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(Uri.parse(url));
				 startActivity(intent);

			 }
			 });

		// set properties
		AppState state = AppState.getInstance();
		// The account's code selects the university entry whose base address buildUrl combines
		// with the relative mapping path.
		UnivList.UnivEntry univ = state.getServerConfig().findUnivByCode(state.getAccount().getCode());

		AppState.getInstance().getAccount();

		String mappingURL = "/core?attribute=notice";

		String lang = "ko";
		if(AppConfig.language.equals("en")) {
			lang="en";
		}
		
		// If buildUrl throws, nothing is loaded.
		try {

			mappingURL = UrlBuilder.buildUrl(univ, mappingURL);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// load
		webView.loadUrl(mappingURL);

	}

	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	private class JsBridge {
		/**
		 * JavascriptInterface methods are called on a WebView background thread, so all dialog and
		 * activity work is moved onto the UI thread.
		 */
		@JavascriptInterface
		public void onSwitCall(final String retCd, final String rtnMsg) {
			runOnUiThread(new Runnable() { public void run() {

			// The parsed code is read only later, inside the positive-button callback.
			final int code = StyleUtils.parseIntSafe(retCd);

			if (retCd != null) {
				AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(NoticeActivity.this, rtnMsg);
				wrapper.show();
				wrapper.setCallback(new AlertDialogWrapper.ButtonCallback() {

					@Override
					public void onButtonClick(AlertDialogWrapper.ButtonType type) {
						if (AlertDialogWrapper.ButtonType.POSITIVE == type) {
							// Only the positive button acts. 999 brings LoginActivity forward,
							// clearing activities above an existing instance, then finishes; 200
							// only finishes; other codes leave the screen open.
							switch (code) {
							case 999 :
								Intent intent = new Intent(NoticeActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								NoticeActivity.this.startActivity(intent);
								// falls through: the screen is closed after going to login
							case 200 :
								NoticeActivity.this.finish();
								break;
							}
						}
					} 
				});
			} else {
				// With no retCd the message is shown with no callback, so closing it does nothing
				// further.
				AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(NoticeActivity.this, rtnMsg);
				wrapper.show();
			}
			} });
		}
	}
}
