/*
 * Callback of the reconnect dialog shown when a save returns no response: the positive button
 * resends the same course code and section with no extraData; negative does nothing.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.lib.view.AlertDialogWrapper;

class ResultRetryDialogListener implements AlertDialogWrapper.ButtonCallback {
	final ResultHandler handler;

	ResultRetryDialogListener(ResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType type) {
		if (AlertDialogWrapper.ButtonType.POSITIVE == type) {
			handler.activity.requestSugang(handler.lectCode, handler.bunban, null);
		} else if (AlertDialogWrapper.ButtonType.NEGATIVE == type) {
			// NO OP.
		}
	}

}
