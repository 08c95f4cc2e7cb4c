/*
 * Runs a typed-text check whose outcome goes back to the activity that started it: a dialog shows
 * a random string and the user must type it back. The allowed number of wrong tries comes from the
 * messages, and the running count lives on the session account, so it carries over between
 * launches. Each time the dialog is prepared a new string is drawn and both buttons are rebound; a
 * match resets the count and returns "200", closing returns "500", both with result code 1 under
 * the "result" extra. Reaching the limit of wrong tries sends the user to LoginActivity instead.
 */
package kr.co.rennovel.common.activity.sugang;

import app.security.StyleUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Random;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.DrawableIds;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

public class SugangMacro extends Activity {

    /**
     * macroView is inflated once in onCreateDialog and reused by every onPrepareDialog;
     * macroAnswer holds the string to be typed, and notice the text with the remaining tries.
     */
    View macroView;
    AlertDialog dialog;
    private EditText macroInput;

    private Context context;

    AppState session;
    String macroAnswer;
    String notice;

    /**
     * maxFailCount is the allowed number of wrong answers, as text; failCount starts from the
     * count saved on the session account.
     */
    private String maxFailCount;
    private String savedFailCount;
    private int failCount;

    /**
     * Runs before onCreate, so AppState must already hold an account; the limit and the saved fail
     * count are read once per instance.
     */
    public SugangMacro() {

        session = AppState.getInstance();
        session.getServerConfig().findUnivByCode(session.getAccount().getCode());

        macroAnswer = "";
        notice = "";

        maxFailCount = AppConfig.messages.getText("macro_init_fail_cnt");

        savedFailCount = session.getAccount().getFailCnt();
        failCount = StyleUtils.parseIntSafe(savedFailCount);
    }

