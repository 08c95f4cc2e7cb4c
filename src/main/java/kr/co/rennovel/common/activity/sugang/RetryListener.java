/*
 * On the reconnect button, resends the save with the same lecture code, bunban and extra that the
 * failed request carried; cancel does nothing. The ticket was already cleared by
 * DetailSaveCallback, so the retry goes out without one.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

// DetailSaveCallback 내부 콜백 클래스들
class RetryListener implements AlertDialogWrapper.ButtonCallback {
    final DetailSaveCallback callback;

    RetryListener(DetailSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            this.callback.activity.requestSugangSave(this.callback.lectureCode, this.callback.bunban, this.callback.extra);
            return;
        }
        if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
        }
    }
}
