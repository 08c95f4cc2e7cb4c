package kr.co.rennovel.common.activity.sugang;

import app.security.StyleUtils;
import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * 수강신청 탭2 - 빠른입력
 */
public class SugangActivityTab2 extends BaseActivity implements Refreshable {

	/**
	 * Set to this activity in onCreate and used as the context for dialogs, the keyboard service
	 * and intents.
	 */
	private Context context;

	// 개설구분 - "bunbanYN" 이 "Y"일때만 활성화 해준다.
	private String bunbanYn = AppConfig.config.getString("bunbanYN");

	// 분반 textview
	private TextView subjectBanView;
	// 과목코드
	EditText lectCdEdit;
	// 분반
	EditText lectBanEdit;
	// 빠른등록 버튼
	private Button quickSaveButton;

	private HeaderView headerView;

	private QuaviFenClient quaviFen;
	/**
	 * Filled by QuickSaveHandler from a 300 or 301 reply as the body with "message@" removed. For
	 * example, "Full@x=1" gives "x=1". It is passed to the re-sugang web screen and to the 301
	 * retry.
	 */
	String extraData;

	// macro ticket
	String ticket;
	/**
	 * Ticket from a status 118 reply. It is copied into ticket only after SugangMacro returns
	 * result "200".
	 */
	String pendingTicket;  // 매크로 액티비티 전달용
	private String pendingCode;        // 콜백 전달용 과목코드
	private String pendingBunban;      // 콜백 전달용 분반
	