    // 가상 키보드 온/오프
    protected void toggleKeyboard() {

        // toggleSoftInput flips the keyboard instead of hiding it, so this closes it only when it
        // is open, as after the SHOW_FORCED call in onPrepareDialog.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before any content is set; the activity has no layout of its own, only the
        // dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        // A managed dialog: onCreateDialog runs once and onPrepareDialog before every show, so
        // each showDialog(1) draws a fresh challenge. When the activity is recreated (e.g. turned),
        // the framework restores and shows the saved dialog itself.
        if (savedInstanceState == null) {
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // 타이틀 정의
        String macro_title = AppConfig.messages.getText("macro_title");

        // Built once for dialog id 1; setCancelable(false) stops back presses and outside touches
        // from closing it, so the user leaves only through a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        macroView = inflater.inflate(LayoutIds.macro, null);

        builder.setView(macroView);
        builder.setTitle(macro_title)
                .setIcon(DrawableIds.prevention)	//icon
                .setMessage(notice)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    // Empty because onPrepareDialog replaces both buttons' View listeners, which
                    // also keeps the dialog from closing itself on a click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        return builder.create();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        // 메시지 정의
        String macro_alert_input_check = AppConfig.messages.getText("macro_alert_input_check");
        String macro_alert_input_error = AppConfig.messages.getText("macro_alert_input_error");
        String macro_alert_input_logout = AppConfig.messages.getText("macro_alert_input_logout");

        // Remaining tries, e.g. maxFailCount "5" with failCount 2 gives 3, which replaces
        // [INIT_FAIL_CNT] in the notice.
        int alertReferCount = StyleUtils.parseIntSafe(maxFailCount) - failCount;

        // 남은 입력 가능 횟수 표시
        notice = AppConfig.messages.getText("macro_notice").replace("[INIT_FAIL_CNT]", alertReferCount + "");

        // A new answer is drawn on every prepare, so each re-show after a wrong answer shows a new
        // string.
        macroAnswer = "";
        String validChar = AppConfig.messages.getText("macro_str_seed");
        String sizeOfAnswer = AppConfig.messages.getText("macro_str_size");

        char[] validCharArray = validChar.toCharArray();
        Random random = new Random();// 난수 발생을 위한 객체 선언

        int maxSize = 0;

        if (sizeOfAnswer != null && !"".equals(sizeOfAnswer)) {
            maxSize = StyleUtils.parseIntSafe(sizeOfAnswer);
        }

        // Each step appends one character at a uniform random index into the seed, e.g. size "4"
        // gives four characters; if no size is configured, maxSize stays 0 and the answer has no
        // characters.
        for (int i = 0; i < maxSize; i++) {
            macroAnswer += validCharArray[random.nextInt(validChar.length())];
        }

        TextView mTextMemo = (TextView) macroView.findViewById(ViewIds.txtMacro);

        mTextMemo.setText(macroAnswer);

        macroInput = (EditText) macroView.findViewById(ViewIds.inputText);
        macroInput.setGravity(Gravity.CENTER);

        // filter
        macroInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
        macroInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        macroInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open; every exit path calls toggleKeyboard to close it before
        // finishing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // The cast holds because onCreateDialog returns builder.create(); icon and message are set
        // again because the builder's message was fixed when the dialog was first built.
        this.dialog = (AlertDialog) dialog;
        this.dialog.setIcon(DrawableIds.prevention);
        this.dialog.setMessage(notice);

        TextView textView = (TextView) this.dialog.findViewById(android.R.id.message);

        // setTextSize(float) takes sp units.
        textView.setTextSize(14);

        // 취소 버튼
        this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing returns "500" under result code 1, the code the starting activity reads,
                // and toggles the keyboard off before finishing.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "500");
                setResult(1, returnIntent);

                // 가상 키보드 OFF
                toggleKeyboard();

                finish();
            }
        });

        // 확인버튼
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty input only shows a prompt and does not count as a wrong try.
                String answer = macroInput.getText().toString().trim();

                if (answer == null || "".equals(answer)) {
                    AlertDialogWrapper alert = AlertDialogWrapper.createNotify(context,macro_alert_input_check + answer);
                    alert.show();

                } else {

                    // The field is cleared before comparing, so the next challenge starts with an
                    // empty field.
                    macroInput.setText("");
                    // Exact, case-sensitive match against the current answer.
                    if (macroAnswer.equals(answer)) {
                        // 성공 후 최대 입력 가능 값을 초기화 한다.
                        session.getAccount().setFailCnt("0");

                        // The saved fail count has just been reset to "0", so the next check
                        // starts with full tries; the answer is cleared and "200" returned under
                        // code 1.
                        macroAnswer = "";

                        // close view
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", "200");
                        setResult(1, returnIntent);
                        // 킬보드 OFF
                        toggleKeyboard();
                        finish();
                    } else {

                        // The wrong try is counted and saved on the account before the limit test,
                        // so it persists even if the user leaves now; e.g. a limit of "3" with a
                        // saved count of 2 becomes 3 and reaches the limit.
                        failCount++;
                        session.getAccount().setFailCnt("" + failCount);

                        // At the limit only the notice's positive button acts: it opens
                        // LoginActivity and finishes without setResult, so the caller receives
                        // RESULT_CANCELED with no data.
                        if (failCount >= StyleUtils.parseIntSafe(maxFailCount)) {

                            AlertDialogWrapper alert = AlertDialogWrapper.createNotify(context,macro_alert_input_logout);
                            alert.show();
                            alert.setCallback(new ButtonCallback() {

                                @Override
                                public void onButtonClick(ButtonType buttonType) {

                                    if (ButtonType.POSITIVE == buttonType) {

                                        Intent intent = new Intent(SugangMacro.this.context,
                                                LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);

                                        // 가상 키보드 OFF
                                        toggleKeyboard();
                                        finish();

                                    }
                                }
                            });

                        } else {

                            AlertDialogWrapper alert = AlertDialogWrapper.createNotify(context,macro_alert_input_error);
                            alert.show();

                            session.getAccount().setFailCnt("" + failCount);

                            // Showing the managed dialog again reruns onPrepareDialog, which draws
                            // a new answer, updates the remaining-tries notice and rebinds both
                            // buttons.
                            showDialog(1);
                        }
                    }
                }
            }
        });
    }


}
