/*
 * Shows the basket as a server-rendered page instead of a native list. onCreate configures the
 * header like the native basket screen, enables JavaScript and zoom on the WebView, registers
 * JsBridge under the name "swit", and loads the jsp_basketList URL for the logged-in account's
 * university. The page reports results back through onSwitCall: status 999 leads to LoginActivity,
 * and any other status just shows the message. onDestroy tears the WebView down before the base
 * class's own cleanup.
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

public class CoreActivityTab2Web extends BaseActivity implements Refreshable {

    private HeaderView headerView;
    private WebView webView;

    /**
     * Clears history and cache, including disk files since clearCache gets true, then destroys the
     * view. A destroyed WebView cannot be used again, so this belongs only in onDestroy.
     */
    private void releaseWebView() {

        if(webView != null) {

            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
    }

    private class JsBridge {

        @JavascriptInterface
        public void onSwitCall(String statusCode, String message) {
            // Methods exposed with @JavascriptInterface are called on a WebView background thread,
            // so the dialogs are posted to the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {

                    // The status arrives as text from the page; 999 gets the same login-return
                    // handling as the native basket screen.
                    int errorCode = StyleUtils.parseIntSafe(statusCode);

                    if(errorCode == 999) {

                        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(
                                CoreActivityTab2Web.this, message);
                        dialog.show();
                        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {

                            @Override
                            public void onButtonClick(AlertDialogWrapper.ButtonType type) {

                                if(AlertDialogWrapper.ButtonType.POSITIVE == type) {

                                    Intent intent = new Intent(CoreActivityTab2Web.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                    else {

                        AlertDialogWrapper.createNotify(CoreActivityTab2Web.this, message).show();
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onStartLoad() {

        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
        headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.common_web_detail);
        super.onCreate(savedInstanceState);

        headerView = (HeaderView) findViewById(ViewIds.headerView);

        String sugangGbn = AppConfig.config.getString("TIMETABLE_SEARCH").substring(1, 2);
        if("B".equals(sugangGbn) ||
                "S".equals(sugangGbn)) {

            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(sugangGbn);
        }

        webView = (WebView) findViewById(ViewIds.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // KITKAT and later render the WebView with a hardware layer, older versions with a
        // software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }
        else {

            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // The page reaches the bridge as window.swit, e.g. swit.onSwitCall(code, message).
        webView.addJavascriptInterface(new JsBridge(), "swit");

        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));

        try {

            UnivList.UnivEntry univEntry = AppState.getInstance().getServerConfig()
                    .findUnivByCode(AppState.getInstance().getAccount().getCode());
            String url = UrlBuilder.buildUrl(univEntry, "/core?attribute=jsp_basketList");
            webView.loadUrl(url);
        } catch (Exception e) {

            // If the URL cannot be built, the exception is only printed and the WebView stays
            // blank.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        releaseWebView();

        super.onDestroy();
    }
}
