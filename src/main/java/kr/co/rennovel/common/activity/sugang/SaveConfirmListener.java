/*
 * On OK of the status-301 confirm dialog, resends the save with the activity's extraMessage
 * appended to the original extra; cancel does nothing.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SaveConfirmListener implements AlertDialogWrapper.ButtonCallback {
    final DetailSaveCallback callback;

    SaveConfirmListener(DetailSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
            String lectCd = this.callback.lectureCode;
            String bunban = this.callback.bunban;
            StringBuilder builder = new StringBuilder();
            String extra = this.callback.extra;
            // A null extra becomes empty so that only extraMessage is sent. For example, extra
            // '&a=1' and extraMessage '&re=Y' give '&a=1&re=Y', which requestSugangSave appends
            // raw to the URL.
            if (extra == null) {
                extra = "";
            }

            this.callback.activity.requestSugangSave(lectCd, bunban, builder.append(extra).append(this.callback.activity.extraMessage).toString());
            return;
        }
        if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
        }
    }
}
