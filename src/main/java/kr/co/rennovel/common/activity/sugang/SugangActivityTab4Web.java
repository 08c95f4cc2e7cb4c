/*
 * Shows the server's course-registration list page in a WebView whose script can drive native UI
 * through a bridge named "swit". onCreate may reveal the header timetable based on a config flag,
 * configures the WebView, appends the account code to its User-Agent and loads a URL built from
 * the account's university. Bridge calls are moved to the UI thread; one code ends in
 * LoginActivity, another starts the SugangMacro check, and the rest show their message. The
 * check's result returns through onActivityResult and is forwarded to the page as a save or cancel
 * JavaScript call.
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

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

public class SugangActivityTab4Web extends BaseActivity implements Refreshable {
    private HeaderView headerView;

    private Context context;

    private WebView webView;

    /**
     * Clears history and cache including disk files, then destroys the view; called from
     * onDestroy, after which the WebView must not be used.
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
     * Nothing to reload: the list page is loaded once in onCreate and the WebView keeps its own
     * state.
     */
    @Override
    public void refresh() {

        // no need

    }

    @Override
    protected void onStartLoad() {

        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
        headerView.setTitle(AppConfig.messages.getText("title_sugang"), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1, set by SugangMacro on both success and close, is handled;
        // requestCode is not checked.
        if (resultCode == 1) {

            int macroResult = StyleUtils.parseIntSafe(data.getStringExtra("result"));

            // Result "200" triggers the page's save callback and any other value, such as "500",
            // the cancel callback, each posted to the WebView's queue.
            if (macroResult == 200) {
                // 보안정책 성공
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:callBackSaveFunction()");
                    }
                });

            } else {
                // 보안정책 실패
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:callBackCancelFunction()");
                    }
                });

            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.common_web_detail);
        super.onCreate(savedInstanceState);

        context = this;

        headerView = (HeaderView) findViewById(ViewIds.headerView);

        /*
         * TIMETABLE_SUGANG 설정 값의 4번째 문자가 B 또는 S 인 경우 헤더 시간표 표시
         */
        String timetable_sugang = AppConfig.config.getString("TIMETABLE_SUGANG").substring(3, 4);
        // substring(3, 4) takes the character at index 3, e.g. "NNNB" gives "B"; the setting must
        // have at least four characters or substring throws. For any other letter the header
        // timetable keeps its layout visibility.
        if ("B".equals(timetable_sugang) == true || "S".equals(timetable_sugang) == true) {
            headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            headerView.setSugangGbn(timetable_sugang);
        }

        // init webview
        webView = (WebView) findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom stays
        // available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Page script calls window.swit.onSwitCall(code, content); on API 17 and later only
        // @JavascriptInterface methods are exposed.
        webView.addJavascriptInterface(new WebJsBridge(), "swit");

        // #AppWebUserAgent
        final String appWebUserAgent = webView.getSettings().getUserAgentString();
        // Adds the account code after a space to the default agent so every request from this page
        // carries it.
        webView.getSettings().setUserAgentString(appWebUserAgent + " " + AppState.getInstance().getAccount().getCode());

        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));

        // render remote page
        try {

            String url;
            // The university entry is looked up by the account code, and the path selects the list
            // page through its attribute parameter.
            url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig()
                    .findUnivByCode(AppState.getInstance().getAccount().getCode()), "/sugang?attribute=jsp_sugangList");

            webView.loadUrl(url);
        } catch (Exception e) {
            // If building the URL fails nothing is loaded and the WebView stays blank; the error
            // is only printed.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        // Tears down the WebView before super.onDestroy().
        clearWebView();

        super.onDestroy();
    }

    /**
     * Bridge methods run on a WebView background thread, so every call switches to the UI thread
     * first.
     */
    private class WebJsBridge {

        @JavascriptInterface
        public void onSwitCall(String message_code, String message_content) {
            SugangActivityTab4Web.this.runOnUiThread(new Runnable() {
                public void run() {

                    // This bridge has no branch for 100, so that code falls through to the plain
                    // notice.
                    int code = StyleUtils.parseIntSafe(message_code);

                    if (code == 999) {

                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab4Web.this,
                                message_content);
                        alert.show();
                        alert.setCallback(new ButtonCallback() {

                            @Override
                            public void onButtonClick(ButtonType buttonType) {

                                if (ButtonType.POSITIVE == buttonType) {
                                    Intent intent = new Intent(SugangActivityTab4Web.this, LoginActivity.class);
                                    // Reuses an existing LoginActivity in the task and clears the
                                    // activities above it, then finishes this one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        });

                    } else if (code == 118) { // 보안 문자 처리

                        // SugangMacro
                        Intent sugangMacroIntent = new Intent(context, SugangMacro.class);

                        // Request code 1; the outcome comes back in onActivityResult.
                        startActivityForResult(sugangMacroIntent, 1);

                    } else {

                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab4Web.this,
                                message_content);
                        alert.show();
                    }

                }
            });
        }
    }

}
