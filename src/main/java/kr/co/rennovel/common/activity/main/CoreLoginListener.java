/*
 * Sends the user back to login when the notice shown for status 999 of the core check is
 * confirmed.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class CoreLoginListener implements AlertDialogWrapper.ButtonCallback {
    final CoreCheckCallback owner;

    CoreLoginListener(CoreCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        // Only POSITIVE acts. CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task
        // and drops the activities above it, and finish() closes the main screen too.
        if (AlertDialogWrapper.ButtonType.POSITIVE == which) {
            Intent loginIntent = new Intent(owner.activity, LoginActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            owner.activity.startActivity(loginIntent);
            owner.activity.finish();
        }
    }
}
