/*
 * Hosts the server's course-registration modify page in a WebView and lets that page drive native
 * UI. onCreate reads the lecture code, optional bunban and extra query text from the intent,
 * builds the page URL from the account's university, and loads it with the account code appended
 * to the User-Agent. The page calls back through a JavaScript bridge whose numeric code selects a
 * notice, a return to login, a finish with a result, or a SugangMacro check. That check's outcome
 * comes back through onActivityResult and is handed to the page as a JavaScript call.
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

import java.net.URLEncoder;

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

public class SugangActivityTab4Modify extends BaseActivity implements Refreshable {

    /**
     * Read once in onCreate from the "lectCd", "bunban" and "extra" intent extras and used only to
     * build the page URL.
     */
    private String lectCode;
    private String bunban;
    private String extraParams;

    private Context context;
    private WebView webView;

    /**
     * Clears back history and cache (true also removes disk files), then destroys the view; it
     * runs from onDestroy, and the WebView must not be used after destroy().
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
     * Nothing to reload here: the page is loaded once in onCreate and the WebView keeps its own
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

        // Only result code 1 is handled, which SugangMacro sets both when the check passes and
        // when it is closed; requestCode is not checked, and any other code is ignored.
        if (resultCode == 1) {

            int macroResult = StyleUtils.parseIntSafe(data.getStringExtra("result"));

            // A "result" of 200 runs the page's save callback; anything else, e.g. "500" from the
            // close button, runs the cancel callback. Both are posted to the WebView's queue
            // rather than run inline.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(LayoutIds.common_web_detail);
        super.onCreate(savedInstanceState);

        context = this;

        // Retrieve the Intent with the state
        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so the launching code must
        // supply them.
        lectCode = intent.getExtras().getString("lectCd");
        bunban = intent.getExtras().getString("bunban");
        extraParams = intent.getExtras().getString("extra");

        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);

        // init webview
        webView = (WebView) findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page to the screen width; zoom works by pinch
        // only because the on-screen zoom controls are hidden.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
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
        // Page script reaches ModifyJsBridge as window.swit; on API 17 and later only its
        // @JavascriptInterface method is callable from JavaScript.
        webView.addJavascriptInterface(new ModifyJsBridge(), "swit");

        // #AppWebUserAgent
        String appWebUserAgent = webView.getSettings().getUserAgentString();
        // The account code is appended after a space, e.g. "<default agent> ABC", so every request
        // from this WebView carries it in the User-Agent header.
        webView.getSettings().setUserAgentString(appWebUserAgent + " " + AppState.getInstance().getAccount().getCode());

        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));

        // render remote page
        try {

            // The base URL is picked by the account's university code and already holds
            // "?attribute=...", which is why every parameter below is joined with "&".
            String url = UrlBuilder.buildUrl(AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance()
                    .getAccount().getCode()), "/sugang?attribute=jsp_modifySugang");

            // lectCd and bunban are encoded but extraParams is appended as given. extraParams must
            // therefore carry its own leading "&", e.g. url + "&lectCd=A1&bunban=02&x=1".
            String customUrl = new String(url + "&lectCd=" + urlEncode(lectCode));

            // 반번호가 있는 경우 추가
            if (bunban != null) {
                // URLEncoder.encode with "UTF-8" declares UnsupportedEncodingException, which the
                // catch below absorbs along with any other failure.
                customUrl += new String("&bunban=" + URLEncoder.encode(bunban, "UTF-8"));
            }

            // 추가 파라미터가 있는 경우 추가
            if (extraParams != null && !"".equals(extraParams)) {
                customUrl += new String(extraParams);
            }

            webView.loadUrl(customUrl);

        } catch (Exception e) {
            // On any exception nothing is loaded, so the WebView stays blank; the error is only
            // printed.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        // Runs before super.onDestroy(); after this the webView field refers to a destroyed view.
        clearWebView();

        super.onDestroy();
    }

    /**
     * WebView invokes bridge methods on its own background thread, so each call is moved to the UI
     * thread before it shows dialogs or starts activities.
     */
    private class ModifyJsBridge {

        @JavascriptInterface
        public void onSwitCall(String message_code, String message_content) {
            SugangActivityTab4Modify.this.runOnUiThread(new Runnable() {
                public void run() {

                    int code = StyleUtils.parseIntSafe(message_code);

                    if (code == 999) {
                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab4Modify.this,
                                message_content);
                        alert.show();
                        alert.setCallback(new ButtonCallback() {

                            @Override
                            public void onButtonClick(ButtonType buttonType) {

                                if (ButtonType.POSITIVE == buttonType) {
                                    Intent intent = new Intent(SugangActivityTab4Modify.this, LoginActivity.class);
                                    // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity
                                    // in the task to the front and finishes the activities above
                                    // it instead of stacking a new one; this activity is finished
                                    // as well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    } else if (code == 100) {

                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab4Modify.this,
                                message_content);
                        alert.show();

                        alert.setCallback(new ButtonCallback() {

                            @Override
                            public void onButtonClick(ButtonType buttonType) {

                                if (ButtonType.POSITIVE == buttonType) {
                                    // Result code 2 reaches the starting activity only after the
                                    // positive button; any other button leaves the page open.
                                    setResult(2);
                                    finish();
                                }
                            }
                        });

                    } else if (code == 118) { // 보안 문자 처리

                        // SugangMacro
                        Intent sugangMacroIntent = new Intent(context, SugangMacro.class);

                        // Request code 1; the outcome arrives in onActivityResult, which then
                        // calls back into the page.
                        startActivityForResult(sugangMacroIntent, 1);

                    } else {

                        // Any code other than 999, 100 or 118 just shows message_content and stays
                        // on the page.
                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab4Modify.this,
                                message_content);
                        alert.show();
                    }

                }
            });
        }
    }

}
