/*
 * Loads the server's timetable page for either the basket or the sugang variant, chosen by the
 * sugangGbn extra, into a WebView and reacts to callbacks from it. onCreate reads gbn, configures
 * the WebView, registers JsBridge as "swit" and loads the page. onStartLoad uses the same gbn to
 * build the header title. JsBridge treats status 999 as a prompt to return to login and shows any
 * other status as a plain notice, and onDestroy destroys the WebView.
 */
package kr.co.rennovel.common.activity.common;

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
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

public class TimetableActivityWeb extends BaseActivity implements Refreshable {
	/**
	 * "B" means basket; any other value, null included, means the sugang variant in both the title
	 * and the URL.
	 */
	private String gbn;
	private WebView webView;

	/**
	 * Clears history and cache (disk files included), blanks the view and destroys it; it runs
	 * only from onDestroy.
	 */
	private void clearWebView() {
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	/**
	 * Empty implementation of Refreshable, so a refresh request leaves the page untouched.
	 */
	@Override
	public void refresh() {
	}


	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
		// If this runs before onCreate assigns gbn, gbn is still null and the sugang title is
		// used.
		headerView.setTitle( ("B".equals(gbn) ? AppConfig.messages.getText("title_basket") : AppConfig.messages.getText("title_sugang")) + " " + AppConfig.messages.getText("title_timetable") , true, false);
	}


	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_web_detail);
		super.onCreate(savedInstanceState);

		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
		
		AppState state = AppState.getInstance();
		UnivList.UnivEntry entry = state.getServerConfig().findUnivByCode(state.getAccount().getCode());

		// getExtras() must be non-null; a missing sugangGbn key leaves gbn null.
		gbn = getIntent().getExtras().getString("sugangGbn");

		webView = (WebView)findViewById(ViewIds.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);


		// hardware layer from API 19, software layer below
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Page script reaches JsBridge as window.swit.
		webView.addJavascriptInterface(new JsBridge(), "swit");

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		try {
			// gbn chooses the basket or sugang jsp_timeTable page and is also sent as sugangGbn,
			// e.g. "B" gives .../basket?attribute=jsp_timeTable&sugangGbn=B.
			String url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode()), "B".equals(gbn) ? "/basket?attribute=jsp_timeTable" : "/sugang?attribute=jsp_timeTable")
					+"&sugangGbn="+gbn;

			webView.loadUrl(url);
		} catch (Exception e) {
			// Any failure while resolving the university or building the URL is only printed, and
			// the WebView stays empty.
			e.printStackTrace();
		}
	}


	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	/**
	 * Its method is called on a WebView background thread, so the dialogs are posted with
	 * runOnUiThread.
	 */
	private class JsBridge {
		@JavascriptInterface
		public void onSwitCall(final String statusCode, final String msg) {
			runOnUiThread(new Runnable() { public void run() {
			int status = StyleUtils.parseIntSafe(statusCode);
			// Only 999 is special; its positive button returns to an existing LoginActivity
			// through CLEAR_TOP with SINGLE_TOP and finishes this screen.
			if (999==status) {
				AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(TimetableActivityWeb.this, msg);
				dialog.show();
				dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
					@Override
					public void onButtonClick(ButtonType buttonType) {
						if (ButtonType.POSITIVE==buttonType) {
							Intent intent = new Intent(TimetableActivityWeb.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
						}
					}
				});
			} else {
				AlertDialogWrapper.createNotify(TimetableActivityWeb.this, msg).show();
			}
			} });
		}
	}
}
