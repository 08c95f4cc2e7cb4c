/*
 * Handles the confirm dialog shown for status 201 of the core check: it refreshes the local
 * database, then opens CoreActivity.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class CoreEntryListener implements AlertDialogWrapper.ButtonCallback {
    final CoreCheckCallback owner;

    CoreEntryListener(CoreCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        // The button type is not checked, so any button this dialog reports leads into the screen.
        owner.activity.refreshDatabase();
        owner.activity.startActivity(new Intent(owner.activity, CoreActivity.class));
    }
}
