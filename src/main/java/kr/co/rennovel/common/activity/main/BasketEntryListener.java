/*
 * Handles the confirm dialog shown for status 201 of the basket check: it refreshes the local
 * database, then opens the basket screen.
 */
package kr.co.rennovel.common.activity.main;

import android.content.Intent;

import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class BasketEntryListener implements AlertDialogWrapper.ButtonCallback {
    final BasketCheckCallback owner;

    BasketEntryListener(BasketCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onButtonClick(AlertDialogWrapper.ButtonType which) {
        // The button type is not checked, so any button this dialog reports leads into the screen.
        owner.activity.refreshDatabase();
        owner.activity.startActivity(new Intent(owner.activity, BasketActivity.class));
    }
}
