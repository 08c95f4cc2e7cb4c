/*
 * Common base for the app's activities, SwitActivity among them. onCreate stops the process unless
 * AppState.ready is already set, installs a CrashReporter if the default handler is not one, and
 * sends a timestamped session broadcast that dispatchTouchEvent repeats on every touch. onStart
 * records the instance in MainActivity.currentActivity and then calls the subclass hook
 * onStartLoad. The nested WebView clients show and hide the single progress dialog around page
 * loads and turn SSL errors and JavaScript dialogs into native dialogs.
 */
package kr.co.rennovel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import app.image.drawable.ImageLoader;
import app.security.CrashReporter;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

public abstract class BaseActivity extends Activity {

    /**
     * Null until showProgress runs; onBackPressed checks it to swallow Back while loading.
     */
    ProgressDialog      progressDialog      = null;

    /**
     * Any button press clears the account's force-download flag and starts LoginActivity; the
     * positive button also finishes this activity first.
     */
    public Runnable     sessionExpiredTask  = new Runnable() {

                                                public void run() {

                                                    AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(BaseActivity.this, AppConfig.messages.getText("alert_msg_25"));
                                                    dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
                                                    dialog.setCallback(new ButtonCallback() {

                                                        @Override
                                                        public void onButtonClick(ButtonType buttonType) {

                                                            if (buttonType == AlertDialogWrapper.ButtonType.POSITIVE) {

                                                                AppState.getInstance().getAccount().setForceDownload(false);
                                                                BaseActivity.this.finish();
                                                            } else if (buttonType == AlertDialogWrapper.ButtonType.NEGATIVE) {

                                                            }

                                                            // 로그아웃.
                                                            AppState.getInstance().getAccount().setForceDownload(false);
                                                            // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                            // LoginActivity and removes the activities above it;
                                                            // NO_HISTORY keeps login off the back stack once the
                                                            // user leaves it.
                                                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        }

                                                    });
                                                    dialog.show();
                                                }
                                            };

    /**
     * Subclass hook called at the end of every onStart, so it runs on first display and again each
     * time the screen returns to the foreground.
     */
    protected abstract void onStartLoad();

