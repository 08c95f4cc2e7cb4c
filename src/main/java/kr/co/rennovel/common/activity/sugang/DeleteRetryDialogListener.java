package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * Reconnect resends the same delete directly, skipping the QuaviFen gate. Cancel does nothing.
 */
class DeleteRetryDialogListener implements AlertDialogWrapper.ButtonCallback {
	final DeleteCallback callback;

	DeleteRetryDialogListener(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
		if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
			callback.activity.deleteLecture(callback.lecture, callback.bunban);
		} else if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
		}
	}
}
