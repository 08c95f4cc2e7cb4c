/*
 * Handles the reply to one lecture delete sent by SugangActivityTab4.deleteLecture, and keeps the
 * lecture row and bunban so the follow-up dialogs can act on them. A null reply offers reconnect,
 * which resends the same delete. Status 999 shows the server text and leads to login. Any other
 * status shows the body; then 200 removes the row and 100 rebuilds the screen.
 */
package kr.co.rennovel.common.activity.sugang;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

class DeleteCallback implements AsyncXmlFetcher.Callback {
	final SugangActivityTab4 activity;
	final QueryResult.Row lecture;
	final String bunban;

	DeleteCallback(SugangActivityTab4 activity, QueryResult.Row lecture, String bunban) {
		this.activity = activity;
		this.lecture = lecture;
		this.bunban = bunban;
	}

	@Override
	public void onResult(ApiResponse rawResponse) {
		// Progress is hidden before branching, so every outcome clears it.
		activity.dismissProgress();

		if (rawResponse == null) {
			AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(activity, AppConfig.messages.getText("alert_msg_07"));
			dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
			dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
			dialog.setCallback(new DeleteRetryDialogListener(this));
			dialog.show();
		} else if (rawResponse.getStatus() == 999) {
			// 인증 실패한 상태에서 재로그인 필요
			AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(activity, rawResponse.getBody());
			dialog.show();
			dialog.setCallback(new DeleteLoginRedirectListener(this));
		} else {
			AlertDialogWrapper.createNotify(activity, rawResponse.getBody()).show();
			if (rawResponse.getStatus() == 200) {
				// Status 200 trims the local list instead of reloading, and the credit title is
				// then recomputed from the remaining rows.
				activity.adapter.remove(lecture);
				activity.adapter.notifyDataSetChanged();
				// 학점 합계 타이틀을 갱신한다.
				activity.updateCreditSummary();
			} else if (rawResponse.getStatus() == 100) {
				// 페이지를 초기화한다.
				activity.onCreate(null);
			}
		}
	}
}
