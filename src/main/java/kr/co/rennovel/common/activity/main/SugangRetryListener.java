/*
 * Retries the sugang check after a failed request: POSITIVE calls openMenu with the stored index,
 * which shows progress and fetches again. NEGATIVE takes no action.
 */
package kr.co.rennovel.common.activity.main;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SugangRetryListener implements AlertDialogWrapper.ButtonCallback {
    final SugangCheckCallback owner;

    SugangRetryListener(SugangCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        if (AlertDialogWrapper.ButtonType.POSITIVE == which) {
            owner.activity.openMenu(owner.menuIndex);
        } else if (AlertDialogWrapper.ButtonType.NEGATIVE == which) {
        }
    }
}
