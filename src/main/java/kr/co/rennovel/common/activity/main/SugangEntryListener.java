/*
 * Handles the confirm dialog shown for status 201 of the sugang check: it refreshes the local
 * database, then opens SugangActivity.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.activity.sugang.SugangActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SugangEntryListener implements AlertDialogWrapper.ButtonCallback {
    final SugangCheckCallback owner;

    SugangEntryListener(SugangCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        // The button type is not checked, so any button this dialog reports leads into the screen.
        owner.activity.refreshDatabase();
        owner.activity.startActivity(new Intent(owner.activity, SugangActivity.class));
    }
}
