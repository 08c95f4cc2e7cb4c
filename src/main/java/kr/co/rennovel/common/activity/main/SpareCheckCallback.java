/*
 * Turns the reply to the spare entry check (menu 5), which MainActivity.openMenu starts, into a
 * screen change or a dialog, chosen by the ApiResponse status. SpareRetryListener,
 * SpareLoginListener and SpareEntryListener handle the dialog buttons through this object's
 * fields.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SpareCheckCallback implements AsyncXmlFetcher.Callback {
    final MainActivity activity;
    final int menuIndex;

    SpareCheckCallback(MainActivity activity, int menuIndex) {
        this.activity = activity;
        this.menuIndex = menuIndex;
    }

    @Override
    public void onResult(ApiResponse response) {
        // openMenu leaves its progress indicator up when it starts this check, so it is dismissed
        // here first.
        activity.dismissProgress();
        AlertDialogWrapper dialog;

        if (response == null) {
            // 네트워크 오류 → 재시도 팝업
            dialog = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
            dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
            dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
            dialog.setCallback(new SpareRetryListener(this));
        } else if (response.getStatus() == 999) {
            // 확인 시 로그인 화면으로 이동
            dialog = AlertDialogWrapper.createNotify(activity, response.getBody());
            dialog.show();
            dialog.setCallback(new SpareLoginListener(this));
            return;
        } else if (response.getStatus() == 200) {
            // 진입 가능한 경우
            activity.startActivity(new Intent(activity, SpareActivity.class));
            return;
        } else if (response.getStatus() != 201) {
            // Any status other than 999, 200 and 201 only shows the server text, with no listener,
            // so no screen opens.
            dialog = AlertDialogWrapper.createNotify(activity, response.getBody());
        } else {
            // 확인 후 진입
            dialog = AlertDialogWrapper.createNotify(activity, response.getBody());
            dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
            dialog.setCallback(new SpareEntryListener(this));
        }
        dialog.show();
    }
}
