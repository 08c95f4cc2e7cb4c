/*
 * Handler for the status 301 confirmation dialog. On a positive tap it repeats the save with the
 * activity's extraParam, taken from the 301 body, appended to the original extra, and a null extra
 * counts as empty.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SaveConfirmDialogListener implements AlertDialogWrapper.ButtonCallback {
    final SaveCallback saveCallback;

    SaveConfirmDialogListener(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {

        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            saveCallback.activity.saveLecture(this.saveCallback.lecture, this.saveCallback.bunban, (saveCallback.extra!=null?saveCallback.extra:"")+saveCallback.activity.extraParam);
        } else if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
        }
    }
}
