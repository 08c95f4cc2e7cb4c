/*
 * Shows a web page in a WebView and lets that page report results back through a JavaScript
 * bridge. onCreate reads "univ" and "filler" from the intent extras and takes a title and a base
 * URL from the server config in AppState. It appends these codes to the URL and loads it. The page
 * calls onSwitCall with a status and a message, which decide whether the screen goes to login,
 * closes or stays. onStartLoad puts the stored title in the header, and onDestroy clears and
 * destroys the WebView.
 */
package kr.co.rennovel.common.activity.main;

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
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class SugangFindWeb extends BaseActivity {

    private String url;
    private String title;
    private String univCode;
    private String fillerCode;

    private WebView webView;

    public SugangFindWeb() {
        if (!"".equals(AppConfig.config.getString("hybridCallBrowser"))) {
            AppConfig.config.getString("hybridCallBrowser");
        }
    }


    /**
     * <pre>
     * @name    : clearWebView
     * @comment : webView의 기록과 캐시를 지우고 destroy한다.
     * @param 	: 없음
     * @return	: 없음
     * </pre>
     */
    private void clearWebView(){
        // Guards against onDestroy running before onCreate assigned the view; history and cache
        // are cleared before destroy, after which the WebView must not be touched.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearView();
            webView.destroy();
        }
    }

    /**
     * <pre>
     * @name    : onStartLoad
     * @comment : 엑티비티 화면에 보여줄때 호출되며, 헤더 부분을 동적으로 변경한다.
     * @param 없음
     * @return  : 없음
     * </pre> */
    @Override
    protected void onStartLoad() {

        final HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);
        // title is assigned in onCreate, so this depends on onCreate having run first.
        headerView.setTitle(title, true, false);
    }
    /**
     * <pre>
     * @name    : JavascriptBridge
     * @comment : javascript에서 호출 가능한 native  인터페이스를 정의하는 클래스
     * </pre> */
    private class JavascriptBridge {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onSwitCall(final String status, final String body){
            // JavascriptInterface methods are called on a WebView background thread, so the dialog
            // work is posted to the UI thread.
            runOnUiThread(new Runnable() { public void run() {

            final int code = StyleUtils.parseIntSafe(status);

            // With a status, the dialog's positive button acts on the code: 999 goes to login, 200
            // closes this screen, and any other code keeps it open. A null status shows the
            // message with no action.
            if(status != null){
                final AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangFindWeb.this, body);
                dialog.show();
                dialog.setCallback(new AlertDialogWrapper.ButtonCallback()
                {
                    @Override
                    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType)
                    {
                        if(AlertDialogWrapper.ButtonType.POSITIVE == buttonType) // 확인
                        {
                            if(code == 999 )
                            {
                                Intent intent = new Intent(SugangFindWeb.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                                return;
                            }
                            if(code != 200 )
                            {
                                return;
                            }
                            finish();
                        }
                    }
                });
            }else{
                final AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangFindWeb.this, body);
                dialog.show();
            }
            } });
        }
    }


    /**
     * <pre>
     * @name    : onCreate
     * @comment : 엑티비티가 기동될 때 호출되어 현재 엑티비티의 기본구성을 초기화한다.
     * @param savedInstanceState 엑티비티 파라미터를 넘기기 위해 사용한다.
     * </pre> */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.common_web_detail);

        super.onCreate(savedInstanceState);

        // intent로 부터 대학코드(univ)를 구해온다.
        Bundle bun = getIntent().getExtras();
        // Both extras come from the launching intent; getExtras() returns null when none were
        // passed, so callers must always supply them.
        univCode = bun.getString("univ");
        fillerCode = bun.getString("filler");

        final UnivList univList = AppState.getInstance().getServerConfig();

        title = univList.getUnivNotice();
        url = univList.getUnivLogo();

        final HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);

        // 데이터를 담당하는 WebView를 정의한다
        webView = (WebView) findViewById(ViewIds.webView);
        // JavaScript must be enabled for the page to reach the "swit" bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport fits the page to the screen width when it
        // first loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // 줌 버튼은 화면에 표시하지 않는다
        webView.getSettings().setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false); //Horizontal Down
        webView.setVerticalScrollBarEnabled(false); //Vertical Down

        // API 19 이상은 하드웨어 레이어, 그 미만은 소프트웨어 레이어를 사용한다
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page reaches the bridge as window.swit.onSwitCall(status, body).
        webView.addJavascriptInterface(new JavascriptBridge(), "swit");
        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setWebViewClient(new AppWebViewClient(this));
        // The base URL must already contain a query string, because parameters are appended with
        // "&"; e.g. base "P?a=1", univ "U1", filler "F2" gives
        // "P?a=1&univ=U1&filler=F2&device=android". A missing extra is appended as the text
        // "null".
        final String request_url = url+"&univ="+univCode+"&filler="+fillerCode+"&device=android";

        try{
            // loadUrl works asynchronously; the catch covers only exceptions thrown while the call
            // starts, not page load failures.
            webView.loadUrl(request_url);
        }catch (Exception e){
            AppConfig.logger.debug("hee","lectCd = "+e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy()
    {
        // The WebView is released before the superclass finishes destroying the activity.
        clearWebView();
        super.onDestroy();
    }
}
