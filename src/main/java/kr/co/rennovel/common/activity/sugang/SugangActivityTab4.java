package kr.co.rennovel.common.activity.sugang;

import app.security.StyleUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppConfig.ListAction;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.StringIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.LectureParser;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.model.QueryResult.Row;
import kr.co.rennovel.common.model.UnivList.UnivEntry;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * 수강신청
 */
public class SugangActivityTab4 extends BaseActivity implements Refreshable {

	private RequestLoadingView loadingView;

	private ListView listView;
	private List<Row> lectures;
	LectureAdapter adapter;
	private Context context;

	private String title;

	private QuaviFenClient quaviFen;

	private HeaderView headerView;
	private QueryResult lectureResponse;
	/**
	 * Read once when the screen is built. Only a case-insensitive "Y" makes delete requests send
	 * the row's getLectBan() as bunban; any other value sends null, which drops the parameter.
	 */
	private String bunbanYN = AppConfig.config.getString("bunbanYN");

	// 강의 삭제 실행
	final void deleteLecture(final Row lecture, String bunban) {
		// Progress stays up until DeleteCallback dismisses it on any reply. The catch below
		// dismisses it if building or sending the request throws.
		showProgress();
		UnivEntry server = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

		try {
			// 강의 하나 삭제
			StringBuilder builder = new StringBuilder(UrlBuilder.buildUrl(server, "/sugang?attribute=sugangDelete"));
			// The lecture code and bunban are URL-encoded.
			builder.append(new String("&lectCd="+urlEncode(lecture.getCode())));

			// A null bunban omits the parameter entirely rather than sending an empty value.
			if(bunban!=null) {
				builder.append(new String("&bunban="+URLEncoder.encode(bunban, "UTF-8")));
			}
			// DeleteCallback keeps the lecture and bunban so a retry can resend the same request.
			new MessageXmlParser().fetchAsync(
				builder.toString(),
				new DeleteCallback(this, lecture, bunban)
			);
		} catch (Exception ex) {
			dismissProgress();
			ex.printStackTrace();
		}
	}

