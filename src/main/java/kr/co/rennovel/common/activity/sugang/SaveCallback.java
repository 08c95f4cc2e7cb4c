/*
 * Receives the result of a save started by SugangActivityTab1.saveLecture and turns it into UI.
 * That can be a retry dialog, a login prompt, a success message with list or button updates, the
 * re-application path, a confirmation dialog or the macro-check screen. It keeps the request's
 * lecture, bunban, extra and basketOption so its dialog listeners can repeat or extend the same
 * save. It reads and writes the activity's package-private fields directly.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.security.StyleUtils;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.StringIds;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SaveCallback implements AsyncXmlFetcher.Callback {
    final SugangActivityTab1 activity;
    final QueryResult.Row lecture;
    final String bunban;
    final String extra;
    /**
     * Read from config when the save starts. "R" removes the saved row from the list after
     * success, and "D" greys out the row's two buttons.
     */
    final String basketOption;

    SaveCallback(SugangActivityTab1 activity, QueryResult.Row lecture, String bunban, String extra, String basketOption) {
        this.activity = activity;
        this.lecture = lecture;
        this.bunban = bunban;
        this.extra = extra;
        this.basketOption = basketOption;
    }

    public void onResult(final ApiResponse result) {
        activity.dismissProgress();     // 프로그레스바 제거
        // A ticket serves one save request. It is cleared on every result, so a later save carries
        // one only if onActivityResult sets it again.
        activity.ticket = null;

        AlertDialogWrapper alert = null;

        // A null result is treated as a connection failure, and the retry dialog resends with the
        // same arguments.
        if (result == null) {
            alert = AlertDialogWrapper.createNotify(activity,
                            AppConfig.messages.getText("alert_msg_07"));
            alert.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
            alert.setNegativeButton(AppConfig.messages.getText("text_cancel"));
            alert.setCallback(new RetryDialogListener(this));
            alert.show();
        } else {
            if(result.getStatus() == 999){	//로그인 다시하세요?
                alert = AlertDialogWrapper.createNotify(activity, result.getBody());
                alert.show();
                alert.setCallback(new LoginDialogListener(this));
            }
            else{
                if (result.getStatus() == 200) {
                    AppConfig.logger.debug(this.getClass().getName(), "[MOVE] lectCd : " + lecture.getCode());
                    alert = AlertDialogWrapper.createNotify(activity, result.getBody());
                    alert.show();

                    // The saved row is removed and the title totals are recomputed from the rows
                    // that remain.
                    if ("R".equals(basketOption)) {
                        activity.adapter.remove(lecture);
                        activity.adapter.notifyDataSetChanged();
                        activity.updateTitle();
                    } else if("D".equals(basketOption)) {
                        String gbn = (String) activity.clickedView.getTag(StringIds.tag_gbn);

                        // The tapped button's parent is its row layout, so both buttons of that
                        // row are found there. Each is restyled in its own try block, so a failed
                        // lookup of one does not stop the other.
                        RelativeLayout layout = (RelativeLayout)activity.clickedView.getParent();

                        try{
                            AppConfig.logger.debug("devlog", "첫번째 버튼 disable...............");
                            Button button = (Button) layout.findViewById(ViewIds.button);
                            StyleUtils.applyButtonStyle(button, AppConfig.config.getString("btn_sg_bk_save_1_disable"));
                            // Tags "3" and "4" make the click listener treat the button as
                            // disabled with no message, so later taps are ignored.
                            layout.findViewById(ViewIds.button).setTag(StringIds.tag_gbn, "3");

                        }catch(Exception em){
                            AppConfig.logger.debug("devlog", "첫번째 버튼 disable"+em.getMessage());
                        }

                        try{
                            AppConfig.logger.debug("devlog", "두번째 버튼 disable...............");
                            Button button2 = (Button) layout.findViewById(ViewIds.button2);
                            StyleUtils.applyButtonStyle(button2, AppConfig.config.getString("btn_sg_bk_save_2_disable"));
                            layout.findViewById(ViewIds.button2).setTag(StringIds.tag_gbn, "4");

                        }catch(Exception em){
                            AppConfig.logger.debug("devlog", "두번째 버튼 disable"+em.getMessage());
                        }
                        activity.updateTitle();
                    }
                } else {
                    if (result.getStatus() == 300) {
                        // The body is split at the first "@": the text before it is the message
                        // and the rest goes to activity.extraParam. For example, "Full@&x=1" gives
                        // message "Full" and extraParam "&x=1", while "@&x=1" gives an empty
                        // message and opens the web screen at once.
                        String[] parts = result.getBody().split("@");
                        String message = "";
                        if(parts.length > 0) {
                            message = parts[0];
                            activity.extraParam = result.getBody().replace(message+"@", "");
                        }
                        if("".equals(message)) {
                            // 웹 화면 오픈
                            activity.openReSugangWeb(lecture, bunban);
                        }else {
                            alert = AlertDialogWrapper.createNotify(activity, message);
                            alert.show();
                        }
                    }else if(result.getStatus() == 301) {
                        // This uses the same split as status 300, but here the message always goes
                        // into a confirmation dialog, even when it is empty.
                        String[] parts = result.getBody().split("@");
                        String message = "";
                        if(parts.length > 0) {
                            message = parts[0];
                            activity.extraParam = result.getBody().replace(message+"@", "");
                        }
                        // This dialog is not stored in alert, so its SaveConfirmDialogListener is not
                        // replaced below.
                        AlertDialogWrapper confirm = AlertDialogWrapper.createNotify(activity, message);
                        confirm.setPositiveButton(AppConfig.messages.getText("text_ok"));
                        confirm.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                        confirm.setCallback(new SaveConfirmDialogListener(this));
                        confirm.show();

                    }else if(result.getStatus() == 118){	// 매크로 확인
                        // The body is held as pendingTicket. It becomes the active ticket only
                        // when SugangMacro returns result 200 to onActivityResult.
                        activity.pendingTicket = result.getBody();

                        Intent intent = new Intent(activity.context, SugangMacro.class);
                        activity.startActivityForResult(intent, 1);
                    }else{
                        alert = AlertDialogWrapper.createNotify(activity, result.getBody());
                        alert.show();
                    }
                }

                // Every dialog stored in alert on this branch (success, a status 300 message,
                // other statuses) gets this listener, and it acts only when the status is 300.
                if (alert != null) {
                    alert.setCallback(new ReSugangDialogListener(this, result));
                }
            }
        }
    }
}
