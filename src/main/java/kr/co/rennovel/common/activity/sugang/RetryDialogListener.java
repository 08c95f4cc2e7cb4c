/*
 * Handler for the connection-failure dialog. A positive tap resends the same save with the
 * lecture, bunban and extra held by the SaveCallback, and a negative tap does nothing.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class RetryDialogListener implements AlertDialogWrapper.ButtonCallback {
    final SaveCallback saveCallback;

    RetryDialogListener(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            this.saveCallback.activity.saveLecture(saveCallback.lecture, saveCallback.bunban, saveCallback.extra);
        } else if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
        }
    }
}
