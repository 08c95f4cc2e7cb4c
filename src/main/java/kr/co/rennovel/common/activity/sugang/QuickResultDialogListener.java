/*
 * Acts after the result notice that QuickSaveHandler shows for a 300 reply with a message, or for
 * any code it does not list; the button pressed is ignored.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class QuickResultDialogListener implements AlertDialogWrapper.ButtonCallback {
	final QuickSaveHandler handler;
	final ApiResponse response;

	QuickResultDialogListener(QuickSaveHandler handler, ApiResponse response) {
		this.handler = handler;
		this.response = response;
	}

	@Override
	public void onButtonClick(AlertDialogWrapper.ButtonType type) {
		// For 200, both inputs are cleared for the next entry. For 300, the re-registration web
		// screen opens with the extraData kept from the reply. Other statuses leave the screen as
		// it is.
		if(response.getStatus() == 200) {
			handler.activity.lectCdEdit.setText("");
			handler.activity.lectBanEdit.setText("");
			
		} else if(response.getStatus() == 300) {
			handler.activity.startReSugangWeb(handler.lectCode, handler.bunban);
		}
	}

}
