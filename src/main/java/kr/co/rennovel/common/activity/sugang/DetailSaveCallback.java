/*
 * Handles the server's reply to a registration save and turns each status into a dialog, a
 * follow-up request or a new screen. It keeps the activity and the exact code, bunban and extra
 * that were sent. The listeners it creates (retry, confirm, login, result) read those fields to
 * resend or navigate with the same values. Every reply first dismisses the activity's progress and
 * clears its one-shot ticket.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

// AsyncXmlFetcher.Callback 콜백 클래스 (requestSugangSave)
class DetailSaveCallback implements AsyncXmlFetcher.Callback {
    /**
     * The fields are package-visible because the listener classes in this package read them
     * directly.
     */
    final SugangActivityTab3Detail activity;
    final String lectureCode;
    final String bunban;
    final String extra;

    DetailSaveCallback(SugangActivityTab3Detail activity, String lectureCode, String bunban, String extra) {
        this.activity = activity;
        this.lectureCode = lectureCode;
        this.bunban = bunban;
        this.extra = extra;
    }


    @Override
    public void onResult(ApiResponse response) {
        this.activity.dismissProgress();
        // The ticket is cleared on every reply, including a null one, so a ticket obtained through
        // SugangMacro goes out with one request only.
        this.activity.ticket = null;
        // A null response offers a reconnect, and RetryListener resends the same three values.
        if (response == null) {
            AlertDialogWrapper retryDialog = AlertDialogWrapper.createNotify(this.activity, AppConfig.messages.getText("alert_msg_07"));
            retryDialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
            retryDialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
            retryDialog.setCallback(new RetryListener(this));
            retryDialog.show();
        } else if (response.getStatus() == 999) {
            AlertDialogWrapper loginDialog = AlertDialogWrapper.createNotify(this.activity, response.getBody());
            loginDialog.show();
            loginDialog.setCallback(new LoginRedirectListener(this));
        } else {
            AlertDialogWrapper resultDialog = null;
            if (response.getStatus() == 300) {
                // The text before the first '@' is the message and the rest becomes extraMessage.
                // For example, the body 'Retake?@&re=Y' gives message 'Retake?' and extraMessage
                // '&re=Y'. replace drops every occurrence of message plus '@', so with an empty
                // message every '@' in the body is removed.
                String[] parts = response.getBody().split("@");
                String message = "";
                if (parts.length > 0) {
                    message = parts[0];
                    this.activity.extraMessage = response.getBody().replace(message + "@", "");
                }

                // An empty message, as in a body that starts with '@', opens the retake web screen
                // at once. Otherwise the message is shown, and ErrorDialogListener opens that
                // screen when a button is pressed.
                if ("".equals(message)) {
                    this.activity.openReSugangWeb(this.lectureCode, this.bunban);
                } else {
                    resultDialog = AlertDialogWrapper.createNotify(this.activity, message);
                    resultDialog.show();
                }
            } else if (response.getStatus() == 301) {
                String[] parts = response.getBody().split("@");
                String message = "";
                if (parts.length > 0) {
                    message = parts[0];
                    this.activity.extraMessage = response.getBody().replace(message + "@", "");
                }

                // Pressing OK here resends the save with extraMessage appended to the original
                // extra. If the split yields no parts, extraMessage keeps its earlier value.
                AlertDialogWrapper confirmDialog = AlertDialogWrapper.createNotify(this.activity, message);
                confirmDialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
                confirmDialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                confirmDialog.setCallback(new SaveConfirmListener(this));
                confirmDialog.show();
            } else if (response.getStatus() == 118) {
                // The body is held as pendingTicket. onActivityResult copies it to ticket only
                // when SugangMacro returns result 200. The request code passed is 1, and the
                // result handler checks resultCode.
                this.activity.pendingTicket = response.getBody();
                Intent intent = new Intent(this.activity.activityContext, SugangMacro.class);
                this.activity.startActivityForResult(intent, 1);
            } else {
                resultDialog = AlertDialogWrapper.createNotify(this.activity, response.getBody());
                resultDialog.show();
            }

            // Only the 300-with-message branch and the default branch build resultDialog, so
            // ErrorDialogListener sees status 200 and 300 only through these two.
            if (resultDialog != null) {
                resultDialog.setCallback(new ErrorDialogListener(this, response));
            }
        }
    }
}
