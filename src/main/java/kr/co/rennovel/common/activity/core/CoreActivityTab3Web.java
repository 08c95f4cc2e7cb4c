/*
 * Shows the registration list as a web page built for the signed-in account's university and lets
 * that page report results back through a JavaScript bridge. onCreate sets up the header, the
 * WebView settings and the bridge registered as "swit", then loads the page. The page calls
 * onSwitCall, which shows either a logout dialog for result 999 or a plain message. onDestroy
 * releases the WebView before the base teardown.
 */
package kr.co.rennovel.common.activity.core;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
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

public class CoreActivityTab3Web extends BaseActivity implements Refreshable {
	private WebView webView;
	private HeaderView headerView;

	private class JsBridge {
		@JavascriptInterface
		public void onSwitCall(String result, String message) {
			// Bridge calls arrive on a WebView thread rather than the main thread, so the dialogs
			// are built inside runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					// Any result other than 999 falls to default and is shown as a plain message;
					// 999 opens LoginActivity only when the positive button is pressed.
					switch (StyleUtils.parseIntSafe(result)) {
						case 999:
							final AlertDialogWrapper logoutDlg = AlertDialogWrapper.createNotify(CoreActivityTab3Web.this, message);
							logoutDlg.show();
							logoutDlg.setCallback(new AlertDialogWrapper.ButtonCallback() {
								@Override
								public void onButtonClick(AlertDialogWrapper.ButtonType button) {
									if (AlertDialogWrapper.ButtonType.POSITIVE == button) {
										Intent i = new Intent(CoreActivityTab3Web.this, LoginActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
										CoreActivityTab3Web.this.finish();
									}
								}
							});
							break;
						default:
							AlertDialogWrapper messageDlg = AlertDialogWrapper.createNotify(CoreActivityTab3Web.this, message);
							messageDlg.show();
							break;
					}
				}
			});
		}
	}

	/**
	 * WebView 자원해제
	 */
	private void releaseWebView() {
		// Acts only when the WebView was found; destroy comes last because the WebView must not be
		// used after it.
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	@Override
	public void refresh() {
		//새로고침 하지않음
	}

    /**
     * The title stays the fixed title_core text; this screen shows no credit totals.
     */
    @Override
    protected void onStartLoad() {
        ((HeaderView)findViewById(ViewIds.headerView)).setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

    @SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	setContentView(LayoutIds.common_web_detail);
		super.onCreate(savedInstanceState);

		headerView = (HeaderView) findViewById(ViewIds.headerView);
		String timetableSearch = AppConfig.config.getString("TIMETABLE_SEARCH");
		// Index 2 of TIMETABLE_SEARCH picks the kind, so the setting needs at least three
		// characters; B or S shows the timetable header.
		String sugangGbn = timetableSearch.substring(2, 3);

		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		webView = (WebView) findViewById(ViewIds.webView);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);

		// Wide viewport with overview mode starts the page zoomed out to its full width, and pinch
		// zoom works while the on-screen zoom buttons stay hidden.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);

		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDisplayZoomControls(false);

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// KitKat and later draw the WebView on a hardware layer, older versions on a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		JsBridge bridge = new JsBridge();
		// The page reaches JsBridge as window.swit, e.g. swit.onSwitCall("999", text).
		webView.addJavascriptInterface(bridge, "swit");
		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		try {
			UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
			String url = UrlBuilder.buildUrl(univ,"/core?attribute=jsp_sugangList");
            webView.loadUrl(url);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the base class teardown runs.
		releaseWebView();
		super.onDestroy();
	}



}
