/*
 * Handles the button on a plain notice shown after a save reply. Whichever button is pressed,
 * status 300 opens the re-sugang web screen with the stored lecture and section, status 200 closes
 * the activity, and any other status does nothing.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

class ErrorDialogListener implements ButtonCallback {
    final SaveResponseHandler handler;
    final ApiResponse response;
    
    ErrorDialogListener(SaveResponseHandler handler, ApiResponse response) {
        this.handler = handler;
        this.response = response;
    }
    
    @Override
    public void onButtonClick(ButtonType btn) {
        if (response.getStatus() == 300) {
            handler.activity.openReSugangWeb(handler.lectCd, handler.bunban);
        } else if (response.getStatus() == 200) {
            handler.activity.finish();
        }
    }
}
