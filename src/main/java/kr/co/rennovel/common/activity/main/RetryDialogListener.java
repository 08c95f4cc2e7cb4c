/*
 * The reconnect button of the resource-check error dialog reruns checkResourceUpdate for the same
 * activity and university. Cancel does nothing, leaving the user on the login screen.
 */
package kr.co.rennovel.common.activity.main;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class RetryDialogListener implements AlertDialogWrapper.ButtonCallback {
    final ResourceCheckCallback checkCallback;

    RetryDialogListener(ResourceCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType option) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == option) {
            checkCallback.activity.checkResourceUpdate(checkCallback.univ);
        } else if (AlertDialogWrapper.ButtonType.NEGATIVE == option) {
        }
    }
}
