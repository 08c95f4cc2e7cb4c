/*
 * Dialog handler attached to save-result messages. Whatever button is pressed, it opens the
 * re-application web screen for the saved lecture and bunban, but only when the stored response
 * status is 300.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class ReSugangDialogListener implements AlertDialogWrapper.ButtonCallback {
    final SaveCallback saveCallback;
    final ApiResponse response;

    ReSugangDialogListener(SaveCallback saveCallback, ApiResponse response) {
        this.saveCallback = saveCallback;
        this.response = response;
    }

    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (response.getStatus() == 300) {
            saveCallback.activity.openReSugangWeb(this.saveCallback.lecture, this.saveCallback.bunban);
        }
    }
}
