/*
 * On the positive button of the status-999 dialog, opens the login screen and finishes the detail
 * screen; any other button leaves the screen open.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class LoginRedirectListener implements AlertDialogWrapper.ButtonCallback {
    final DetailSaveCallback callback;

    LoginRedirectListener(DetailSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            Intent intent = new Intent(this.callback.activity, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a login screen already in the task and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.callback.activity.startActivity(intent);
            this.callback.activity.finish();
        }
    }
}
