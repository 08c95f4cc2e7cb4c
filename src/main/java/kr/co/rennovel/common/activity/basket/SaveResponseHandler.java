/*
 * Receives the reply to one sendSaveRequest call and picks the follow-up dialog by status. It
 * keeps the request's activity, lecture code, section and extra params so that the listener
 * classes can resend the save or navigate. No reply offers a retry, and 999 leads to login. For
 * 300 and 301 the body is split at "@" into a message and extraData; any other status shows the
 * body as a notice.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * Handle save response with error recovery
 */
class SaveResponseHandler implements AsyncXmlFetcher.Callback {
	final BasketActivityTab1Detail activity;
    final String lectCd;
    final String bunban;
    final String extraParams;
    
    SaveResponseHandler(BasketActivityTab1Detail activity, String lectCd, String bunban, String extraParams) {
        this.activity = activity;
        this.lectCd = lectCd;
        this.bunban = bunban;
        this.extraParams = extraParams;
    }
	
	@Override
	public void onResult(ApiResponse response) {
					// The progress shown by sendSaveRequest is dismissed first, on every path.
					activity.dismissProgress();
					if(response == null) {
						//No response
						AlertDialogWrapper adw1 = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
						adw1.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
						adw1.setNegativeButton(AppConfig.messages.getText("text_cancel"));
						adw1.setCallback(new RetryDialogListener(SaveResponseHandler.this));
						adw1.show();
						
					} else if(response.getStatus() == 999) {
							AlertDialogWrapper adw = AlertDialogWrapper.createNotify(activity, response.getBody());
							adw.show();
							adw.setCallback(new LoginDialogListener(SaveResponseHandler.this));
					} else {
						AlertDialogWrapper adw = null;
						if((response.getStatus() == 300)){
							
							// A body "Go@k=1" gives msg "Go" and extraData "k=1". A body "@k=1"
							// gives an empty msg, which opens the web screen at once. A body with
							// no "@" leaves extraData equal to the whole body.
							String[] arr   = response.getBody().split("@");
							
							String msg = "";
							if(arr.length>0) {
								msg = arr[0];
								activity.extraData = response.getBody().replace(msg+"@", "");
							}
							
							if("".equals(msg)) {
								activity.openReSugangWeb(lectCd,bunban);
							} else {
								adw = AlertDialogWrapper.createNotify(activity, msg);
								adw.show();
							}
						}else if (response.getStatus() == 301){
							String[] arr   = response.getBody().split("@");

							String msg = "";
							if(arr.length>0) {
								msg = arr[0];
								activity.extraData = response.getBody().replace(msg+"@", "");
							}
							
							// Status 301 always asks for confirmation, even when msg is empty.
							AlertDialogWrapper confirmAdw = AlertDialogWrapper.createNotify(activity, msg);
							confirmAdw.setPositiveButton(AppConfig.messages.getText("text_ok"));
							confirmAdw.setNegativeButton(AppConfig.messages.getText("text_cancel"));
							confirmAdw.setCallback(new SaveConfirmListener(SaveResponseHandler.this));								
							confirmAdw.show();
						} else {
							adw = AlertDialogWrapper.createNotify(activity, response.getBody());
							adw.show();
						}
						
						if(adw != null) {
							// Only the notices from a 300 reply with a message and from other
							// statuses get ErrorDialogListener; the 301 dialog has its own
							// listener.
							adw.setCallback(new ErrorDialogListener(SaveResponseHandler.this, response));
						}
						
					}
	}
}