    public void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Percent-encodes as UTF-8, then restores space and the listed punctuation: "a b!" becomes
     * "a+b%21", "a%20b%21", "a b%21", then "a b!", while "/", "?" and non-ASCII bytes such as "é"
     * (%C3%A9) stay encoded. Null or empty input, or an encoding exception, yields the empty
     * string.
     */
    public String urlEncode(String str) {

        String res = "";

        if (str == null || "".equals(str))
            return res;

        try {
            res = URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%20", " ").replaceAll("\\%21", "!").replaceAll("\\%23", "#").replaceAll("\\%25", "%")
                            .replaceAll("\\%26", "&").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")").replaceAll("\\%40", "@").replaceAll("\\%60", "`")
                            .replaceAll("\\%2B", "+").replaceAll("\\%3D", "=").replaceAll("\\%7E", "~");
        } catch (Exception e) {
        }
        return res;
    }

    // 클릭 액션시 세션 시간을 갱신하는 Broadcast
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs before any view sees the touch, so every tap refreshes the session time even when a
        // view consumes it.
        sendTimerBroadcast();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A showing dialog is dismissed first, so repeated calls, such as one per onPageStarted, leave
     * one dialog on screen; it ignores outside touches and Back until dismissProgress runs.
     */
    public void showProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgress();
        }

        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(AppConfig.messages.getText("alert_loading_01"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void setLoginLayout(int layoutId) {
        View view = getLayoutInflater().inflate(layoutId, null);
        ImageLoader.create(this, view, "bg_login");
        setContentView(view);
    }

    public void setLayoutWithColor(int layoutId) {
        View view = getLayoutInflater().inflate(layoutId, null);
        // Color.parseColor throws IllegalArgumentException if "bgcolor_main" is not a valid color
        // string.
        view.setBackgroundColor(Color.parseColor(AppConfig.config.getString("bgcolor_main")));
        setContentView(view);
    }

    protected void sendTimerBroadcast() {

        // Because the intent carries a "session:" URI, a receiver's filter must declare the
        // session scheme as well as the action; "atime" holds the send time in milliseconds.
        Intent intent = new Intent("android.intent.action.TIMMER");
        intent.setData(Uri.parse("session:"));
        intent.putExtra("atime", System.currentTimeMillis());
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {

        // ProgressBar가 보여지고 있을 경우에는 Back Key를 block 처리
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // SwitActivity sets ready before its super.onCreate, so an activity created in a process
        // that did not start there terminates the process here.
        if (!AppState.getInstance().ready) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        Thread.UncaughtExceptionHandler eh = Thread.getDefaultUncaughtExceptionHandler();
        if (!(eh instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }

        // The dialog appears only when the class name contains both "SwitActivity" and
        // "LoginActivity" past its first character and nobody is signed in; any button then ends
        // the process with System.exit(0).
        if (getClass().getName().indexOf("SwitActivity") > 0) {
            if (getClass().getName().indexOf("LoginActivity") > 0 && !AppState.getInstance().getAccount().getSignedIn()) {
                AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_18"));
                dialog.setCallback(new ButtonCallback() {

                    @Override
                    public void onButtonClick(ButtonType buttonType) {

                        System.exit(0);
                    }
                });
                dialog.show();

            }
        }
        super.onCreate(savedInstanceState);
        // Creating a screen counts as user activity, just as a touch does.
        sendTimerBroadcast();
    }

    @Override
    protected void onDestroy() {

        // Dismissing here keeps a showing progress dialog from outliving the activity's window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        MainActivity.currentActivity = this;
        super.onRestart();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {

        MainActivity.currentActivity = this;
        super.onStart();
        onStartLoad();
    }

    @Override
    public void setContentView(int layoutResID) {

        // Layouts set by id get the "bg_common" background before display; the call below resolves
        // to the View overload, not back into this method.
        View view = getLayoutInflater().inflate(layoutResID, null);
        ImageLoader.create(this, view, "bg_common");
        setContentView(view);
    }

    public class AppWebViewClient extends WebViewClient {

        private Context     context;
        /**
         * Any URL containing this text anywhere is opened outside the WebView; a non-empty
         * "hybridCallBrowser" setting replaces the default, and config must be loaded before the
         * client is built.
         */
        private String      callBrowserScheme   = "".equals(AppConfig.config.getString("hybridCallBrowser")) ? "swit_call_browser" : AppConfig.config.getString("hybridCallBrowser");

        public AppWebViewClient(Context context) {

            this.context = context;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Pairs with showProgress in onPageStarted; because showProgress replaces a showing
            // dialog, several starts before one finish leave no dialog behind.
            dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            showProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String sslMessage = AppConfig.messages.getText("alert_msg_ssl");
            StringBuffer message = new StringBuffer();
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message.append("The certificate authority is not trusted.");
                    break;
                case SslError.SSL_EXPIRED:
                    message.append("The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    message.append("The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_NOTYETVALID:
                    message.append("The certificate is not yet valid.");
                    break;
                default:
                    message.append("보안 인증서에 오류가 있습니다.");
            }

            // With no configured "alert_msg_ssl" text the built explanation and a not-loaded note
            // are shown; otherwise only the configured text is displayed.
            if (sslMessage == null || "".equals(sslMessage)) {
                message.append("\n The page was not loaded.");
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message.toString());
            } else {
                message.append(sslMessage);
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(sslMessage);
            }
            // Both buttons cancel the handler, so pressing either ends the load without proceeding
            // past the certificate error.
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Matching URLs go to the system through ACTION_VIEW; every other URL loads in this
            // same WebView, and true is returned either way because the client has handled the
            // navigation.
            if (url.contains(this.callBrowserScheme)) {
                final Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(itt);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    public class AppWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // The dialog cannot be cancelled, so the page's script waits until OK calls
            // result.confirm(); returning true tells the WebView this client resolves the
            // JsResult.
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    result.confirm();
                }
            }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // JavaScript's confirm() sees true after OK and false after Cancel.
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("알림").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    result.confirm();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    result.cancel();
                }
            }).setCancelable(false).create().show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };
}
