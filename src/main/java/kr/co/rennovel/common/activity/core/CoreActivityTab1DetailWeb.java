/*
 * Shows lecture detail as a server-rendered page in a WebView. onCreate reads the same CODE, PROF
 * and HAKGWA extras as the native detail screen, sets up the WebView and its clients, exposes a
 * JavaScript bridge named "swit", and loads the jsp_lectureDetail URL. The page reports back
 * through onSwitCall, which switches to the UI thread before showing any dialog. onDestroy tears
 * the WebView down before the parent destroy runs.
 */
package kr.co.rennovel.common.activity.core;

import app.security.StyleUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

//전체과목검색 > 검색리스트
public class CoreActivityTab1DetailWeb extends BaseActivity implements Refreshable
{
    private String lectureCode;
    private String profCode;
    private String hakgwaCode;

    private WebView webView;

    /**
     * Clears the WebView's history, its cache including disk files, and its view, then destroys
     * it. Only onDestroy calls this, because the WebView cannot be used after destroy.
     */
    private void clearWebView()
    {
        if(webView != null)
        {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
    }
    /**
     * Required by Refreshable, and does nothing on this screen.
     */
    @Override
    public void refresh() {}

    @Override
    protected void onStartLoad()
    {
        HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
        headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected  void onCreate(Bundle savedState){
        setContentView(LayoutIds.common_web_detail);
        super.onCreate(savedState);

        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode 	 = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode  = this.getIntent().getExtras().getString("HAKGWA");
        // Missing extras become empty strings so the URL does not contain the text "null".
        if(this.profCode == null) {
            this.profCode = "";
        }
        if(this.hakgwaCode == null) {
            this.hakgwaCode = "";
        }

        HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
        this.webView = (WebView)findViewById(ViewIds.webView);

        // JavaScript must be on for the page to run at all and to reach the swit bridge.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // Uses a hardware layer on KitKat and later, and a software layer on older versions.
        this.webView.setLayerType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WebView.LAYER_TYPE_HARDWARE
                : WebView.LAYER_TYPE_SOFTWARE, null);

        // Page scripts can call swit.onSwitCall(status, msg). Only methods annotated with
        // @JavascriptInterface are exposed on newer Android versions.
        this.webView.addJavascriptInterface(new WebBridge(), "swit");
        this.webView.setWebChromeClient(new AppWebChromeClient());
        this.webView.setWebViewClient(new AppWebViewClient(this));

        String lectCd 	  		= null;

        try
        {
            UnivList.UnivEntry srv = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

            lectCd 	  = this.urlEncode(this.lectureCode);

            String strUrl = UrlBuilder.buildUrl(srv, "/core?attribute=jsp_lectureDetail");

            // With code ABC and no PROF or HAKGWA, this gives the base plus
            // "/core?attribute=jsp_lectureDetail&lectCd=ABC&sugangGbn=B&profCd=&hakgwa=", and
            // sugangGbn is always B.
            strUrl = strUrl + new String("&lectCd=" + lectCd);
            strUrl = strUrl + new String("&sugangGbn=B");
            strUrl = strUrl + new String("&profCd=" + this.profCode);
            strUrl = strUrl + new String("&hakgwa=" + this.hakgwaCode);

            AppConfig.logger.debug(CoreActivityTab1DetailWeb.class.getName(), "MappingURL + Parameter : " + strUrl);
            this.webView.loadUrl(strUrl);
        }catch(Exception e) {
            // If building the URL fails, the exception is printed and nothing is loaded, so the
            // WebView stays empty.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy()
    {
        this.clearWebView();
        super.onDestroy();
    }

    private class WebBridge
    {
        @JavascriptInterface
        public void onSwitCall(String status, String msg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Status 999 shows msg. Its positive button opens login and finishes this
                    // screen, unlike the native detail screen, which stays open. Any other status
                    // only shows msg.
                    if(StyleUtils.parseIntSafe(status) == 999) {
                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(CoreActivityTab1DetailWeb.this, msg);
                        alert.show();
                        alert.setCallback(new AlertDialogWrapper.ButtonCallback()
                        {
                            public void onButtonClick(AlertDialogWrapper.ButtonType btnType) {
                                if(AlertDialogWrapper.ButtonType.POSITIVE == btnType) {
                                    Intent intent = new Intent(CoreActivityTab1DetailWeb.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    CoreActivityTab1DetailWeb.this.startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }else {
                        AlertDialogWrapper.createNotify(CoreActivityTab1DetailWeb.this, msg).show();
                    }
                }
            });
        }
    }
}
