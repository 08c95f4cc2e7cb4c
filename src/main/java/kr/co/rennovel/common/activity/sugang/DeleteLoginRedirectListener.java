/*
 * On the positive button of the re-login notice from DeleteCallback, opens LoginActivity and
 * finishes the sugang screen; other buttons leave the screen open.
 */
package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class DeleteLoginRedirectListener implements AlertDialogWrapper.ButtonCallback {
	final DeleteCallback callback;

	DeleteLoginRedirectListener(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
		if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
			Intent intent = new Intent(callback.activity, LoginActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the back stack and
			// drops the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			callback.activity.startActivity(intent);
			callback.activity.finish();
		}
	}
}
