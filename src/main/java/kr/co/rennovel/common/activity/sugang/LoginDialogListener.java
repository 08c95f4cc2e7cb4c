/*
 * Dialog button handler for the re-login prompt. A positive tap opens LoginActivity and closes the
 * activity held by the SaveCallback.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class LoginDialogListener implements AlertDialogWrapper.ButtonCallback {
    final SaveCallback saveCallback;

    LoginDialogListener(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            Intent intent = new Intent(this.saveCallback.activity, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            saveCallback.activity.startActivity(intent);
            saveCallback.activity.finish();
        }
    }
}
