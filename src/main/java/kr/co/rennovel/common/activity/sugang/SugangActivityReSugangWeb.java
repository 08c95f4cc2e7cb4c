/*
 * Shows the re-registration web page for one lecture named by the launching intent. onCreate reads
 * lectCd, bunban and extra from the extras, appends them to the URL built for the account's
 * university and loads it. The page reports back through onSwitCall on the "swit" object. Code 118
 * there opens SugangMacro for a result, and onActivityResult then runs callBackSaveFunction or
 * callBackCancelFunction in the page. The WebView is destroyed in onDestroy.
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

import java.net.URLEncoder;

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

public class SugangActivityReSugangWeb extends BaseActivity implements Refreshable {

	private WebView webView;
	private Context context;
	/**
	 * Filled from the intent extras in onCreate; the intent must carry extras, because getExtras()
	 * returns null without them and onCreate then throws.
	 */
	private String lectCd;
	private String bunban;
	private String extra;

	private void clearWebView()	{
		if(webView!=null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
	}

	/**
	 * Does nothing, so a refresh request never reloads the page.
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

		// Only resultCode 1 is handled, and requestCode is not checked; data must then be
		// non-null. A "result" of 200 runs the save callback and any other value runs the cancel
		// one, each posted so that it runs on the WebView's UI queue.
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
		
		Bundle extras = getIntent().getExtras();
		lectCd = extras.getString("lectCd");
		bunban = extras.getString("bunban");	
		extra = extras.getString("extra");

		// find views
		HeaderView headerView = (HeaderView)  findViewById(ViewIds.headerView);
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
		
		webView.addJavascriptInterface(new ReSugangJsBridge(), "swit");
		// The page's WebView, before its agent is set, supplies the default user agent. The
		// university code is appended after a space. Example: default agent + " " + univ code.
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent = userAgent + " " +  AppState.getInstance().getAccount().getCode();
		webView.getSettings().setUserAgentString(userAgent);

		webView.setWebChromeClient(new AppWebChromeClient());
		webView.setWebViewClient(new AppWebViewClient(this));

		try {
			// set properties
			AppState appState = AppState.getInstance();
			UnivList.UnivEntry univ = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());

			String mappingURL = "/sugang?attribute=jsp_reSugang";
			mappingURL = UrlBuilder.buildUrl(univ, mappingURL);	
			// lectCd and bunban are URL-encoded; extra is appended as given. bunban is left
			// out when null, but a null extra is appended as the text "null".
			mappingURL += new String("&lectCd=" + urlEncode(lectCd));
			// URLEncoder with UTF-8 turns a space into "+", so a bunban of "0 1" is sent as
			// "&bunban=0+1".
			if( bunban != null ){
				mappingURL += new String("&bunban=" + URLEncoder.encode(bunban, "UTF-8"));
			}
			
			mappingURL += new String("&extra=" + extra);
			AppConfig.logger.debug(getClass().getName(), "MappingURL + Parameter : " + mappingURL);

			webView.loadUrl(mappingURL);	
			
		} catch (Exception e) {
			AppConfig.logger.debug("dev", "lectCd = " + e.getMessage());
			e.printStackTrace();	
		}
	}

	@Override
	protected void onDestroy() {
		clearWebView();
		super.onDestroy();
	}

	private class ReSugangJsBridge {
		@JavascriptInterface
		public void onSwitCall(String retCd, String rtnMsg) {
			SugangActivityReSugangWeb.this.runOnUiThread(new Runnable() {
				public void run() {
					final int code = StyleUtils.parseIntSafe(retCd);
			

					// 999 asks the user to log in again. 118 opens SugangMacro with request code
					// 1, which matches the check in onActivityResult. 200 closes the screen
					// silently, and any other code only shows rtnMsg.
					if(code == 999) {
						AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(SugangActivityReSugangWeb.this, rtnMsg);
						wrapper.show();
						wrapper.setCallback(new AlertDialogWrapper.ButtonCallback() {

							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType type) {
								if(AlertDialogWrapper.ButtonType.POSITIVE == type) {
									Intent intent = new Intent(SugangActivityReSugangWeb.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									SugangActivityReSugangWeb.this.finish();
								}

							} });

					}else if(code == 118) {
						Intent i = new Intent(context,SugangMacro.class);
						startActivityForResult(i, 1);
					}else  if(code == 200) { 
						SugangActivityReSugangWeb.this.finish();
					}else {	
						AlertDialogWrapper wrapper = AlertDialogWrapper.createNotify(SugangActivityReSugangWeb.this, rtnMsg);
						wrapper.show();
					}
				}
			});
		}
	}
}
