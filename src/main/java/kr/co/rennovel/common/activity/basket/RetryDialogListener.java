/*
 * Handles the no-reply dialog after a save. Positive resends the same save through sendSaveRequest
 * with the lecture, section and extra params kept in the handler; negative closes the activity.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

class RetryDialogListener implements ButtonCallback {
    final SaveResponseHandler handler;
    
    RetryDialogListener(SaveResponseHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onButtonClick(ButtonType btn) {
        if (ButtonType.POSITIVE == btn) {
            handler.activity.sendSaveRequest(handler.lectCd, handler.bunban, handler.extraParams);
        } else if (ButtonType.NEGATIVE == btn) {
            handler.activity.finish();
        }
    }
}
