package kr.co.rennovel.common.activity.sugang;

import android.content.Intent;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * 빠른 수강신청 처리후 결과를 사용자에게 표시하고 이벤트 처리
 */
class QuickSaveHandler implements AsyncXmlFetcher.Callback {
	/**
	 * Reply codes: null means no reply and offers a reconnect, 999 sends the user to login,
	 * 300 and 301 carry "message@extra" bodies, and 118 starts the macro check. Any other code is
	 * shown as is.
	 */
	final SugangActivityTab2 activity;
	final String lectCode;
	final String bunban;

	QuickSaveHandler(SugangActivityTab2 activity, String lectCode, String bunban) {
		this.activity = activity;
		this.lectCode = lectCode;
		this.bunban = bunban;
	}

	@Override
	public void onResult(ApiResponse response) {
		// Dismissed first on every outcome, which pairs with showProgress in requestSugang.
		activity.dismissProgress();
		// The ticket is used by one request only. Any reply clears it, and a new 118 check is
		// needed to get another.
		activity.ticket = null;
		
		if (response == null) {
			AlertDialogWrapper alert = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
			alert.setPositiveButton(AppConfig.messages.getText("text_reconnect")); // 재연결
			alert.setNegativeButton(AppConfig.messages.getText("text_cancel"));	// 취소

			alert.setCallback(new QuickRetryDialogListener(this));
			alert.show();
		} else if (response.getStatus() == 999) {
			// 로그인으로 이동
			AlertDialogWrapper alert = AlertDialogWrapper.createNotify(activity, response.getBody());
			alert.show();
			alert.setCallback(new QuickLoginRedirectListener(this));
		} else {
			AlertDialogWrapper alert = null;
			if(response.getStatus() == 300) {
				String[] arr = response.getBody().split("@");
				String message = "";
				if(arr.length > 0) {
					message = arr[0];
					// Removes "message@" and keeps the rest. For example, "Full@x=1" gives "x=1".
					// A body like "@x=1" leaves an empty message and opens the re-sugang screen
					// directly.
					activity.extraData = response.getBody().replace(message + "@", "");
				}
				if("".equals(message)) {
					activity.startReSugangWeb(lectCode, bunban);
				} else {
					alert = AlertDialogWrapper.createNotify(activity, message);
					alert.show();
				}
			} else if(response.getStatus() == 301) {
				String[] arr = response.getBody().split("@");
				String message = "";
				if(arr.length > 0) {
					message = arr[0];
					activity.extraData = response.getBody().replace(message + "@", "");
				}
				AlertDialogWrapper alert1 = AlertDialogWrapper.createNotify(activity, message);
				alert1.setPositiveButton(AppConfig.messages.getText("text_ok"));
				alert1.setNegativeButton(AppConfig.messages.getText("text_cancel"));

				alert1.setCallback(new QuickExtraRetryDialogListener(this));
				alert1.show();
			} else if(response.getStatus() == 118) {
				// Status 118 keeps the body as the pending ticket and starts SugangMacro with
				// request code 1. The save is resent in onActivityResult.
				activity.pendingTicket = response.getBody();
				Intent intent = new Intent(activity, SugangMacro.class);
				activity.startActivityForResult(intent, 1);
			} else {
				alert = AlertDialogWrapper.createNotify(activity, response.getBody());
				alert.show();
			}

			// 결과 메세지 확인 시 입력 초기화 또는 재수강 화면 이동 콜백 설정
			if (alert != null) {
				// 301 and 118 set no dialog here, so only 300 with a message and the remaining codes
				// reach this.
				alert.setCallback(new QuickResultDialogListener(this, response));
			}
		}
	}

}
