/*
 * Shows one lecture's detail page in a WebView and lets that page drive native dialogs and a
 * follow-up screen. onCreate reads the lecture, professor and department codes from the launching
 * intent, configures the WebView, registers JsBridge as "swit" and loads the detail URL for the
 * signed-in account's university. The page calls onSwitCall with an action code: 999 offers a
 * return to LoginActivity, 118 opens SugangMacro, and any other code shows a notice. SugangMacro's
 * answer comes back through onActivityResult, which replies to the page by running one of two
 * JavaScript callbacks.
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
import android.webkit.WebView;

import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class SugangActivityTab3DetailWeb extends BaseActivity implements Refreshable {

	private WebView web;
	private Context context;
	private String lectureCode;
	private HeaderView header;
	private String profCode;
	private String deptCode;
	
	/**
	 * Required by Refreshable but empty, so a refresh request does not reload the page.
	 */
	@Override
	public void refresh() {
	}
	
	@Override
	protected void onStartLoad() {
		HeaderView header = (HeaderView) findViewById(ViewIds.headerView);
		header.setTitle(AppConfig.messages.getText("title_sugang"), true, false);
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
		// Acts on result code 1 whatever the request code was. A "result" extra of 200 runs
		// callBackSaveFunction in the page. Any other value, including whatever parseIntSafe gives
		// for a missing extra, runs callBackCancelFunction.
		if(resultCode == 1){
			final int macroResult = StyleUtils.parseIntSafe(data.getStringExtra("result"));
			if(macroResult == 200){
				web.post(new Runnable() {
					public void run() { 
						web.loadUrl("javascript:callBackSaveFunction()");
					} 
				});
			}else{
				web.post(new Runnable() {
					public void run() { 
						web.loadUrl("javascript:callBackCancelFunction()");
					} 
				});
			}
		}
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.common_web_detail);
		super.onCreate(savedInstanceState);
		context = this;
		lectureCode = getIntent().getExtras().getString("CODE");
		profCode = getIntent().getExtras().getString("PROF");
		deptCode = getIntent().getExtras().getString("HAKGWA");
		
		// The department list sends only HAKGWA and the professor list sends only PROF. Without
		// these defaults, string concatenation would put "&profCd=null" into the URL.
		if(profCode == null) profCode = "";
		if(deptCode == null) deptCode = "";
		
		header = (HeaderView) findViewById(ViewIds.headerView);
		// Takes the third character of TIMETABLE_SUGANG, so "xxS" gives "S". Only "B" or "S" shows
		// the header's timetable control and passes the letter to the header.
		String sugangGbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(2,3);
		if("B".equals(sugangGbn) || "S".equals(sugangGbn) ){
			header.getHeaderTimetable().setVisibility(View.VISIBLE);
			header.setSugangGbn(sugangGbn);
		}
		
		web = (WebView) findViewById(ViewIds.webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setDisplayZoomControls(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setVerticalScrollBarEnabled(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// On API 17 and above, page script can reach only the @JavascriptInterface methods, as
		// swit.onSwitCall(action, param).
		web.addJavascriptInterface(new JsBridge(), "swit");
		// The page's WebView, before its agent is set, supplies the default user agent, and the
		// account code is appended after a space: "<default agent> <account code>".
		String webUserAgent = web.getSettings().getUserAgentString();
			web.getSettings().setUserAgentString(webUserAgent + " " + AppState.getInstance().getAccount().getCode());
		
		web.setWebChromeClient(new AppWebChromeClient());
		web.setWebViewClient(new AppWebViewClient(this));
		
		// Any exception while resolving the account, university or URL is printed and the load is
		// skipped, which leaves the WebView blank.
		try {
			String accountCode = AppState.getInstance().getAccount().getCode();
			UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(accountCode);
			
			// The final URL has the form <server URL> +
			// "/sugang?attribute=jsp_lectureDetail&lectCd=<encoded
			// code>&sugangGbn=S&profCd=<prof>&hakgwa=<dept>".
			String mUrl = UrlBuilder.buildUrl(univ, "/sugang?attribute=jsp_lectureDetail");
 
			String server_param = new String("&lectCd=" + urlEncode(lectureCode));
			mUrl += server_param;

			// Fixed at "S" regardless of the letter read from TIMETABLE_SUGANG above.
			server_param = new String("&sugangGbn=" + "S");
			mUrl += server_param;

			// 교수, 학과
			server_param = new String("&profCd=" + profCode);
			mUrl += server_param;
			server_param = new String("&hakgwa=" + deptCode);
			mUrl += server_param;
			
			AppConfig.logger.debug(SugangActivityTab3DetailWeb.class.getName(),
					"MappingURL + Parameter : " + mUrl);
			web.loadUrl(mUrl);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The WebView calls this bridge on a thread other than the UI thread, so each call moves its
	 * work onto the UI thread before showing dialogs or starting activities.
	 */
	private class JsBridge {

		@JavascriptInterface
		public void onSwitCall(String action, String param) {
			SugangActivityTab3DetailWeb.this.runOnUiThread(new Runnable() {
				public void run() {
					final int actionCode = StyleUtils.parseIntSafe(action);
					// An action of "999" shows param as a notice. The positive button clears the
					// activities above an existing LoginActivity in the task, brings it forward
					// and closes this screen. Any other button leaves this screen open.
					if (999 == actionCode) {
						AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangActivityTab3DetailWeb.this, param);
						dialog.show();
						dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {

							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
								if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
									Intent intent = new Intent(SugangActivityTab3DetailWeb.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							}
						});
					} else if(118 == actionCode){
				
						// Request code 1. The answer returns through onActivityResult, which
						// reacts only to result code 1.
						Intent sugangMacroIntent = new Intent(context, SugangMacro.class);
						startActivityForResult(sugangMacroIntent, 1);
				
					}else {
						AlertDialogWrapper.createNotify(SugangActivityTab3DetailWeb.this, param).show();
					}
				}
			});
		}
	}
	
	/**
	 * Clears history and cache, including disk files, before destroy. The null check covers an
	 * onCreate that stopped before the WebView lookup.
	 */
	private void destroyWebView() {
		if (web != null) {
			web.clearHistory();
			web.clearCache(true);
			web.clearView();
			web.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		destroyWebView();
		super.onDestroy();
	}
}
