/*
 * Receives the parsed reply to a save sent by BasketActivityTab2.requestSugang and turns it into
 * dialogs. It keeps the course code and section so the retry and follow-up listeners can resend or
 * forward them. A null reply offers to reconnect and 999 leads to login. For 300 and 301 the body
 * is split at "@" into a message and extraData, and any other status shows the body as is.
 */
package kr.co.rennovel.common.activity.basket;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * 장바구니 수강신청 처리후 결과를 사용자에게 표시하고 이벤트 처리
 */
class ResultHandler implements AsyncXmlFetcher.Callback {
	final BasketActivityTab2 activity;
	final String lectCode;
	final String bunban;

	ResultHandler(BasketActivityTab2 activity, String lectCode, String bunban) {
		this.activity = activity;
		this.lectCode = lectCode;
		this.bunban = bunban;
	}

	@Override
	public void onResult(ApiResponse response) {
		activity.dismissProgress();
		
		// No response at all: reconnect resends through ResultRetryDialogListener without
		// extraData.
		if (response == null) {
			AlertDialogWrapper alert = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
			alert.setPositiveButton(AppConfig.messages.getText("text_reconnect")); // 재연결
			alert.setNegativeButton(AppConfig.messages.getText("text_cancel"));	// 취소

			alert.setCallback(new ResultRetryDialogListener(this));
			alert.show();
		} else if (response.getStatus() == 999) {
			// 로그인으로 이동
			AlertDialogWrapper alert = AlertDialogWrapper.createNotify(activity, response.getBody());
			alert.show();
			alert.setCallback(new LoginRedirectListener(this));
		} else {
			AlertDialogWrapper alert = null;
			if(response.getStatus() == 300) {
				// The body "Full@&x=1" gives the message "Full" and the extraData "&x=1", which
				// requestSugang later appends raw to the query. The body "@" splits to an empty
				// array, so the message stays empty.
				String[] arr = response.getBody().split("@");
				String message = "";
				if(arr.length > 0) {
					message = arr[0];
					activity.extraData = response.getBody().replace(message + "@", "");
				}
				// An empty message skips the dialog and opens the web screen at once. alert stays
				// null, so no ResultDialogListener is attached.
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
				// 301 asks for confirmation; OK resends with the stored extraData through
				// ExtraRetryDialogListener.
				AlertDialogWrapper alert1 = AlertDialogWrapper.createNotify(activity, message);
				alert1.setPositiveButton(AppConfig.messages.getText("text_ok"));
				alert1.setNegativeButton(AppConfig.messages.getText("text_cancel"));

				alert1.setCallback(new ExtraRetryDialogListener(this));
				alert1.show();
			} else {
				alert = AlertDialogWrapper.createNotify(activity, response.getBody());
				alert.show();
			}

			// 결과 메세지 확인 시 입력 초기화 또는 재수강 화면 이동 콜백 설정
			if (alert != null) {
				// Attached after show, so the button decides between clearing the inputs (200) and
				// the web screen (300).
				alert.setCallback(new ResultDialogListener(this, response));
			}
		}
	}

}