	/**
	 * 빠른등록 이벤트
	 */
	protected View.OnClickListener quickSaveClickListener = new View.OnClickListener() {
		// Checks the input, then goes through QuaviFen before sending. The ban field is required
		// and sent only when bunbanYN is "Y".
		public void onClick(View v) {
			// 과목코드
			String lectCd = lectCdEdit.getText().toString().trim();
			// 분반
			String lectBan = lectBanEdit.getText().toString().trim();
			
			AppState appState = AppState.getInstance();
			UnivList.UnivEntry univEntry = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());

			// An empty or all-blank code stops here, because trim() leaves it with length 0.
			if(lectCd.length() < 1) {
				AlertDialogWrapper.createNotify(context, AppConfig.messages.getText("alert_msg_10")).show();
				return;
			}

			// 분반코드 설정인 경우 분반 입력 확인
			if (bunbanYn.equalsIgnoreCase("Y") && lectBan.length() < 1) {
				AlertDialogWrapper.createNotify(context, AppConfig.messages.getText("alert_msg_11")).show();
				return;
			}

			// 분반코드 설정인 경우만 분반 요청변수 추가
			String bunban = (bunbanYn.equalsIgnoreCase("Y")) ? lectBan : null;

			// These are kept so that a save stopped by a status 118 check can be sent
			// again from onActivityResult.
			pendingCode = lectCd;
			pendingBunban = bunban;

			checkQuaviFenAndRequest(lectCd, bunban);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 comes from the SugangMacro screen started for a status 118 reply. Only a
		// "200" result reuses the pending ticket and resends the pending save.
		if (resultCode == 1) {
			if (StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
				this.ticket = this.pendingTicket;
				checkQuaviFenAndRequest(this.pendingCode, this.pendingBunban);
			} else {
				this.ticket = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while QuaviFen is not idle, so the screen is not left in the middle of
		// a queued request.
		if (quaviFen.isIdle()) {
			super.onBackPressed();
		} else {
			// NO OP.
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist while
		// BaseActivity.onCreate runs.
		setContentView(LayoutIds.sugang_tab2);
		
		super.onCreate(savedInstanceState);
		
		headerView = (HeaderView) findViewById(ViewIds.headerView);
		// 수강신청 구분
		String sugangGbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(1, 2);

		if("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}
		
		context = this;

		// QuaviFen init
		quaviFen = new QuaviFenClient(this);

		// DB 파일이 없으면 알림 후 종료
		String dbPath = this.getFilesDir().getAbsolutePath() + "/sqlite.db";
		File file = new File(dbPath);
		
		// If sqlite.db is missing, alert_msg_03 is shown and the activity finishes on any button.
		// The rest of onCreate still runs in the meantime.
		if(!file.exists()) {
			AlertDialogWrapper alert = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_03"));
			alert.show();
			alert.setCallback(new AlertDialogWrapper.ButtonCallback() {
				@Override
				public void onButtonClick(AlertDialogWrapper.ButtonType type) {
					finish();
				}
			});
		}

		// 과목코드 text설정
		TextView subjectCodeView = (TextView) this.findViewById(ViewIds.txtSubjectcode);

		subjectBanView = (TextView) this.findViewById(ViewIds.lectBanImage);
		lectCdEdit = (EditText) this.findViewById(ViewIds.lectCdText);
		lectBanEdit = (EditText) this.findViewById(ViewIds.lectBanText);

		quickSaveButton = (Button) this.findViewById(ViewIds.quickSave);
		StyleUtils.applyButtonStyle(quickSaveButton, AppConfig.config.getString("btn_quick_sugang"));
		quickSaveButton.setOnClickListener(quickSaveClickListener);

		AppState appState = AppState.getInstance();
		appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());

		// Unless bunbanYN is "Y", the ban label and field are hidden, matching the check in the
		// click listener.
		if(!bunbanYn.equalsIgnoreCase("Y")) {
			subjectBanView.setVisibility(android.view.View.GONE);
			lectBanEdit.setVisibility(android.view.View.GONE);
		}
	}

	@Override
	protected void onStartLoad() {
		HeaderView headerView = (HeaderView) this.findViewById(ViewIds.headerView);
		headerView.setTitle(AppConfig.messages.getText("title_sugang"), true, false);

		TextView subjectCodeView = (TextView) this.findViewById(ViewIds.txtSubjectcode); 
		TextView lectBanImageView = (TextView) this.findViewById(ViewIds.lectBanImage); 
		
		subjectCodeView.setText(AppConfig.messages.getText("app_text01"));
		lectBanImageView.setText(AppConfig.messages.getText("app_text02"));

		Button btnQuickSave = (Button) this.findViewById(ViewIds.quickSave);
	}

	/**
	 * 수강신청 code 와 분반을 이용하여 server request 전송함
	 */
	final void requestSugang(String lectCode, String bunban, String extraData) {
		// QuickSaveHandler dismisses this on every result, and the catch below dismisses it if
		// building the request throws.
		showProgress();
		refresh();

		AppState appState = AppState.getInstance();
		UnivList.UnivEntry univEntry = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());

		try {
			// URL 생성
			String url = UrlBuilder.buildUrl(univEntry, "/sugang?attribute=sugangSave");

			// parameter add
			String param = new String ("&lectCd="		+ urlEncode(lectCode));
			if (bunban != null) {
				param = param + new String ("&bunban="+ URLEncoder.encode(bunban, "UTF-8"));
			}
			
			if (extraData != null) {
				param += new String(extraData);
			}

			if (ticket != null) {
				param += new String("&ticket=" + ticket);
			}

			// 수강신청 요청
			new MessageXmlParser().fetchAsync(url+param, new QuickSaveHandler(this, lectCode, bunban));
		} catch (Exception e) {
			dismissProgress();
			e.printStackTrace();
		}
	}

	/**
	 * 키보드 감추기
	 */
	@Override
	public void refresh() {
		// Both fields are cleared, since either one may hold focus.
		InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(lectCdEdit.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(lectBanEdit.getWindowToken(), 0);
	}
	
	/**
	 * Opens the re-sugang web screen with the encoded code, the ban and the extraData saved from
	 * the last 300 or 301 reply. An encoding failure is only logged, and the screen still opens.
	 */
	protected void startReSugangWeb(String lectCode, String bunban) {
		Intent intent = new Intent(context, SugangActivityReSugangWeb.class);
		
		try {
			intent.putExtra("lectCd", urlEncode(lectCode));
			intent.putExtra("bunban", bunban);
			intent.putExtra("extra", extraData);
		} catch (Exception e) {
			AppConfig.logger.debug("alex", "error" + e.getMessage());
		}
		
		startActivity(intent);
	}
	
	/**
	 * When QuaviFen is on, its ids come from comma-separated config lists at the index of the
	 * SAVE action code. Error and success both send the request; only a redirect blocks it with a
	 * notice.
	 */
	public void checkQuaviFenAndRequest(final String lectCode, final String bunban) {
		// quavifen
		if (quaviFen.quaviFenOn) {
			final int crudCode = AppConfig.ListAction.SAVE.getCode();

			String nfSidSugang = AppConfig.config.getString("nfSidSugang");
			String nfAidSugang = AppConfig.config.getString("nfAidSugang");
			String nfBidSugang = AppConfig.config.getString("nfBidSugang");
			String nfPage = AppConfig.config.getString("nfPageSugang");

			quaviFen.sessionId = StyleUtils.getSplitPart(nfSidSugang, crudCode, ",");
			quaviFen.appId = StyleUtils.getSplitPart(nfAidSugang, crudCode, ",");
			quaviFen.extraFlag = StyleUtils.getSplitPart(nfBidSugang, crudCode, ",");
			quaviFen.extraParams = AppState.getInstance().getAccount().getNid();

			// nfPage holds one flag per action code. An 'N' at the SAVE position turns the queue
			// off, while a null or shorter string leaves it on. For example, "YYYN" would disable
			// it if the code were 3.
			quaviFen.setEnabled(! (nfPage != null && nfPage.length() > crudCode && nfPage.charAt(crudCode) == 'N'));
		}
		
		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onError(String message) {
				// A QuaviFen error does not block saving, so the request is sent anyway.
				requestSugang(lectCode, bunban, null);
			}
			
			@Override
			public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
				requestSugang(lectCode, bunban, null);
			}
			
			@Override
			public void onRedirect(String message) {
				// QuaviFen 차단 알림
				AlertDialogWrapper.create(context,
						AppConfig.messages.getText("alert_title_quavifen_block"),
						AppConfig.messages.getText("alert_msg_quavifen_block")).show();
			}
		});
	}
}