	private void loadSugangList() {
		// State 1 is set while fetching. The callback moves it to 3 (no reply), 0 (rows loaded) or
		// 2 (empty result).
		loadingView.setLoadingState(1);
		UnivEntry server = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

		try {
			StringBuilder builder = new StringBuilder(UrlBuilder.buildUrl(server, "/sugang?attribute=sugangList"));
			builder.append(new String("&sugangGbn=S"));

			new LectureParser().fetchAsync(
				builder.toString(),
				new AsyncXmlFetcher.Callback() {
					@Override
					public void onResult(ApiResponse rawResponse) {
						// No reply at all. Reconnect calls loadSugangList directly, not through
						// the QuaviFen gate.
						if (rawResponse == null) {
							loadingView.setLoadingState(3);
							AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangActivityTab4.this, AppConfig.messages.getText("alert_msg_07"));
							dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
							dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
							dialog.setCallback(new ButtonCallback() {
								@Override
								public void onButtonClick(ButtonType buttonType) {
									if (ButtonType.POSITIVE == buttonType) {
										loadSugangList();
									} else if (ButtonType.NEGATIVE == buttonType) {
									}
								}
							});
							dialog.show();
						} else if (rawResponse.getStatus() == 999) {
							// 인증 실패한 상태에서 재로그인 필요
							AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(SugangActivityTab4.this, rawResponse.getBody());
							// The dialog shows the server's body text. Its positive button goes to
							// login and closes this screen.
							dialog.show();
							dialog.setCallback(new ButtonCallback() {
								@Override
								public void onButtonClick(ButtonType buttonType) {
									if (ButtonType.POSITIVE == buttonType) {
										Intent intent = new Intent(SugangActivityTab4.this, LoginActivity.class);
										// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already
										// in the task and drops the activities above it.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									}
								}
							});
						} else {
							// Any status other than 999 is read as a QueryResult. Rows are
							// appended, never cleared, so a reload must install a fresh adapter
							// first, as onActivityResult does.
							lectureResponse = (QueryResult)rawResponse;
							if (lectureResponse.getCount() > 0) {
								for (int i = 0; i < lectureResponse.getCount(); i++) {
									adapter.add(lectureResponse.getRow(i));
								}
								adapter.notifyDataSetChanged();
								// 로드가 성공하면 로딩 레이아웃 안보이게
								loadingView.setLoadingState(0);
							} else {
								loadingView.setLoadingState(2);
							}
							// 과목 타이틀을 갱신한다.
							updateCreditSummary();
						}
					}
				}
			);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * Pushes the current title into the header. updateCreditSummary calls this after every title
	 * change.
	 */
	@Override
	protected void onStartLoad() {
		((HeaderView) findViewById(ViewIds.headerView)).setTitle(title, true, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only resultCode 2 reloads. A new list and adapter replace the old ones because
		// loadSugangList only appends.
		if (resultCode == 2) {
			lectures = new ArrayList<Row>();
			adapter = new LectureAdapter(this, LayoutIds.simple_list_item_view_type03, lectures);
			listView.setAdapter(adapter);
			// 수강 정보를 다시 로드한다.
			loadWithQuaviFen();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while QuaviFen is not idle, so the screen cannot close mid-queue.
		if (!quaviFen.isIdle()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(LayoutIds.sugang_tab4);
		super.onCreate(savedInstanceState);

		headerView = (HeaderView) findViewById(ViewIds.headerView);

		// 학교 설정에 따라서, 예비수강시간을 적용한다.
		AppState appState = AppState.getInstance();
		UnivEntry server = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
		// The fourth character of TIMETABLE_SUGANG picks the mode, e.g. "abcS" gives "S". The
		// value must have at least 4 characters or substring throws.
		String config = AppConfig.config.getString("TIMETABLE_SUGANG");
		String gbn = config.substring(3, 4);
		if ("B".equals(gbn) || "S".equals(gbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(gbn);
		}

		context = this;
		quaviFen = new QuaviFenClient(this);

		lectures = new ArrayList<Row>();

		listView = (ListView)findViewById(ViewIds.searchList);
		loadingView = (RequestLoadingView)this.findViewById(ViewIds.requestLoadingView);
		// The adapter writes through to lectures, so list changes go through the adapter.
		adapter = new LectureAdapter(this, LayoutIds.simple_list_item_view_type03, lectures);
		listView.setAdapter(adapter);
		// The first load also goes through the QuaviFen gate.
		loadWithQuaviFen();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lectures.clear();
	}

	// 과목타이틀을 갱신한다.
	protected void updateCreditSummary() {
		// The title shows totals only when every row has both getCredit (credits) and
		// getUnitCnt (units) and the loop finishes. An empty list or any null keeps plain
		// title_sugang.
		boolean showTotals = false;
		int unitCnt = 0;
		float creditCnt = 0f;
		boolean isRealNumber = false;
		title = AppConfig.messages.getText("title_sugang");
		String titleUnitStr = AppConfig.messages.getText("title_sugang_credit_unit");
		for (int i = 0, size = adapter.getCount(); i < size; i++) {
			String credit = adapter.getItem(i).getCredit();
			String units = adapter.getItem(i).getUnitCnt();
			// 값이 빠진 강의가 있으면 학점 표시를 하지 않는다.
			if(credit==null||units==null) {
				showTotals = false;
				break;
			}

			try {
				// If the unit count cannot be parsed, the row adds 0 units.
				unitCnt += StyleUtils.parseIntSafe(units);
			}catch (Exception e){
				unitCnt += 0;
			}

			// The flag is set true only after this row's credit has been parsed and added. A credit
			// that is not a number counts as 0.
			showTotals = false;

			if (credit.contains(".")) {
				isRealNumber = true;
			}
			creditCnt += StyleUtils.parseFloatSafe(credit);
			showTotals = true;
		}

		// Whole credits show without a decimal, e.g. 3 + 2 gives "5", not "5.0".
		String credit = "" + (int)creditCnt;
		// One credit string with a '.' switches to float text, e.g. 3 + 1.5 gives "4.5".
		if (isRealNumber) {
			credit = "" + creditCnt;
		}
		if (showTotals) {
			titleUnitStr = titleUnitStr.replace("[CREDIT]", credit);
			titleUnitStr = titleUnitStr.replace("[UNIT_CNT]",""+unitCnt);
			title = titleUnitStr;
		}

		// 타이틀을 변경한다.
		onStartLoad();
	}

	// 강의 수정 화면으로 이동
	protected void openModifyScreen(String lectCd, String bunban, String extraParams) {
		// The extra params go in as "extra". Request code 2; onActivityResult reloads when resultCode
		// is 2.
		Intent intent = new Intent(context, SugangActivityTab4Modify.class);
		try {
			intent.putExtra("lectCd", lectCd);
			intent.putExtra("bunban", bunban);
			intent.putExtra("extra", extraParams);
		} catch (Exception ex) {
			AppConfig.logger.debug("dev", SugangActivityTab4.class.toString() + " : " + ex.getMessage());
		}
		startActivityForResult(intent, 2);
	}

	/**
	 * With QuaviFen on, the DEL action code selects the entry at that position in each
	 * comma-separated nfSid/nfAid/nfBid list. In nfPageSugang, an 'N' at that index turns the gate
	 * off, e.g. "YN" with code 1. A missing or shorter string leaves the gate on.
	 */
	public void deleteWithQuaviFen(final Row lecture, final String bunban) {
		if (quaviFen.quaviFenOn) {
			int cd = ListAction.DEL.getCode();

			String sidList = AppConfig.config.getString("nfSidSugang");
			quaviFen.sessionId = StyleUtils.getSplitPart(sidList, cd, ",");

			String aidList = AppConfig.config.getString("nfAidSugang");
			quaviFen.appId = StyleUtils.getSplitPart(aidList, cd, ",");

			String bidList = AppConfig.config.getString("nfBidSugang");
			quaviFen.extraFlag = StyleUtils.getSplitPart(bidList, cd, ",");

			quaviFen.extraParams = AppState.getInstance().getAccount().getNid();

			String page = AppConfig.config.getString("nfPageSugang");
			quaviFen.setEnabled(!(page != null && (page.length() > cd && page.charAt(cd) == 'N')));
		}

		// The delete runs on success and also on error; only a redirect blocks it, with a notice.
		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onRedirect(String message) {
				AlertDialogWrapper.create(context,
					AppConfig.messages.getText("alert_title_quavifen_block"),
					AppConfig.messages.getText("alert_msg_quavifen_block")
				).show();
			}

			@Override
			public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
				// 강의 삭제 실행
				deleteLecture(lecture, bunban);
			}

			@Override
			public void onError(String message) {
				deleteLecture(lecture, bunban);
			}
		});
	}

	/**
	 * Same gate setup as deleteWithQuaviFen, but keyed by the LIST_SU code. The list loads on
	 * success or error.
	 */
	public void loadWithQuaviFen() {
		if (QuaviFenClient.quaviFenOn) {
			int cd = ListAction.LIST_SU.getCode();

			String sidList = AppConfig.config.getString("nfSidSugang");
			QuaviFenClient.sessionId = StyleUtils.getSplitPart(sidList, cd, ",");

			String aidList = AppConfig.config.getString("nfAidSugang");
			QuaviFenClient.appId = StyleUtils.getSplitPart(aidList, cd, ",");

			String bidList = AppConfig.config.getString("nfBidSugang");
			QuaviFenClient.extraFlag = StyleUtils.getSplitPart(bidList, cd, ",");

			QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();

			String page = AppConfig.config.getString("nfPageSugang");
			quaviFen.setEnabled(!(page != null && (page.length() > cd && page.charAt(cd) == 'N')));
		}

		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onRedirect(String message) {
				AlertDialogWrapper.create(SugangActivityTab4.this.context,
					AppConfig.messages.getText("alert_title_quavifen_block"),
					AppConfig.messages.getText("alert_msg_quavifen_block")
				).show();
			}

			@Override
			public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
				// 데이터 로드 실행
				loadSugangList();
			}

			@Override
			public void onError(String message) {
				loadSugangList();
			}
		});
	}

