/*
 * Handles the button on the notice QuickSaveHandler shows for a 999 reply. The positive button
 * opens the login screen and closes this registration screen, and any other button does nothing.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class QuickLoginRedirectListener implements AlertDialogWrapper.ButtonCallback {
	final QuickSaveHandler handler;

	QuickLoginRedirectListener(QuickSaveHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType type) {
		if (AlertDialogWrapper.ButtonType.POSITIVE == type) {
			Intent intent = new Intent(handler.activity, LoginActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a LoginActivity already in the task is reused and the
			// activities above it are closed, rather than a new login screen being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			handler.activity.startActivity(intent);
			handler.activity.finish();;
		}
	}
}
