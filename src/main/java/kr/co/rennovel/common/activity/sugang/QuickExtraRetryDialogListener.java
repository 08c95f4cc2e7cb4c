package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class QuickExtraRetryDialogListener implements AlertDialogWrapper.ButtonCallback {
	final QuickSaveHandler handler;

	QuickExtraRetryDialogListener(QuickSaveHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType type) {
		if(AlertDialogWrapper.ButtonType.POSITIVE == type) {
			// OK resends with the extraData saved from the 301 reply, which QuickSaveHandler sets
			// before showing this dialog.
			handler.activity.requestSugang(handler.lectCode, handler.bunban, handler.activity.extraData);
		}
		else if(AlertDialogWrapper.ButtonType.NEGATIVE == type) {
			// NO OP.
		}
	}

}
