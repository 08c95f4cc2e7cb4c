/*
 * Handles the status 999 dialog after a save. A positive press opens LoginActivity with CLEAR_TOP
 * and SINGLE_TOP, so a login screen already in the task is reused and the activities above it are
 * cleared, then closes the basket screen. Other buttons do nothing.
 */
package kr.co.rennovel.common.activity.basket;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

class LoginDialogListener implements ButtonCallback {
    final SaveResponseHandler handler;
    
    LoginDialogListener(SaveResponseHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void onButtonClick(ButtonType btn) {
        if (ButtonType.POSITIVE == btn) {
            Intent intent = new Intent(handler.activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            handler.activity.startActivity(intent);
            handler.activity.finish();
        }
    }
}
