/*
 * Runs the login screen. onCreate restores the saved university, ID and password from the
 * "SaveUserInfo" preferences, wires up the university search and picker, and checks the server's
 * release version. A login tap goes through login(), which builds a request URL carrying a salted
 * "temp" value, sends it through LogonXmlParser and stores the returned UserSession in AppState.
 * After a successful sign-in the credentials are saved through encryptWithSalt with the university
 * code. checkResourceUpdate then either uses bundled assets or, through ResourceCheckCallback and
 * ResourceDownloadTask, loads or downloads per-university resource files. Once resources are
 * ready, startQuaviFen runs, and onStartLoad styles the layout from an "@"-separated string in the
 * server config.
 */
package kr.co.rennovel.common.activity.main;

import app.image.drawable.ImageLoader;
import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import app.network.AppInfo;
import app.resource.ImageTable;
import app.resource.xml.ResourceXmlLoader;
import app.security.CryptoUtil;
import app.security.SignatureHelper;
import app.security.StyleUtils;
import app.security.VersionComparer;
import app.security.ZipExtractor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.LogonXmlParser;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.model.UserSession;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

public class LoginActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate. It is the Context for dialogs, toasts and image loading,
     * and ResourceCheckCallback and ResourceDownloadTask read it directly.
     */
    Context context;
    /**
     * Created in onCreate and configured in startQuaviFen. onBackPressed refuses to exit while
     * this reports not idle.
     */
    private QuaviFenClient quaviFenHelper;
    private EditText univInput;
    private ImageView univFindButton;
    private TextView univButton;
    private EditText idInput;
    private EditText passwordInput;
    private CheckBox saveIdCheck;
    private TextView saveIdLabel;
    private Button loginButton;
    private TextView copyrightText;
    private RelativeLayout langLayout;
    private ImageView langKoButton;
    private ImageView langEnButton;
    private ImageView titleLangImage;
    /**
     * University the login is sent for. login() dereferences it without a check, so every path
     * into login() must make sure it is set. It comes from the restored preferences, a search or
     * list pick, or the first config entry, and is cleared when the university text field becomes
     * empty.
     */
    private UnivList.UnivEntry selectedUniv;
    /**
     * Result of the most recent searchUniv call. The picker dialogs index into it by the tapped
     * position, so it must stay the list the open dialog was built from.
     */
    private List<UnivList.UnivEntry> univList;
    AlertDialog.Builder univDialog;
    private CheckBox savePwdCheck;
    private TextView savePwdLabel;
    private TextView pwdFindText;
    /**
     * Filler saved with the last successful login; it becomes null when that preference was never
     * written. login() compares the new filler with it to decide on a forced download, and
     * onCreate matches it against entries that carry a filler.
     */
    private String lastFiller = "";
    /**
     * ID decrypted from preferences, or null when none was saved or decryption failed. A null
     * value, or a typed ID that differs from it, makes the login button ask for a language.
     */
    private String savedId;
    /**
     * True unless the server config's getAppStore value is "N". It gates both restoring the
     * password in onCreate and writing the password keys after login.
     */
    private boolean savePwdEnabled= false;
    /**
     * Opens SugangFindWeb with the chosen university's code and filler as the "univ" and "filler"
     * extras, sending empty strings when nothing is selected. onCreate attaches it only when
     * getUnivLogo is non-null.
     */
    protected OnClickListener findWebListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            String univCode;
            String filler;

            if (selectedUniv == null)
                univCode = "";
            else
                univCode = selectedUniv.getUnivCode();

            if (selectedUniv == null) {
                filler = "";
            } else {
                filler = selectedUniv.getFiller();
            }

            Intent intent = new Intent(LoginActivity.this, SugangFindWeb.class);
            intent.putExtra("univ", univCode);
            intent.putExtra("filler", filler);
            startActivity(intent);

        }
    };
    /**
     * Any tap not on langEnButton selects Korean. The language is set before login() because login
     * saves AppConfig.language under "choiceLanguage" and startQuaviFen passes it on. The direct
     * login() call is valid because the picker is only shown after the login button's university
     * and ID checks have passed.
     */
    protected OnClickListener langListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == langEnButton)
                AppConfig.language = "en";
            else
                AppConfig.language = "ko";

            login();
            langLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Copies bundled assets under src into targetDir, which must end with a slash because names
     * are appended directly. Only names ending in "xml" or "png" are copied. An entry named
     * exactly "image" is copied recursively into targetDir + "image/", and other entries are
     * skipped. A failure on one entry is logged and the loop moves on. Example from the root:
     * "config.xml" goes to targetDir + "config.xml", and "image" becomes a recursive call with
     * asset path "image".
     */
    private void copyAssets(String targetDir, String src) {
        AssetManager mg = getAssets();
        String filename[] = null;
        try {
            filename = mg.list(src);
        }catch (IOException e){
            AppConfig.logger.debug("hee","Asset file list = "+e.getMessage());
        }

        for (int i = 0; i < filename.length; i++) {
            InputStream in = null;
            OutputStream out = null;
            try {
                String srcFile;
                // An empty src means the asset root, whose entries are opened by bare name. Any
                // other src becomes a "src/" prefix.
                if (!"".equals(src)) {
                    srcFile = src + "/" + filename[i];
                } else {
                    srcFile = filename[i];
                }
                if (filename[i].endsWith("xml") || filename[i].endsWith("png")) {
                in = mg.open(srcFile);
                out = new FileOutputStream(targetDir + filename[i]);
                // Streams the asset in 1 KB chunks until read returns -1. Only the bytes actually
                // read are written, so the last partial chunk is not padded.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                }else if("image".equals(filename[i])){
                    String imageDir = targetDir+filename[i]+"/" ;
                    File dir = new File(imageDir) ;
                    if(dir.exists()){
                        copyAssets(imageDir, filename[i]);
                    }else{
                        dir.mkdir();
                        copyAssets(imageDir, filename[i]);
                    }
                }
            } catch (Exception e) {
                AppConfig.logger.debug("hee", "copy error = " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        AppConfig.logger.error("hee1", "Assets in.close fail : " + e);
                    }
                }
                ;
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        AppConfig.logger.error("hee1", "Assets out.close fail : " + e);
                    }
                }
                ;
            }
        }
    }

    /**
     * Hides the soft keyboard using the password field's window token. login() calls it right
     * after showing progress.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    /**
     * Sends the login request for selectedUniv, which must be non-null. The progress shown here is
     * dismissed when the closed-university alert's positive button is pressed, when the server
     * reply arrives, or when building the request throws. On success the reply handler saves
     * preferences and continues to checkResourceUpdate. A missing reply offers a reconnect that
     * calls this method again, re-reading the current fields.
     */
    public void login() {

        showProgress();
        hideKeyboard();

                String univId = selectedUniv.getUnivCode();
                String id = idInput.getText().toString();
                String pwd = passwordInput.getText().toString();
                // Checkbox states become "1" or "0" strings, which the reply handler compares with
                // "1" when writing preferences.
                String bSaveId = saveIdCheck.isChecked() ? "1" : "0";
                String bSavePwd = savePwdCheck.isChecked() ? "1" : "0";

                String filler = selectedUniv.getFiller();
                // The entry is looked up again by code and filler in the current server config, so
                // the open flag and the closed message come from there. When nothing matches,
                // alert_msg_22 is shown instead.
                UnivList.UnivEntry univInfo = AppState.getInstance().getServerConfig().findUnivByCodeAndFiller(univId, filler);
                if (univInfo == null || univInfo.getOpenYN().equals("N")) {
                    AlertDialogWrapper openAlert = AlertDialogWrapper.createNotify(this, univInfo == null ? AppConfig.messages.getText("alert_msg_22") : univInfo.getOpenMsg());
                    openAlert.setCallback(new AlertDialogWrapper.ButtonCallback() {
                        @Override
                        public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                            if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
                                dismissProgress();
                            }
                        }
                    });
                    openAlert.show();
                    return;
                }
                try {
                    // The path template carries $id$ and $pwd$ placeholders. The password is
                    // URL-encoded as UTF-8 before being passed, while the ID is passed as typed.
                    // The filler and the app version name are appended afterwards as extra query
                    // parameters.
                    String strUrl = UrlBuilder.buildUrl(univInfo,
                            "/login?attribute=loginCheck&id=$id$&pwd=$pwd$",
                            id, URLEncoder.encode(pwd, "utf-8"));
                    AppInfo appInfo = new AppInfo(getApplicationContext());
                    String appVersion = appInfo.getVersionName();
                    strUrl += "&filler=" + filler;
                    strUrl += new String("&version=" + appVersion);
                    SignatureHelper signTool = new SignatureHelper();
                    String certSign = signTool.getSignatureFingerprint(context);
                    // The "temp" parameter joins the current time in milliseconds and the value
                    // from getSignatureFingerprint with "@", then passes that through
                    // encryptWithSalt with the university code. The result changes with every
                    // request.
                    long timeInMillis = System.currentTimeMillis();
                    String saltInput = timeInMillis + "@" + certSign;
                    String saltValue = CryptoUtil.encryptWithSalt(univId, saltInput);
                    strUrl += "&temp=" + saltValue;
                    // Final copies of the request values for the asynchronous callback.
                    // selectedUniv, by contrast, is read again inside the callback when it calls
                    // checkResourceUpdate.
                    final String tempId = id;
                    final String tempFiller = filler;
                    final String tempUnivId = univId;
                    final String tempStrPwd = pwd;
                    final String tempbSaveId = bSaveId;
                    final String tempbSavePwd = bSavePwd;

                    LogonXmlParser logonXmlParser = new LogonXmlParser();
                    logonXmlParser.fetchAsync(strUrl, new AsyncXmlFetcher.Callback() {
                        @Override
                        public void onResult(ApiResponse result) {
                            // Progress is dismissed before any branch, so every outcome of the
                            // request clears it.
                            dismissProgress();
                            // A null result means no usable reply. Reconnect reruns login() with
                            // whatever the fields then hold, and cancel leaves the user on this
                            // screen.
                            if (result == null) {
                                AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(LoginActivity.this, AppConfig.messages.getText("alert_login_connect_error"));
                                dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
                                dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                                dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                                        if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
                                            login();
                                        } else if (AlertDialogWrapper.ButtonType.NEGATIVE == option) {
                                        }
                                    }
                                });
                                dialog.show();
                                return;
                            }

                            AppState state = AppState.getInstance();
                            // The logon parser's result is used as a UserSession.
                            UserSession info = (UserSession) result;

                            if (info != null) {
                                // Statuses 200 and 201 both count as success. 201 additionally
                                // shows the server body and waits for a button press before the
                                // resource check.
                                if (info.getStatus() == 200 || info.getStatus() == 201) {
                                    info.setSignedIn(true);
                                    info.setCode(tempUnivId);
                                    info.setUserId(tempId);
                                    info.setFiller(tempFiller);
                                    // 실패 횟수는 0으로 시작한다.
                                    info.setFailCnt("0");
                                    // Forces a resource download when the filler is non-empty and
                                    // differs from the one saved at the last login. Example:
                                    // lastFiller "A" with new filler "B" gives true. An empty or
                                    // null new filler gives false even if lastFiller was "A".
                                    if (tempFiller != null && !"".equals(tempFiller) && !tempFiller.equals(lastFiller))
                                        info.setForceDownload(true);
                                    else
                                        info.setForceDownload(false);

                                    try {
                                        // The session keeps the password passed through
                                        // encryptWithSalt with the university code. If that
                                        // throws, only the stack trace is printed and the
                                        // session's password is left as it was.
                                        info.setPassword(CryptoUtil.encryptWithSalt(tempUnivId, tempStrPwd));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (info.getStatus() == 999) {
                                    AlertDialogWrapper openAlert = AlertDialogWrapper.createNotify(LoginActivity.this, result.getBody());
                                    openAlert.show();
                                    openAlert.setCallback(new AlertDialogWrapper.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                                            if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
                                                finish();
                                            }
                                        }
                                    });
                                } else {
                                    info.setSignedIn(false);
                                }
                            }
                            // The session is stored even when sign-in failed, so AppState holds
                            // the result of the latest non-null reply.
                            state.setAccount(info);
                            final boolean dlgFlag = state.getAccount().getSignedIn();
                            // When not signed in, the server body is shown as the message and
                            // nothing is saved.
                            if (!dlgFlag) {
                                final AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(LoginActivity.this, result.getBody());
                                dialog.show();
                            } else {
                                // Preferences are written only after a successful sign-in. The ID
                                // is stored through encryptWithSalt with the university code and
                                // is blanked when save-ID is off. The password value is the one
                                // already encrypted into the session.
                                SharedPreferences accountSharedPreferences = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
                                if (accountSharedPreferences != null) {
                                    SharedPreferences.Editor editor = accountSharedPreferences.edit();
                                    String strOldId = state.getAccount().getUserId();
                                    try {
                                        strOldId = CryptoUtil.encryptWithSalt(state.getAccount().getCode(), strOldId);
                                    } catch (Exception ex) {
                                        AppConfig.logger.debug("hee1", "error : id encrypt");
                                    }
                                    String strOldPwd = "";
                                    try {
                                        strOldPwd = state.getAccount().getPassword();
                                    } catch (Exception ex) {
                                        AppConfig.logger.debug("hee1", "error : pwd encrypt");
                                    }
                                    editor.putString("univ", state.getAccount().getCode());
                                    editor.putString("id", (tempbSaveId.equals("1")) ? strOldId : "");
                                    editor.putBoolean("saveId", (tempbSaveId.equals("1")) ? true : false);
                                    // When password saving is disabled, the "pwd" and "savePwd"
                                    // keys are left untouched, so values from an earlier save
                                    // remain.
                                    if (savePwdEnabled) {
                                        editor.putString("pwd", (tempbSavePwd.equals("1")) ? strOldPwd : "");
                                        editor.putBoolean("savePwd", (tempbSavePwd.equals("1")) ? true : false);
                                    }
                                    // The language and filler saved here are read back on the next
                                    // start by the login button and by onCreate's university
                                    // restore.
                                    editor.putString("choiceLanguage", AppConfig.language);
                                    editor.putString("filler", state.getAccount().getFiller());
                                    editor.putString("failCnt", state.getAccount().getFailCnt());
                                    // commit writes synchronously, so the values are stored before
                                    // the resource check starts.
                                    editor.commit();
                                }
                                UnivList serverConfig = AppState.getInstance().getServerConfig();
                                // The entry saved here is looked up by code alone, without the
                                // filler.
                                UnivList.UnivEntry univ = serverConfig.findUnivByCode(univId);
                                serverConfig.saveUniv(LoginActivity.this.context, univ);
                                // Any success other than 201 goes straight to the resource check.
                                // For 201 the body is shown first, and the check runs from the
                                // dialog callback whichever button is pressed.
                                if (info.getStatus() != 201) {
                                    checkResourceUpdate(selectedUniv);
                                    return;
                                } else {
                                    AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(LoginActivity.this, result.getBody());
                                    dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
                                    dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
                                        @Override
                                        public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                                            checkResourceUpdate(selectedUniv);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                }

    }

    /**
     * Copies the nf* values from AppConfig.config into QuaviFenClient's static fields, then starts
     * the client with the current language. Success and error both open MainActivity and finish
     * this screen, while a redirect only shows the block dialog. It needs the account in AppState
     * to be set, since its getNid value is passed as extraParams.
     */
    public void startQuaviFen() {
        QuaviFenClient.baseUrl = AppConfig.config.getString("nfURL");
        QuaviFenClient.maxRepairCount = StyleUtils.parseIntSafe(AppConfig.config.getString("nfCnt"));
        // The client is switched on only when nfYN is exactly "Y"; any other value leaves it off.
        QuaviFenClient.quaviFenOn = AppConfig.config.getString("nfYN").equals("Y") ? true : false;
        QuaviFenClient.sessionId = AppConfig.config.getString("nfSidLogin");
        QuaviFenClient.appId = AppConfig.config.getString("nfAidLogin");
        QuaviFenClient.extraFlag = AppConfig.config.getString("nfBidLogin");
        UserSession account = AppState.getInstance().getAccount();
        QuaviFenClient.extraParams = account.getNid();
        String nfPageStr = AppConfig.config.getString("nfPageLogin");
        // nfPageLogin is read as one flag character per login type, indexed by this type's code,
        // and an 'N' at that index disables the helper. Example: with index 1, "YN" disables it,
        // while "YY" or the too-short "Y" enables it.
        int nfIdx = AppConfig.LoginType.LOGIN.getCode();
        int maxRepair = QuaviFenClient.maxRepairCount;
        AppConfig.logger.debug("hee", "nfPage.charAt(nfIdx) = " + (nfPageStr != null && nfPageStr.length() > nfIdx ? nfPageStr.charAt(nfIdx) : ""));
        AppConfig.logger.debug("hee", "QuaviFen.MAXREPAIR = " + maxRepair);
        AppConfig.logger.debug("hee", "nfPage = " + nfPageStr);
        AppConfig.logger.debug("hee", "nfIdx = " + nfIdx);

        // When quaviFenOn is false, setEnabled is not called at all, so the helper keeps whatever
        // enabled state it already had.
        if (QuaviFenClient.quaviFenOn) {
            if (nfPageStr != null && nfPageStr.length() > nfIdx && nfPageStr.charAt(nfIdx) == 'N') {
                quaviFenHelper.setEnabled(false);
            } else {
                quaviFenHelper.setEnabled(true);
            }
        }
        quaviFenHelper.setLanguage(AppConfig.language);
        quaviFenHelper.start2(new QuaviFenCallback() {
            @Override
            public void onSuccess(HashMap<String, String> nfResult, boolean isRetry) {
                AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  success ");
                // CLEAR_TOP removes activities above an existing MainActivity, and finish takes
                // this screen off the back stack.
                Intent load = new Intent(LoginActivity.this, MainActivity.class);
                load.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(load);
                finish();
            }

            @Override
            public void onError(String error) {
                AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  fail");
                Intent load = new Intent(LoginActivity.this, MainActivity.class);
                load.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(load);
                finish();
            }

            @Override
            public void onRedirect(String uri) {
                // A redirect shows the block message and leaves this screen open.
                AlertDialogWrapper dlgRequest = AlertDialogWrapper.create(LoginActivity.this.context, AppConfig.messages.getText("alert_title_quavifen_block"), AppConfig.messages.getText("alert_msg_quavifen_block"));
                dlgRequest.show();
            }

        });
    }

    /**
     * For universities whose getAppImage is "Y", asks the server for resource info at the
     * account's appImageInfo path. ResourceCheckCallback then decides between cached files and a
     * download. Any other value, including null, switches images to the bundled assets and goes
     * straight to startQuaviFen.
     */
    public void checkResourceUpdate(UnivList.UnivEntry univ) {
        if (univ.getAppImage() != null && univ.getAppImage().equals("Y")) {
            try {
                UserSession account = AppState.getInstance().getAccount();
                String strUrl = UrlBuilder.buildUrl(univ, account.getAppImageInfo());
                new MessageXmlParser().fetchAsync(strUrl, new ResourceCheckCallback(LoginActivity.this, univ));
            } catch (Exception e) {
                // A failure building or sending the request prints the trace and clears progress,
                // and no further step runs.
                e.printStackTrace();
                dismissProgress();
            }

        } else {
            // Images come from the APK assets when the university has no downloadable resources.
            AppConfig.images.source = ImageTable.ImageSource.ASSET;
            AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  3");
            startQuaviFen();
        }
    }

    @Override
    protected void onStartLoad() {
        // Styles the login screen from the server config's getAppPort value, an "@"-separated list
        // of eight fields. In order they are: background color, background opacity, layer color,
        // layer opacity, image weight, layer weight, layer padding and font color. A null or empty
        // value falls back to the default below.
        AppState state = AppState.getInstance();
        UnivList serverConfig = state.getServerConfig();
        String strStyle = serverConfig.getAppPort();
        // Default style: blue background at 0.3 opacity, white layer at 0.05, image weight 25,
        // layer weight 30, padding 92 and white text.
        if (strStyle == null || "".equals(strStyle))
            strStyle = "#0000ff@0.3@#ffffff@0.05@25@30@92@#ffffff";
        AppConfig.logger.debug("hee", "style = " + strStyle);
        String strBgColor = StyleUtils.getSplitPart(strStyle, 0, "@");
        String strBgOpacity = StyleUtils.getSplitPart(strStyle, 1, "@");
        String strLayColor = StyleUtils.getSplitPart(strStyle, 2, "@");
        String strLayOpacity = StyleUtils.getSplitPart(strStyle, 3, "@");
        String strImageWidth = StyleUtils.getSplitPart(strStyle, 4, "@");
        String strLayWidth = StyleUtils.getSplitPart(strStyle, 5, "@");
        String strLayPadding = StyleUtils.getSplitPart(strStyle, 6, "@");
        String strFontColor = StyleUtils.getSplitPart(strStyle, 7, "@");
        if (strFontColor == null || "".equals(strFontColor)) strFontColor = "#ffffff";
        // Text and hint colors change only for a font color other than "#ffffff". The ID and
        // password backgrounds are cast to GradientDrawable for a 3-pixel gray stroke, so the
        // layout must give them that drawable type.
        if (!"#ffffff".equals(strFontColor)) {
            univButton.setTextColor(Color.parseColor(strFontColor));
            idInput.setTextColor(Color.parseColor(strFontColor));
            idInput.setHintTextColor(Color.parseColor(strFontColor));
            GradientDrawable gDrawable = (GradientDrawable) idInput.getBackground();
            gDrawable.setStroke(3, Color.parseColor("#999999"));
            passwordInput.setTextColor(Color.parseColor(strFontColor));
            passwordInput.setHintTextColor(Color.parseColor(strFontColor));
            gDrawable = (GradientDrawable) passwordInput.getBackground();
            gDrawable.setStroke(3, Color.parseColor("#999999"));
            saveIdLabel.setTextColor(Color.parseColor(strFontColor));
            saveIdLabel.setHintTextColor(Color.parseColor(strFontColor));
            savePwdLabel.setTextColor(Color.parseColor(strFontColor));
            savePwdLabel.setHintTextColor(Color.parseColor(strFontColor));
            pwdFindText.setTextColor(Color.parseColor(strFontColor));
            pwdFindText.setHintTextColor(Color.parseColor(strFontColor));
        }

        ImageView imageView = (ImageView) this.findViewById(ViewIds.bg_title);
        ImageLoader.create(context, imageView, "bg_title");

        View mainbg = this.findViewById(ViewIds.mainbg);
        mainbg.setBackgroundColor(Color.parseColor(strBgColor));
        Drawable mDrawable = mainbg.getBackground();
        // Opacity is a fraction from 0 to 1, scaled to an alpha from 0 to 255. The default 0.3
        // gives Math.round(76.5) = 77.
        mDrawable.setAlpha(Math.round(StyleUtils.parseFloatSafe(strBgOpacity) * 255));

        View temp2 = this.findViewById(ViewIds.temp2);
        temp2.setBackgroundColor(Color.parseColor(strLayColor));
        mDrawable = temp2.getBackground();
        mDrawable.setAlpha(Math.round(StyleUtils.parseFloatSafe(strLayOpacity) * 255));

        // The image and the form share a weight total of 100, so the default image weight of 25
        // leaves 75 for the form.
        View loginImg = this.findViewById(ViewIds.loginImg);
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) loginImg.getLayoutParams();
        imgParams.weight = StyleUtils.parseIntSafe(strImageWidth);
        loginImg.setLayoutParams(imgParams);

        View loginForm = this.findViewById(ViewIds.loginForm);
        imgParams = (LinearLayout.LayoutParams) loginForm.getLayoutParams();
        imgParams.weight = 100 - StyleUtils.parseIntSafe(strImageWidth);
        loginForm.setLayoutParams(imgParams);

        // The three spacer views also total 100. temp1 takes the layer weight, temp2 the padding
        // minus that weight, and temp3 the rest. With the defaults of 30 and 92 they get 30, 62
        // and 8.
        View temp1 = this.findViewById(ViewIds.temp1);
        imgParams = (LinearLayout.LayoutParams) temp1.getLayoutParams();
        imgParams.weight = StyleUtils.parseIntSafe(strLayWidth);
        temp1.setLayoutParams(imgParams);

        temp2 = this.findViewById(ViewIds.temp2);
        imgParams = (LinearLayout.LayoutParams) temp2.getLayoutParams();
        imgParams.weight = StyleUtils.parseIntSafe(strLayPadding) - StyleUtils.parseIntSafe(strLayWidth);
        temp2.setLayoutParams(imgParams);

        View temp3 = this.findViewById(ViewIds.temp3);
        imgParams = (LinearLayout.LayoutParams) temp3.getLayoutParams();
        imgParams.weight = 100 - StyleUtils.parseIntSafe(strLayPadding);
        temp3.setLayoutParams(imgParams);
    }

    /**
     * Back is ignored while the QuaviFen helper is not idle. Otherwise MainActivity is told to
     * exit if it exists, and the process is ended with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        if (!quaviFenHelper.isIdle())
            return;
        System.gc();
        if (MainActivity.instance != null)
            MainActivity.instance.exitApp();

        System.exit(0);
    }

    /**
     * Left empty without calling super, so the base class's handling of this event does not run
     * here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is handed over before super.onCreate, so it is already set when the base
        // class's onCreate runs.
        setLoginLayout(LayoutIds.login);
        super.onCreate(savedInstanceState);
        context = this;
        quaviFenHelper = new QuaviFenClient(this);

        AppState appState = AppState.getInstance();
        UnivList config = appState.getServerConfig();

        univInput = (EditText) findViewById(ViewIds.txtUnivFind);
        univFindButton = (ImageView) findViewById(ViewIds.btnUnivFind);
        univButton = (TextView) findViewById(ViewIds.univBtn);
        idInput = (EditText) findViewById(ViewIds.txtId);
        passwordInput = (EditText) findViewById(ViewIds.txtPasswd);
        saveIdCheck = (CheckBox) findViewById(ViewIds.checkSaveid);
        saveIdLabel = (TextView) findViewById(ViewIds.txtSaveid);
        loginButton = (Button) findViewById(ViewIds.btnLogin);
        String univPhone = config.getUnivPhone();
        StyleUtils.applyButtonStyle(loginButton, univPhone);
        copyrightText = (TextView) findViewById(ViewIds.copyright);
        pwdFindText = (TextView) findViewById(ViewIds.txtPwdFind);
        loginButton.setContentDescription("login");
        langLayout = (RelativeLayout) findViewById(ViewIds.layoutLang);
        langKoButton = (ImageView) langLayout.findViewById(ViewIds.lang_ko);
        langEnButton = (ImageView) langLayout.findViewById(ViewIds.lang_en);
        titleLangImage = (ImageView) langLayout.findViewById(ViewIds.title_language_top);

        ImageLoader.create(context, titleLangImage, "title_language_top");

        langKoButton.setOnClickListener(langListener);
        langEnButton.setOnClickListener(langListener);

        idInput.setHint(config.getAppVersion());
        idInput.setTextSize(15);
        // Plain text with the visible-password variation and the no-suggestions flag, so the
        // keyboard offers no word suggestions for the ID.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        passwordInput.setHint(config.getAppLink());
        passwordInput.setTextSize(15);
        savePwdCheck = (CheckBox) findViewById(ViewIds.checkSavepwd);
        savePwdLabel = (TextView) findViewById(ViewIds.txtSavepwd);

        // An appStore value of "N" hides password saving. Any other value is shown as the label of
        // the save-password checkbox.
        if("N".equals(config.getAppStore())) {
            savePwdEnabled = false;
            savePwdLabel.setVisibility(View.GONE);
            savePwdCheck.setVisibility(View.GONE);
        }else{
            savePwdEnabled = true;
            savePwdLabel.setText(config.getAppStore());
        }

        String copyrightMessage = config.getUnivTitle();

        String copyrightText1 = StyleUtils.getSplitPart(copyrightMessage, 0, "@");
        String copyrightText1_font = StyleUtils.getSplitPart(copyrightMessage, 2, "@");
        String copyrightText1_color = StyleUtils.getSplitPart(copyrightMessage, 3, "@");
        String copyrightText2 = StyleUtils.getSplitPart(copyrightMessage, 1, "@");
        String copyrightText2_color = StyleUtils.getSplitPart(copyrightMessage, 4, "@");
        copyrightText.setText(copyrightText1);

        // An unknown color string makes Color.parseColor throw IllegalArgumentException. It is
        // only logged, and the text size set in the same try is then skipped too.
        try {
            copyrightText.setTextColor(Color.parseColor(copyrightText1_color));
            copyrightText.setTextSize(StyleUtils.parseIntSafe(copyrightText1_font));
        } catch (Exception exCopyright) {
            AppConfig.logger.debug("hee", "copyright color error = " + exCopyright.getMessage());
        }

        // The regex matches a literal backslash followed by "n", so server text written as "a\nb"
        // shows as two lines.
        pwdFindText.setText(config.getUnivMessage().replaceAll("\\\\n", "\r\n"));
        if (config.getUnivLogo() != null) {
            pwdFindText.setOnClickListener(findWebListener);
        }

        SharedPreferences accountSharedPreferences = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);

        String univId = "";
        String oldId = "";
        String oldPwd = "";
        boolean saveIdMark = false;
        boolean savePwdMark = false;
        if (accountSharedPreferences != null) {
            univId = accountSharedPreferences.getString("univ", "");
            oldId = accountSharedPreferences.getString("id", "");
            oldPwd = accountSharedPreferences.getString("pwd", "");
            // With no saved value, save-ID defaults to on and save-password to off.
            saveIdMark = accountSharedPreferences.getBoolean("saveId", true);
            savePwdMark = accountSharedPreferences.getBoolean("savePwd", false);
            lastFiller = accountSharedPreferences.getString("filler", null);
        }
        // Restores the saved university. For an entry with a matching code, one without a filler
        // is taken directly, and one with a filler only when it equals the saved filler. The loop
        // does not stop, so a later match replaces an earlier one. A saved code of "null" or ""
        // selects nothing.
        for (int i = 0; i < config.getUnivCount(); i++) {
            UnivList.UnivEntry univInfo = config.getUnivAt(i);
            if (univId != null && !univId.equals("null") && !univId.equals("")) {
                if (univInfo.getUnivCode().equals(univId)) {
                    if (univInfo.getFiller() == null) {
                        selectedUniv = univInfo;
                        if (!AppConfig.language.equals("en")) {
                            univInput.setText(univInfo.getUnivNm());
                            univButton.setText(univInfo.getUnivNm());
                        } else {
                            univInput.setText(univInfo.getUnivNmEn());
                            univButton.setText(univInfo.getUnivNmEn());
                        }
                    } else {
                        if (univInfo.getFiller().equals(lastFiller)) {
                            selectedUniv = univInfo;
                            if (!AppConfig.language.equals("en")) {
                                univInput.setText(univInfo.getUnivNm());
                                univButton.setText(univInfo.getUnivNm());
                            } else {
                                univInput.setText(univInfo.getUnivNmEn());
                                univButton.setText(univInfo.getUnivNmEn());
                            }
                        }

                    }
                    univFindButton.setVisibility(View.GONE);
                }
            }
        }

        // The ID is decrypted only when both a stored ID and a university code exist. On failure
        // savedId stays null and the error is logged.
        String oldIdDecrypt = oldId;
        if (!"".equals(oldId) && !"".equals(univId)) {
            try {
                oldIdDecrypt = CryptoUtil.decryptWithSalt(univId, oldIdDecrypt);
                savedId = oldIdDecrypt;
            } catch (Exception ex) {
                AppConfig.logger.debug("hee1", "error : id decrypt");
            }
            // The password field is filled only when password saving is enabled and its saved flag
            // is on. A decryption failure leaves the field empty.
            if (savePwdEnabled) {
                String oldPwdDecrypt = "";
                try {
                    oldPwdDecrypt = CryptoUtil.decryptWithSalt(univId, oldPwd);
                } catch (Exception ex) {
                    AppConfig.logger.debug("hee1", "error : pwd decrypt");
                }
                if (savePwdMark) {
                    passwordInput.setText(oldPwdDecrypt);
                    savePwdCheck.setChecked(true);
                }
            }
        }
        // Because saveId defaults to true, a first launch checks the save-ID box with an empty ID
        // field.
        if (saveIdMark) {
            idInput.setText(oldIdDecrypt);
            saveIdCheck.setChecked(true);
        }
        // A releaseUnivSelectYN of "Y" switches to a fixed list behind univButton. With no saved
        // university it selects entry 0, so the config must then hold at least one entry. Any
        // other value shows the search field and search button instead.
        if (config.getReleaseUnivSelectYN() != null && config.getReleaseUnivSelectYN().equals("Y")) {
            univInput.setVisibility(View.GONE);
            univFindButton.setVisibility(View.GONE);
            univButton.setVisibility(View.VISIBLE);
            if (univId == null || univId.equals("null") || univId.equals("")) {
                UnivList.UnivEntry univInfo = config.getUnivAt(0);
                selectedUniv = univInfo;
                univInput.setFocusable(false);
                if (AppConfig.language.equals("en")) {
                    univInput.setText(univInfo.getUnivNmEn());
                    univButton.setText(univInfo.getUnivNmEn());
                } else {
                    univInput.setText(univInfo.getUnivNm());
                    univButton.setText(univInfo.getUnivNm());
                }
            }
        } else {
            univInput.setVisibility(View.VISIBLE);
            univFindButton.setVisibility(View.VISIBLE);
            univButton.setVisibility(View.GONE);
        }

        // Tapping the background hides the keyboard.
        findViewById(ViewIds.mainbg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
        });

        TextWatcher univFindWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                /* 대학명 입력란이 비면 selectedUniv 값을 없앤다(null) */
                if (univInput.getText().length() == 0) selectedUniv = null;
            }
        };
        univInput.addTextChangedListener(univFindWatcher);

        // Ignored while the language picker is shown. A search needs at least two non-space
        // characters. Results are listed as two-line HTML items, getUnivNm above a smaller
        // getUnivNmEn, and an empty result shows alert_msg_22.
        univFindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (langLayout.getVisibility() == View.VISIBLE)
                    return;

                String strUnivName = univInput.getText().toString();

                if (strUnivName.trim().length() < 2) {
                    Toast.makeText(context, AppConfig.messages.getText("alert_msg_28"), Toast.LENGTH_SHORT).show();
                } else {
                    UnivList univList = AppState.getInstance().getServerConfig();
                    LoginActivity.this.univList = univList.searchUniv(strUnivName);

                    if (LoginActivity.this.univList.size() > 0) {

                        Spanned[] entries = new Spanned[LoginActivity.this.univList.size()];
                        for (int i = 0; i < LoginActivity.this.univList.size(); i++) {
                            entries[i] = Html.fromHtml(LoginActivity.this.univList.get(i).getUnivNm()
                                    + "<br/><small><small>" + LoginActivity.this.univList.get(i).getUnivNmEn()
                                    + "</small></small>");
                        }

                        univDialog = new AlertDialog.Builder(LoginActivity.this)
                                .setItems(entries, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the position in univList from the search that
                                        // built this dialog. The shown name follows the current
                                        // language.
                                        selectedUniv = LoginActivity.this.univList.get(which);
                                        if (AppConfig.language.equals("en")) {
                                            univInput.setText(LoginActivity.this.univList.get(which).getUnivNmEn());
                                            univButton.setText(LoginActivity.this.univList.get(which).getUnivNmEn());
                                        } else {
                                            univInput.setText(LoginActivity.this.univList.get(which).getUnivNm());
                                            univButton.setText(LoginActivity.this.univList.get(which).getUnivNm());
                                        }
                                    }
                                });

                        univDialog.create().show();
                    } else {
                        Toast.makeText(context, AppConfig.messages.getText("alert_msg_22"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Ignored while the language picker is shown. Lists the entries searchUniv returns for an
        // empty query, in the same two-line form at a smaller size.
        univButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (langLayout.getVisibility() == View.VISIBLE)
                    return;
                UnivList univList = AppState.getInstance().getServerConfig();
                LoginActivity.this.univList = univList.searchUniv("");

                if (LoginActivity.this.univList.size() > 0) {
                    Spanned[] entries = new Spanned[LoginActivity.this.univList.size()];
                    for (int i = 0; i < LoginActivity.this.univList.size(); i++) {
                        entries[i] = Html.fromHtml("<small>" + LoginActivity.this.univList.get(i).getUnivNm() + "</small>"
                                + "<br/><small><small>" + LoginActivity.this.univList.get(i).getUnivNmEn() + "</small></small>");
                    }

                    univDialog = new AlertDialog.Builder(LoginActivity.this).setItems(entries, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedUniv = LoginActivity.this.univList.get(which);
                            if (AppConfig.language.equals("en")) {
                                univInput.setText(LoginActivity.this.univList.get(which).getUnivNmEn());
                                univButton.setText(LoginActivity.this.univList.get(which).getUnivNmEn());
                            } else {
                                univInput.setText(LoginActivity.this.univList.get(which).getUnivNm());
                                univButton.setText(LoginActivity.this.univList.get(which).getUnivNm());
                            }
                        }
                    });

                    univDialog.create().show();
                } else {
                    Toast.makeText(context, AppConfig.messages.getText("alert_msg_22"), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Unchecking save-ID also unchecks save-password, and checking save-password checks
        // save-ID. Taps therefore cannot leave the password set to be saved without the ID.
        saveIdCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bIsChecked = ((CheckBox) v).isChecked();
                if (!bIsChecked) {
                    savePwdCheck.setChecked(false);
                }
            }
        });
        savePwdCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bIsChecked = ((CheckBox) v).isChecked();
                if (bIsChecked) {
                    saveIdCheck.setChecked(true);
                }
            }
        });

        // Requires a selected university and a non-blank ID. A language is then needed when no
        // language was saved, no ID was restored, or the typed ID differs from the restored one.
        // In that case the picker appears if getEngYN is "Y", and otherwise Korean is forced. If
        // no language is needed, the current AppConfig.language is kept and login starts directly.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (langLayout.getVisibility() == View.VISIBLE)
                    return;
                String id = idInput.getText().toString();
                String lang = null;
                if (selectedUniv == null) {
                    AlertDialogWrapper.createNotify(LoginActivity.this, AppConfig.messages.getText("alert_msg_23")).show();
                    return;
                }
                if (id.trim().length() == 0) {
                    AlertDialogWrapper.createNotify(LoginActivity.this, AppConfig.messages.getText("alert_msg_24")).show();
                    return;
                }
                // The saved language is only tested for presence; its value is not applied here.
                SharedPreferences sharedPref = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
                if(sharedPref != null){
                    lang = sharedPref.getString("choiceLanguage", null);
                }
                if(lang == null || savedId == null || !id.equals(savedId)){
                    if (selectedUniv.getEngYN().equals("Y")) {
                        langLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    AppConfig.language = "ko";
                }
                login();
            }
        });


        /* Version Check */
        AppInfo appInfo = new AppInfo(getApplicationContext());

        AppState state = AppState.getInstance();
        String curVersionName = appInfo.getVersionName();
        String newVersionName = state.getServerConfig().getReleaseVersion();
        // A release version of "none" skips the check. Otherwise a dialog appears only when
        // compareVersions ranks the release above the installed version name.
        if (!newVersionName.equals("none"))
            if (VersionComparer.compareVersions(newVersionName, curVersionName) == 1) {
                String minAppUpdateVersionName = state.getServerConfig().getReleaseAppUpdate();
                // Final so the dialog callbacks can open it.
                final String releaseUrl = state.getServerConfig().getReleaseUrl();
                AlertDialogWrapper dlgUpdate = AlertDialogWrapper.createNotify(this, AppConfig.messages.format("alert_msg_19_an", newVersionName));
                dlgUpdate.setPositiveButton(AppConfig.messages.getText("text_update"));
                // The update is mandatory when a minimum version is given, is not "N", and
                // compares at or above the installed one. In that case there is no cancel button,
                // and any button press exits the process, after opening the release page on
                // positive. Example: installed 1.2.0 with minimum 1.2.5 is mandatory, while
                // minimum 1.1.0 offers cancel instead.
                if (minAppUpdateVersionName != null && !minAppUpdateVersionName.equals("N") && VersionComparer.compareVersions(minAppUpdateVersionName, curVersionName) >= 0) {
                    dlgUpdate.setCallback(new AlertDialogWrapper.ButtonCallback() {
                        @Override
                        public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                            if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
                                Uri uri = Uri.parse(releaseUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else if (AlertDialogWrapper.ButtonType.NEGATIVE == option) {
                            }
                            System.exit(0);
                        }
                    });
                } else {
                    dlgUpdate.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                    dlgUpdate.setCallback(new AlertDialogWrapper.ButtonCallback() {
                        @Override
                        public void onButtonClick(AlertDialogWrapper.ButtonType option) {
                            if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
                                Uri uri = Uri.parse(releaseUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else if (AlertDialogWrapper.ButtonType.NEGATIVE == option) {
                            }
                        }
                    });
                }
                dlgUpdate.show();
            }
    }


    /**
     * Rebuilds the per-university resource folder off the main thread, then encrypts and loads the
     * result on the main thread. As an AsyncTask it is started with execute() from the main
     * thread. The toast created in onPreExecute is cancelled in onPostExecute.
     */
    public class ResourceDownloadTask extends AsyncTask<String, Integer, Boolean> {
        UnivList.UnivEntry univInfo;
        private Toast progressToast;

        public ResourceDownloadTask(UnivList.UnivEntry univ) {
            univInfo = univ;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The folder is deleted and recreated, and the bundled xml and png assets are copied
            // in. The server's zip is then unzipped into the same folder. Any exception removes
            // the whole folder and makes the result false.
            String dl = getFilesDir().getAbsolutePath() + "/resource/";
            InputStream in = null;
            try {
                UserSession account = AppState.getInstance().getAccount();
                // The zip address comes from the account's appImageUrl, built against this
                // university's entry.
                String strUrl = UrlBuilder.buildUrl(univInfo, account.getAppImageUrl());
                File f = new File(dl);
                if (f.exists())
                    StyleUtils.deleteRecursively(f);
                f.mkdirs();
                copyAssets(dl, "");

                URL url = new URL(strUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                in = connection.getInputStream();
                ZipExtractor.unzip(in, dl);

                try {
                    in.close();
                    connection.disconnect();
                } catch (IOException e) {
                } finally {
                    connection.disconnect();
                    if (in != null)
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                }
                return true;

            } catch (Exception e) {
                File f = new File(dl);
                if (f.exists())
                    StyleUtils.deleteRecursively(f);
                e.printStackTrace();
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            progressToast = Toast.makeText(context, "대학 정보 다운을 시작합니다.", Toast.LENGTH_SHORT);
            progressToast.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, images switch to the downloaded files. Each of images.xml, messages.xml
            // and config.xml is encrypted with the university code into an _enc copy, opened, and
            // its plain version deleted. The encrypted streams are then loaded into AppConfig's
            // tables. The _enc names are what ResourceCheckCallback later checks and reloads.
            if (result) {
                AppConfig.images.source = ImageTable.ImageSource.FILES;
                String dl = getFilesDir().getAbsolutePath() + "/resource/";
                FileInputStream imageXml_dec = null;
                FileInputStream msgXml_dec = null;
                FileInputStream configXml_dec = null;
                try {
                    File srcImages = new File(dl + "images.xml");
                    File dstImages = new File(dl + "images_enc.xml");
                    CryptoUtil.encryptFile(srcImages, dstImages, univInfo.getUnivCode());
                    File srcMsgs = new File(dl + "messages.xml");
                    File dstMsgs = new File(dl + "messages_enc.xml");
                    CryptoUtil.encryptFile(srcMsgs, dstMsgs, univInfo.getUnivCode());
                    File srcConfig = new File(dl + "config.xml");
                    File dstConfig = new File(dl + "config_enc.xml");
                    CryptoUtil.encryptFile(srcConfig, dstConfig, univInfo.getUnivCode());
                    imageXml_dec = new FileInputStream(new File(dl + "images_enc.xml"));
                    msgXml_dec = new FileInputStream(new File(dl + "messages_enc.xml"));
                    configXml_dec = new FileInputStream(new File(dl + "config_enc.xml"));
                    File delFile = new File(dl + "images.xml");
                    if(delFile.exists())
                        delFile.delete();
                    delFile = new File(dl + "messages.xml");
                    if(delFile.exists())
                        delFile.delete();
                    delFile = new File(dl + "config.xml");
                    if(delFile.exists())
                        delFile.delete();
                    ResourceXmlLoader.loadImages(context, imageXml_dec, AppConfig.images,true);
                    ResourceXmlLoader.loadMessages(context, msgXml_dec, AppConfig.messages, true);
                    ResourceXmlLoader.loadStrings(context, configXml_dec, AppConfig.config, true);

                } catch (FileNotFoundException e) {
                    AppConfig.logger.debug("hee", e.getMessage());
                } catch (IOException e) {
                    AppConfig.logger.debug("hee", e.getMessage());
                } catch (InvalidKeyException e) {
                    AppConfig.logger.debug("hee", e.getMessage());
                }
                AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  4");
                progressToast.cancel();
                startQuaviFen();

            } else {
                // On failure, images fall back to the assets and resuniv/resdate are removed,
                // since putString with null removes the key. The next resource check therefore
                // finds no match and downloads again. QuaviFen is not started, so the user stays
                // on the login screen with progress already cleared.
                AppConfig.images.source = ImageTable.ImageSource.ASSET;
                SharedPreferences accountSharedPreferences = getSharedPreferences("SaveResourceInfo", MODE_PRIVATE);
                if (accountSharedPreferences != null) {
                    SharedPreferences.Editor editor = accountSharedPreferences.edit();
                    editor.putString("resuniv", null);
                    editor.putString("resdate", null);
                    editor.commit();
                }
                progressToast.cancel();
                Toast.makeText(context, "대학 정보 다운에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