	/**
	 * Tag gbn "1" marks the delete or notice button and "2" the modify button. Both carry the row
	 * under tag_lecture.
	 */
	public class LectureAdapter extends ArrayAdapter<Row> {

		protected View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are set in getView each time a row is bound.
				final Row lecture = (Row)v.getTag(StringIds.tag_lecture);
				String button = (String) v.getTag(StringIds.tag_gbn);
				String btnFirst = lecture.getBtnFirst();
				String msg = lecture.getMsgFirst();
				String btnSecond = lecture.getBtnSecond();
				String msgSecond = lecture.getMsgSecond();
				String extraParams = lecture.getParamSecond();
				// A btnFirst of "D" makes the button show getMsgFirst() as a notice instead of deleting. A
				// null notice makes the tap do nothing.
				boolean isDisable = "D".equals(btnFirst);

				// The modify screen gets getLectBan() as bunban and getParamSecond() as extraParams.
				if ("2".equals(button)) {
					openModifyScreen(lecture.getCode(), lecture.getLectBan(), extraParams);
				} else {
					AlertDialogWrapper dialog;
					if (isDisable) {
						if (msg == null) {
							return;
						} else {
							dialog = AlertDialogWrapper.createNotify(SugangActivityTab4.this, msg);
						}
					} else {
						AppState appState = AppState.getInstance();
						UnivEntry server = appState.getServerConfig().findUnivByCode(appState.getAccount().getCode());
						// A non-empty getMessage other than the text "null" replaces the standard
						// confirm message. Either way, OK deletes.
						if(lecture.getMessage()!= null && !lecture.getMessage().equals("") && !lecture.getMessage().equals("null")){ // 해당강의에 대한 메세지가 있을 경우
							dialog = AlertDialogWrapper.createNotify(SugangActivityTab4.this, lecture.getMessage());
							dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
							dialog.setCancelButton(AppConfig.messages.getText("text_cancel"));
							dialog.setCallback(new ButtonCallback() {
								@Override
								public void onButtonClick(ButtonType buttonType) {
									if (buttonType == ButtonType.POSITIVE) {
										deleteWithQuaviFen(lecture, bunbanYN.equalsIgnoreCase("Y") ? lecture.getLectBan() : null);
									}
								}
							});

						}else {
							final String message = AppConfig.messages.format("alert_msg_29_an", lecture.getName());
							dialog = AlertDialogWrapper.createNotify(SugangActivityTab4.this, message);
							dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
							dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
							dialog.setCallback(new ButtonCallback() {
								@Override
								public void onButtonClick(ButtonType buttonType) {
									if (ButtonType.POSITIVE == buttonType) {
										deleteWithQuaviFen(lecture, bunbanYN.equalsIgnoreCase("Y") ? lecture.getLectBan() : null);
									}
								}
							});
						}
					}
					dialog.show();
				}
			}
		};

		private Context context;

		public LectureAdapter(Context context, int layoutId, List<Row> lectures) {
			super(context, layoutId, lectures);
			this.context = context;
		}

		// ListView recycles a row view only into a row of the same layout (two buttons, or one).
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return "E".equals(getItem(position).getBtnSecond()) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row lecture = getItem(position);

			// The defaults are black text on white. Colors without '#' get one so Color.parseColor
			// accepts them, e.g. "ff0000" becomes "#ff0000".
			String fgColor = "#000000";
			String bgColor = "#ffffff";
			if (lecture.getFgcolor() != null && lecture.getFgcolor() != null && lecture.getFgcolor() != null) {
				fgColor = lecture.getFgcolor();
				if (!fgColor.startsWith("#")) {
					fgColor = "#" + fgColor;
				}
			}

			if (lecture.getBgcolor() != null && lecture.getBgcolor() != null && lecture.getBgcolor() != null) {
				bgColor = lecture.getBgcolor();
				if (!bgColor.startsWith("#")) {
					bgColor = "#" + bgColor;
				}
			}

			String btnFirst = lecture.getBtnFirst();
			String btnSecond = lecture.getBtnSecond();
			LectureViewHolder holder = null;

			// 재사용할 뷰가 없는 경우, 새로 로드한다.
			if (convertView == null) {
				holder = new LectureViewHolder();
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				// A btnSecond of "E" inflates the two-button layout; others get one button.
				if ("E".equals(btnSecond)) {
					convertView = inflater.inflate(LayoutIds.simple_list_item_view_type02_new, null, true);
					holder.button = (Button)convertView.findViewById(ViewIds.button);
					holder.button2 = (Button)convertView.findViewById(ViewIds.button2);
				} else {
					convertView = inflater.inflate(LayoutIds.simple_list_item_view_type02, null);
					holder.button = (Button)convertView.findViewById(ViewIds.button);
				}
				holder.titleView = (TextView)convertView.findViewById(ViewIds.text);
				convertView.setTag(holder);
			} else {
				holder = (LectureViewHolder)convertView.getTag();
			}
			// Set on every bind because a recycled view keeps the previous row's color.
			convertView.setBackgroundColor(Color.parseColor(bgColor));

			// A btnFirst of "R" hides the button. "E" and "D" only change its style; the button stays
			// clickable.
			if ("R".equals(btnFirst)) {
				holder.button.setVisibility(View.GONE);
			} else {
				if ("E".equals(btnFirst)) {
					StyleUtils.applyButtonStyle(holder.button,
					AppConfig.config.getString("btn_sg_del_1_enable"));
				} else if ("D".equals(btnFirst)) {
					StyleUtils.applyButtonStyle(holder.button,
					AppConfig.config.getString("btn_sg_del_1_disable"));
				}
				holder.button.setVisibility(View.VISIBLE);
				// Tags are reset on every bind so a recycled button acts on the current row.
				holder.button.setTag(StringIds.tag_gbn, "1");
				holder.button.setTag(StringIds.tag_lecture, lecture);
				holder.button.setOnClickListener(clickListener);
			}

			// button2 is styled and wired only when btnSecond is "E".
			if ("E".equals(btnSecond)) {
				StyleUtils.applyButtonStyle(holder.button2,
				AppConfig.config.getString("btn_sg_del_2_enable"));
				holder.button2.setTag(StringIds.tag_gbn, "2");
				holder.button2.setTag(StringIds.tag_lecture, lecture);
				holder.button2.setOnClickListener(clickListener);
			}

			// 텍스트 스타일 처리
			Spanned name = StyleUtils.buildStyledItem(lecture);
			holder.titleView.setText(name);

			return convertView;
		}
	}

	/**
	 * Holds the views found at inflation. button2 is null in the one-button layout.
	 */
	static class LectureViewHolder {
		TextView titleView;
		Button button;
		Button button2;
	}
}
