/*
 * Shows a re-registration web page in a WebView and acts on status codes that the page reports
 * back. onCreate reads the lecture, section and extra values from the launching intent, builds the
 * URL from the account's university entry and loads it. The page calls onSwitCall through the
 * JavaScript name swit, which leads to one of four outcomes: a return to login, a SugangMacro
 * launch, closing the screen or a notice. When SugangMacro returns result code 1, onActivityResult
 * runs a save or cancel callback in the page. onDestroy clears the WebView and then destroys it.
 */
package kr.co.rennovel.common.activity.basket;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

/**
 * ReSugang Web Activity
 *
 */
public class BasketActivityReSugangWeb extends BaseActivity implements Refreshable {
  /**
   * These values are read from the launching intent in onCreate and are used only to build the
   * page URL.
   */
  private WebView webView;
  private Context context;
  private String lectureCode;
  private String sectionCode;
  private String extraData;

  /**
   * Does nothing, so the page is not reloaded.
   */
  @Override
  public void refresh() {
  }

  /** Sets header text */
  @Override protected void onStartLoad() {
    HeaderView header = (HeaderView) findViewById(ViewIds.headerView);
    String title = AppConfig.messages.getText("title_basket");
    header.setTitle(title, true, false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result code 1 is handled, whatever the request code, and its "result" extra picks the
    // page callback: "200" runs callBackSaveFunction and any other value runs
    // callBackCancelFunction.
    if(resultCode == 1) {
      if(StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200){ 
        // Posting runs the javascript: URL on the WebView's thread, inside the page that is
        // already loaded.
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
  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(LayoutIds.common_web_detail);
    super.onCreate(savedInstanceState);
    context = this;
    
		
    // The intent must carry extras, but bunban and extra may be absent.
    lectureCode = getIntent().getExtras().getString("lectCd");
    sectionCode = getIntent().getExtras().getString("bunban");
    extraData = getIntent().getExtras().getString("extra");
    
    HeaderView header = (HeaderView) findViewById(ViewIds.headerView);

    webView = (WebView) findViewById(ViewIds.webView);
    WebSettings setting = webView.getSettings();
    setting.setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
    } else {
      webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    // The page reaches WebInterface through the name swit, for example as swit.onSwitCall(code,
    // text).
    webView.addJavascriptInterface(new WebInterface(), "swit");
    webView.setWebChromeClient(new AppWebChromeClient());
    webView.setWebViewClient(new AppWebViewClient(this));
    
    
		
    try {
      // The URL is built from the university entry that matches the signed-in account's code.
      final UnivList.UnivEntry univ = AppState.getInstance().getServerConfig()
          .findUnivByCode(AppState.getInstance().getAccount().getCode());
      String tryCnt = AppState.getInstance().getAccount().getTryCnt();
      String url = UrlBuilder.buildUrl(univ, "/basket?attribute=jsp_reSugang");
      // lectCd and bunban are URL-encoded, and bunban is added only when present. extra carries the
      // server's own parameters (e.g. "&retake=Y"), so it and tryCnt are appended as they are; a
      // missing extra adds nothing after "extra=".
      url = url + new String("&lectCd=" + this.urlEncode(this.lectureCode));
      if (this.sectionCode != null) url = url + new String("&bunban=" + java.net.URLEncoder.encode(this.sectionCode, "UTF-8"));
      url = url + new String("&extra=" + (this.extraData == null ? "" : this.extraData));
      // tryCnt is appended as it is, so a null value becomes the text "null".
      url = url + new String("&tryCnt=" + tryCnt);

      AppConfig.logger.debug(this.getClass().getName(),
          "MappingURL + Parameter : " + url);

      webView.loadUrl(url);
    } catch (Exception e) {
      // Any failure while building the URL, including encoding, is only printed, and the WebView
      // then stays without a page.
      e.printStackTrace();
    }
    
  }

  @Override protected void onDestroy() {
  	clearWebView();
    super.onDestroy();
  }  
  
  /**
   * History, cache including disk files, and view are cleared before destroy, because the WebView
   * can't be used after destroy. The null check skips all of this when no WebView was found.
   */
  private void clearWebView() {
    if (webView != null) {
      webView.clearHistory();

      webView.clearCache(true);

      this.webView.clearView();

      webView.destroy();
    }
  }

  private class WebInterface {
    /**
     * Calls from JavaScript arrive off the UI thread, so the handling is moved onto it; statusCode
     * is read as a number and parameter is the message text.
     */
    @JavascriptInterface public void onSwitCall(String statusCode, String parameter) {
      runOnUiThread(new Runnable() {
        public void run() {
          int status = StyleUtils.parseIntSafe(statusCode);
          // For 999, parameter is shown as a notice, and only the positive button goes back to
          // LoginActivity, clearing the activities above it, and closes this screen.
          if (status == 999) {
            AlertDialogWrapper alertDialog = AlertDialogWrapper.createNotify(BasketActivityReSugangWeb.this, parameter);
            alertDialog.show();
            alertDialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
              @Override public void onButtonClick(AlertDialogWrapper.ButtonType button) {
                if (AlertDialogWrapper.ButtonType.POSITIVE == button) {
                  Intent intent = new Intent(BasketActivityReSugangWeb.this, LoginActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(intent);
                  finish();
                }
              }
            });
          } else if (status == 118) {
    			// For 118, SugangMacro starts with request code 1, and its result comes back in
    			// onActivityResult.
    			Intent sugangIntent = new Intent(context, kr.co.rennovel.common.activity.sugang.SugangMacro.class);
    			startActivityForResult(sugangIntent, 1);
          } else if (status == 200) {
        	  finish();
          } else {
            // Any other code shows parameter as a notice and keeps the page open.
            AlertDialogWrapper.createNotify(BasketActivityReSugangWeb.this, parameter).show();
          }
        }
      });
    }
  }
}
