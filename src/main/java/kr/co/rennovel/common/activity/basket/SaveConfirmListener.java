/*
 * Handles the status 301 confirmation. OK resends the save with the handler's extra params, or an
 * empty string when they are null, followed by the activity's extraData, which SaveResponseHandler
 * set from that reply. Cancel does nothing.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

class SaveConfirmListener implements ButtonCallback {
    final SaveResponseHandler handler;
    
    SaveConfirmListener(SaveResponseHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onButtonClick(ButtonType btn) {
        if (ButtonType.POSITIVE == btn) {
            handler.activity.sendSaveRequest(handler.lectCd, handler.bunban, 
                (handler.extraParams == null? "" : handler.extraParams) + handler.activity.extraData);
        } else if (ButtonType.NEGATIVE == btn) {
            // No action on cancel
        }
    }
}
