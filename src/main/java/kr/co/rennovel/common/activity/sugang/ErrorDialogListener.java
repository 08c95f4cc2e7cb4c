/*
 * Runs when a result dialog from DetailSaveCallback is closed, whichever button was pressed.
 * Status 200 finishes the detail screen, status 300 opens the retake web screen with the saved
 * lecture code and bunban, and any other status does nothing.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class ErrorDialogListener implements AlertDialogWrapper.ButtonCallback {
    final DetailSaveCallback callback;
    final ApiResponse response;

    ErrorDialogListener(DetailSaveCallback callback, ApiResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (this.response.getStatus() == 200) {
            this.callback.activity.finish();
        } else if (this.response.getStatus() == 300) {
            this.callback.activity.openReSugangWeb(this.callback.lectureCode, this.callback.bunban);
        }
    }
}
