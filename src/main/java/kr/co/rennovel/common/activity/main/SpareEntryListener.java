/*
 * Handles the confirm dialog shown for status 201 of the spare check by opening SpareActivity,
 * with no database refresh.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class SpareEntryListener implements AlertDialogWrapper.ButtonCallback {
    final SpareCheckCallback owner;

    SpareEntryListener(SpareCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        // The button type is not checked, so any button this dialog reports leads into the screen.
        owner.activity.startActivity(new Intent(owner.activity, SpareActivity.class));
    }
}
