/*
 * Opens the page named by the "PLAN_URL" intent extra in a WebView with zoom on and scrollbars
 * hidden. The WebViewClient shows the progress indicator when a page starts and hides it when the
 * page finishes. It also decides for each link whether to hand it to an outside app or load it in
 * place. onDestroy clears and destroys the WebView.
 */
package kr.co.rennovel.common.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.view.HeaderView;

public class PlanActivity extends BaseActivity {
	private WebView webView;

	/**
	 * Evaluated when the activity is constructed, before onCreate: an empty hybridCallBrowser
	 * setting falls back to "swit_call_browser", otherwise the configured text is the marker.
	 */
	private String browserScheme = "".equals(AppConfig.config.getString("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.config.getString("hybridCallBrowser");

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_plan"), true, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.plan);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);

		webView = (WebView)findViewById(ViewIds.planWebView);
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

		// Progress updates are ignored; the indicator is driven by onPageStarted and
		// onPageFinished instead.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The marker may appear anywhere in the URL, not only as its scheme. Such links go
                // to an ACTION_VIEW intent, which throws ActivityNotFoundException if no app can
                // handle them.
                if (url.contains(browserScheme)) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
		        // Returning true tells the WebView the load was handled here, which is why the
		        // else branch has to call loadUrl itself.
		        return true;
			}
		});

		// There is no fallback: whatever the extra holds, null when it is absent, is passed to
		// loadUrl.
		String url = intent.getStringExtra("PLAN_URL");

		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.clearHistory();
			webView.clearCache(true);
			webView.clearView();
			webView.destroy();
		}
		super.onDestroy();
	}

}
