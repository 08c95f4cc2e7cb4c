/*
 * Shows the basket list and sends save requests for its rows. On creation it sets up a
 * QuaviFenClient queue, and once a queue pass ends in success or error it loads the rows into
 * LectureAdapter. A tapped enabled button may first show a confirmation, then takes another queue
 * pass and calls saveLecture, whose outcome SaveCallback handles. The fields ticket, extraParam,
 * pendingTicket, clickedView and adapter are shared with SaveCallback and its listeners.
 * updateTitle recomputes the credit and unit totals after each list change.
 */
package kr.co.rennovel.common.activity.sugang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import app.security.StyleUtils;
import kr.co.rennovel.common.AppConfig;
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
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * Basket tab: lists the basket rows and sends a save request for a row when one of its two buttons
 * is tapped. Loading the list and each save first pass through the QuaviFen queue.
 */
public class SugangActivityTab1 extends BaseActivity implements Refreshable {

	/**
	 * Package-private so SaveCallback can remove a saved row and refresh the list.
	 */
	LectureAdapter adapter;
	private List<QueryResult.Row> lectures;
	/**
	 * Compared case-insensitively with "Y". On a match the row's getLectBan value is sent as
	 * bunban; otherwise bunban is null and left out of the URL.
	 */
	private String bunbanYN = AppConfig.config.getString("bunbanYN"); // 분반 사용 여부
	private QueryResult basket;
	private ListView listView;
	private String bunban;
	private String extraCode;
	private QueryResult.Row selectedLecture;
	private String title;
	private RequestLoadingView loadingView;
	private QuaviFenClient quaviFen;

	/**
	 * Appended to the next save URL. It is set from pendingTicket after a passed macro check and
	 * cleared by SaveCallback on every result.
	 */
	String ticket;
	/**
	 * Holds the text after the first "@" of a status 300 or 301 body. It is appended to the extra
	 * on confirmation and passed to the re-application web screen.
	 */
	String extraParam;
	String pendingTicket; // 매크로 확인 통과 시 사용할 티켓

	private HeaderView headerView;
	Context context;
	/**
	 * The button tapped last. After a "D" save, SaveCallback uses its parent row to disable both
	 * buttons.
	 */
	View clickedView;
	AppState session = AppState.getInstance();
	/**
	 * Resolved once, when the activity object is built, from the current account's code.
	 * loadBasketList uses it, while saveLecture looks the server up again.
	 */
	UnivList.UnivEntry serverInfo = session.getServerConfig().findUnivByCode(session.getAccount().getCode());
	private Float titleTextSize = 0.0F;

	/**
	 * 서버에서 장바구니 목록을 조회하도록 요청합니다.
	 */
	private void loadBasketList() {

		// Sets loading state 1 before the request. The callback then sets 3 on no response, 0 when
		// rows arrived and 2 for an empty list.
		loadingView.setLoadingState(1);

		try {
			String urlString = UrlBuilder.buildUrl(serverInfo, "/basket?attribute=sugangList");
			String sugangGubun = "&sugangGbn=S";

			urlString += new String(sugangGubun);

			LectureParser parser = new LectureParser();
			parser.fetchAsync(urlString, new AsyncXmlFetcher.Callback() {
				@Override
				public void onResult(ApiResponse result) {
					// A null result shows a reconnect dialog whose positive button calls
					// loadBasketList again.
					if (result == null) {
						loadingView.setLoadingState(3);

						final AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab1.this, AppConfig.messages.getText("alert_msg_07"));
						alert.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
						alert.setNegativeButton(AppConfig.messages.getText("text_cancel"));
						alert.setCallback(new AlertDialogWrapper.ButtonCallback() {

							public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
								if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
									loadBasketList();
								} else if (AlertDialogWrapper.ButtonType.NEGATIVE == buttonType) {
								}
							}
						});
						alert.show();
					} else {
						// Status 999 shows the body and, on a positive tap, returns to
						// LoginActivity and closes this tab.
						if(result.getStatus() == 999){	//로그인 다시하세요?
							final AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab1.this, result.getBody());
							alert.show();
							alert.setCallback(new AlertDialogWrapper.ButtonCallback() {
								public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
									if (AlertDialogWrapper.ButtonType.POSITIVE == buttonType) {
										Intent intent = new Intent(SugangActivityTab1.this, LoginActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
										finish();
									}
								}
							});
						}
						else{
							// Any other result is cast to QueryResult, and its rows are appended
							// to the adapter without clearing it first.
							basket = (QueryResult) result;

							if (basket.getCount() > 0) {
								for (int i = 0; i < basket.getCount(); i++) {
									adapter.add(basket.getRow(i));
								}
								adapter.notifyDataSetChanged();
								loadingView.setLoadingState(0);
							} else {
								loadingView.setLoadingState(2);
							}

							// Runs for both empty and non-empty lists, so the title is rebuilt
							// either way.
							updateTitle();
						}
					}
				}
			});
		} catch (Exception e) {
			// If building the URL or starting the fetch throws, only the progress indicator is
			// dismissed and the trace printed, and the loading view stays in state 1.
			this.dismissProgress();     // 프로그레스바 제거
			e.printStackTrace();
		}
	}

	@Override
	public void refresh() {
	}

	/**
	 * 지정한 강좌의 신청 저장을 요청합니다.
	 *
	 * @param bunban  분반 코드
	 */
	final void saveLecture(final QueryResult.Row lecture, String bunban, String extraParam) {

		// Progress is dismissed by SaveCallback.onResult, or by the catch block below if the
		// request cannot be started.
		showProgress();

		final UnivList.UnivEntry server = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
		// Captured now and handed to SaveCallback, which uses it to decide how the list changes
		// after a successful save.
		final String basketOption = AppConfig.config.getString("basketOption");
		try {
			String urlString = UrlBuilder.buildUrl(server, "/sugang?attribute=sugangSave");
			// Parameters go in the order lectCd, bunban, extra, ticket. bunban is URL-encoded as
			// UTF-8, but extraParam is appended as given, so it must already begin with its own
			// "&", as in "&x=1".
			urlString += new String("&lectCd=" + urlEncode(lecture.getCode()));

			if (bunban != null) {
				urlString += new String("&bunban=" + URLEncoder.encode(bunban, "UTF-8"));
			}
			if (extraParam != null) {
				urlString += new String(extraParam);
			}
			if (ticket != null) {
				urlString += new String("&ticket=" + ticket);
			}

			MessageXmlParser parser = new MessageXmlParser();
			parser.fetchAsync(urlString, new SaveCallback(this, lecture, bunban, extraParam, basketOption));
		} catch (Exception e) {
			this.dismissProgress();     // 프로그레스바 제거
			e.printStackTrace();
		}
	}

	/**
	 * Opens SugangActivityReSugangWeb with the encoded lecture code, the bunban and the current
	 * extraParam. If encoding throws, the intent still starts with whatever extras were set before
	 * the failure.
	 */
	protected void openReSugangWeb(QueryResult.Row lecture, String bunban) {
		Intent intent = new Intent(context, SugangActivityReSugangWeb.class);
		try {
			intent.putExtra("lectCd", urlEncode(lecture.getCode()));
			intent.putExtra("bunban", bunban);
			intent.putExtra("extra", extraParam);
		} catch (Exception ex) {
			AppConfig.logger.debug("devlog", SugangActivityTab1.class.toString() + " : " + ex.getMessage());
		}

		startActivity(intent);
	}

	/**
	 * Configures the queue for the basket-list action and starts it. Error and success both load
	 * the list; only a redirect stops with the traffic-limit dialog.
	 */
	public void setupQuaviFen(){
		//넷퍼넬세팅
		if(quaviFen.quaviFenOn){
			//넷퍼넬정보BK정보
			int idx = AppConfig.ListAction.LIST_BK.getCode();
			// Each of these config values is a comma-separated list indexed by action code, and
			// the LIST_BK entry is taken from each.
			quaviFen.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSugang"), idx, ",");
			quaviFen.appId     = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSugang"), idx, ",");
			quaviFen.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSugang"), idx, ",");
			quaviFen.extraParams = AppState.getInstance().getAccount().getNid();

			String nfPage = AppConfig.config.getString("nfPageSugang");
			// The queue is disabled only when nfPageSugang has 'N' at this action's index, and a
			// null or too-short value keeps it enabled. For example, with index 1, "YN" disables
			// it and "Y" leaves it enabled.
			if(nfPage == null || nfPage.length() <= idx || nfPage.charAt(idx) != 'N'){
				quaviFen.setEnabled(true);
			}else{
				quaviFen.setEnabled(false);
			}
		}

		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onError(String message) {
				loadBasketList();
			}

			@Override
			public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
				loadBasketList();
			}

			@Override
			public void onRedirect(String message) {
				AlertDialogWrapper.create(context,
						AppConfig.messages.getText("alert_title_quavifen_block"), // 서버접속량 초과
						AppConfig.messages.getText("alert_msg_quavifen_block")
				).show();
			}
		});
	}

	/**
	 * Same queue setup as setupQuaviFen, but it uses the SAVE entries and sends the save when the
	 * queue lets it through.
	 */
	public void saveWithQuaviFen(final QueryResult.Row lecture, final String bunban, final String extraParam){
		//넷퍼넬세팅
		if(quaviFen.quaviFenOn){
			// Same lookup as setupQuaviFen but with the SAVE index, so listing and saving can use
			// different queue settings and switches.
			int idx = AppConfig.ListAction.SAVE.getCode();
			quaviFen.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSugang"), idx, ",");
			quaviFen.appId =StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSugang"), idx, ",");
			quaviFen.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSugang"), idx, ",");
			quaviFen.extraParams = AppState.getInstance().getAccount().getNid();

			String nfPage = AppConfig.config.getString("nfPageSugang");
			if(nfPage == null || nfPage.length() <= idx || nfPage.charAt(idx) != 'N'){
				quaviFen.setEnabled(true);
			}else{
				quaviFen.setEnabled(false);
			}
		}

		// Error and success both send the save with the captured arguments; only a redirect stops
		// it.
		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onError(String message) {
				saveLecture(lecture, bunban, extraParam);
			}

			@Override
			public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
				saveLecture(lecture, bunban, extraParam);
				//수강신청
			}

			@Override
			public void onRedirect(String message) {
				AlertDialogWrapper.create(context,
						AppConfig.messages.getText("alert_title_quavifen_block"), // 서버접속량 초과
						AppConfig.messages.getText("alert_msg_quavifen_block")
				).show();
			}
		});
	}

	@Override
	protected void onStartLoad() {
		// Called by updateTitle after each recompute, so the header shows the newest title.
		HeaderView view = (HeaderView) findViewById(ViewIds.headerView);
		if (titleTextSize > 0.0f) {
			view.setTitleWithSize(title, true, false, 14.0f);
		} else {
			view.setTitle(title, true, false);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For result code 1 the returned intent is read for a "result" extra. A value of 200
		// promotes pendingTicket to ticket and resends the last tapped save through the queue; any
		// other value clears the ticket.
		if (resultCode == 1) {
			int ret = StyleUtils.parseIntSafe(data.getStringExtra("result"));

			if (ret == 200) {
				this.ticket = this.pendingTicket;
				saveWithQuaviFen(selectedLecture, bunban, extraCode);
			} else {
				this.ticket = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 넷퍼넬 동작 중에는 back key 동작하지 않음.
		if(!quaviFen.isIdle()) return;

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.sugang_tab3);

		super.onCreate(savedInstanceState);
		this.context = this;

		headerView = (HeaderView)findViewById(ViewIds.headerView);
		// Only the first character of TIMETABLE_SUGANG counts, and "B" or "S" shows the header's
		// timetable control.
		String sugangGbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(0, 1);

		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		// This has to exist before setupQuaviFen and onBackPressed use it.
		quaviFen = new QuaviFenClient(this);

		// The adapter's backing list, which onDestroy clears.
		lectures = new ArrayList<QueryResult.Row>();
		listView = (ListView) findViewById(ViewIds.searchList);

		loadingView = (RequestLoadingView) findViewById(ViewIds.requestLoadingView);        // 로딩에 사용할 뷰

		adapter = new LectureAdapter(this, LayoutIds.simple_list_item_view_type02, lectures);
		listView.setAdapter(adapter);

		// Starts the first queue pass, which leads to loadBasketList.
		setupQuaviFen();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lectures.clear();
	}

	/**
	 * Views of one inflated row, kept in the row's tag. saveButton2 stays null for one-button
	 * rows.
	 */
	static class ViewHolder {
		TextView title;
		Button saveButton1;
		Button saveButton2;
	}

	/**
	 * Sums credits and unit counts over all adapter rows and rebuilds the header title. Title is
	 * first reset to plain title_sugang, so an empty list or a row missing a first credit or unit
	 * leaves that text.
	 */
	protected void updateTitle() {
		title = AppConfig.messages.getText("title_sugang");

		String creditText = AppConfig.messages.getText("title_sugang_credit_unit");

		int count = adapter.getCount();
		float value = 0;
		float value2 = 0;
		int decimal = 0;
		int decimal2 = 0;
		int totalUnitCnt = 0;
		int totalUnitCnt2 = 0;

		boolean secondFound = false;
		// 학점 값이 빠진 항목이 있으면 합계를 제목에 표시하지 않음
		boolean allCounted = true;

		for (int i = 0; i < count; i++) {
			// The first pair is credit from getCredit and unit count from getUnitCnt. The
			// second pair is getCredit2 and getUnitCnt2.
			String credit = adapter.getItem(i).getCredit();
			String unit = adapter.getItem(i).getUnitCnt();

			String credit2 = adapter.getItem(i).getCredit2();
			String unit2 = adapter.getItem(i).getUnitCnt2();

			if (credit == null || unit == null) {
				allCounted = false;
				break;
			}

			try {
				totalUnitCnt += StyleUtils.parseIntSafe(unit);
			} catch (Exception e) {
				totalUnitCnt += 0;
			}
			// A single decimal credit makes the first total print as a float. For example, 3 and
			// 1.5 give "4.5", while 3 and 3 give "6". A credit that is not a number counts as 0.
			if (credit.contains(".")) decimal = 1;
			value += StyleUtils.parseFloatSafe(credit);

			// secondFound reflects only the last row counted. A later row without both second
			// values sets it back to false and picks the one-total title, though earlier rows
			// still added to value2.
			if (credit2 != null && unit2 != null) {
				secondFound = true;
				try {
					totalUnitCnt2 += StyleUtils.parseIntSafe(unit2);
				} catch (Exception e) {
					totalUnitCnt2 += 0;
				}
				if (credit2.contains(".")) decimal2 = 1;
				value2 += StyleUtils.parseFloatSafe(credit2);
			} else {
				secondFound = false;
			}
		}

		String criStr = "" + ((int) value); //학점을 정수로
		if (decimal == 1) {
			criStr = "" + value; //학점을 실수로
		}

		// The second total likewise, e.g. 2 and 0.5 give "2.5".
		String criStr2 = "" + ((int) value2); //학점을 정수로
		if (decimal2 == 1) {
			criStr2 = "" + value2; //학점을 실수로
		}

		// The message's placeholders are replaced. For example, rows of 3, 3 and 1.5 credits with
		// one unit each give [CREDIT] "7.5" and [UNIT_CNT] "3".
		if (count > 0 && allCounted && secondFound == false) {
			title = AppConfig.messages.getText("title_basket_credit_unit").replace("[CREDIT]", criStr).replace("[UNIT_CNT]", totalUnitCnt + "");
		} else if (count > 0 && allCounted && secondFound == true) {
			title = AppConfig.messages.getText("title_basket_credit_unit2").replace("[CREDIT]", criStr).replace("[UNIT_CNT]", totalUnitCnt + "")
					.replace("[CREDIT2]", criStr2).replace("[UNIT_CNT2]", totalUnitCnt2 + "");
			// Any positive value switches onStartLoad to a fixed title size of 14. It is not reset
			// when a later title shows one total.
			titleTextSize = 12.0f;
		}

		onStartLoad();
	}

	/**
	 * Adapter over the activity's lectures list. Each row has one or two save buttons, and every
	 * tap goes to the shared clickListener, which reads the row and button slot from tags set in
	 * getView.
	 */
	public class LectureAdapter extends ArrayAdapter<QueryResult.Row> {

		private Context context;
		public LectureAdapter(Context context, int resourceId, List<QueryResult.Row> objects) {
			super(context, resourceId, objects);
			this.context = context;

		}
		protected View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(final View view) {

				// Stored before any check so SaveCallback can find this button's row after a "D"
				// save.
				clickedView = view;
				final QueryResult.Row lecture = (QueryResult.Row) view.getTag(StringIds.tag_lecture);
				final String gbn = (String) view.getTag(StringIds.tag_gbn);	// 처음, 두번째 버튼을 판단하기 위함.

				// true means the tapped button is in its "D" state, so its message (msg) is shown
				// instead of saving. Tags "3" and "4" keep it true with no message, so the tap is
				// ignored.
				boolean isDisable = true;
				String  msg = lecture.getMsgFirst();
				String  extra = lecture.getParamFirst();

				// Slot "1" uses the first button's state, message and extra, and slot "2" the
				// second's. Any other tag has no message and no extra.
				if("1".equals(gbn)) {
					isDisable = "D".equals(lecture.getBtnFirst());

				}else if("2".equals(gbn)) {
					isDisable = "D".equals(lecture.getBtnSecond());
					msg = lecture.getMsgSecond();
					extra = lecture.getParamSecond();

				} else {
					if(!"3".equals(gbn) && !"4".equals(gbn)) {
						isDisable = false;
					}
					msg = null;
					extra = null;
				}


				if(isDisable){
					if(msg == null) return;

					AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab1.this, msg);
					alert.show();

				}else{
					// Kept before any dialog so onActivityResult can resend the same save after
					// the macro check.
					selectedLecture = lecture;
					bunban = bunbanYN.equalsIgnoreCase("Y") ? lecture.getLectBan() : null;
					extraCode = extra;

					// A row message that is null, empty or the text "null" is skipped and the save
					// starts at once. Otherwise the message is shown, and only a positive tap
					// starts the save.
					if(lecture.getMessage() == null || lecture.getMessage().equals("") || lecture.getMessage().equals("null")) {
						saveWithQuaviFen(lecture, bunbanYN.equalsIgnoreCase("Y") ? lecture.getLectBan() : null, extra);

					}else {

						//과목타입 표시
						AlertDialogWrapper alert = AlertDialogWrapper.createNotify(SugangActivityTab1.this, lecture.getMessage());
						alert.setPositiveButton(AppConfig.messages.getText("text_ok"));
						alert.setCancelButton(AppConfig.messages.getText("text_cancel"));
						final String selectedExtra = extra;
						alert.setCallback(new AlertDialogWrapper.ButtonCallback() {
							public void onButtonClick(AlertDialogWrapper.ButtonType buttonType) {
								if(buttonType == AlertDialogWrapper.ButtonType.POSITIVE){
									saveWithQuaviFen(lecture, bunbanYN.equalsIgnoreCase("Y") ? lecture.getLectBan() : null, selectedExtra);
								}
							}
						});
						alert.show();
					}
				}
			}
		};
		// ListView recycles a row view only into a row of the same layout (two buttons, or one).
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the two-button layout, chosen whenever getBtnSecond is not exactly empty;
			// a null value also picks type 0.
			return !"".equals(getItem(position).getBtnSecond()) ? 0 : 1;
		}

		/**
		 * Builds the row: background and text colours, then the state of the two buttons from
		 * getBtnFirst and getBtnSecond.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 데이터 가져오기
			QueryResult.Row item = getItem(position);
			// Colours without a leading '#' get one, so "ff0000" becomes "#ff0000", and a missing
			// background falls back to white.
			String bgColor = "#ffffff";
			String fgColor = "#ffffff";

			if(item.getFgcolor() != null) {
				fgColor = item.getFgcolor();
				if(!fgColor.startsWith("#")) fgColor = "#"+fgColor;
			}

			if(item.getBgcolor() == null) {
				bgColor = "#ffffff";

			}else {
				bgColor = item.getBgcolor();
				if(!bgColor.startsWith("#")) bgColor = "#"+bgColor;
			}

			String buttonEnabled1 = item.getBtnFirst();
			String buttonEnabled2 = item.getBtnSecond();
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				// Uses the same test as getItemViewType, so a recycled convertView has the layout
				// this row needs and its holder has the expected buttons.
				if(!"".equals(buttonEnabled2)) {
					convertView = ((Activity) context).getLayoutInflater().inflate(LayoutIds.simple_list_item_view_type02_new, null, true);
					holder.saveButton1 = (Button) convertView.findViewById(ViewIds.button);
					holder.saveButton2 = (Button) convertView.findViewById(ViewIds.button2);

				}else {
					convertView = ((Activity) context).getLayoutInflater().inflate(LayoutIds.simple_list_item_view_type02, null);
					holder.saveButton1 = (Button) convertView.findViewById(ViewIds.button);
				}
				holder.title = (TextView) convertView.findViewById(ViewIds.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundColor(Color.parseColor(bgColor));

			// "R" hides button 1, while "E" and "D" show it with the enable or disable style and
			// tag it as slot "1" with this row. Any other value leaves the button as the recycled
			// view had it.
			if("R".equals(buttonEnabled1)) {
				holder.saveButton1.setVisibility(View.GONE);
			}else if("E".equals(buttonEnabled1) || "D".equals(buttonEnabled1)) {
				if("E".equals(buttonEnabled1)) {
					StyleUtils.applyButtonStyle(holder.saveButton1, AppConfig.config.getString("btn_sg_bk_save_1_enable"));
				}else if("D".equals(buttonEnabled1)) {
					StyleUtils.applyButtonStyle(holder.saveButton1, AppConfig.config.getString("btn_sg_bk_save_1_disable"));
				}
				holder.saveButton1.setVisibility(View.VISIBLE);
				holder.saveButton1.setTag(StringIds.tag_gbn, "1");
				holder.saveButton1.setTag(StringIds.tag_lecture, item);
				holder.saveButton1.setOnClickListener(clickListener);
			}

			// Hiding button 2 centres button 1 in the row.
			if("R".equals(buttonEnabled2)) {
				holder.saveButton2.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.saveButton1.getLayoutParams();
				p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				holder.saveButton1.setLayoutParams(p);
			}else if("E".equals(buttonEnabled2) || "D".equals(buttonEnabled2)) {
				// A recycled row may still carry the centring of a row that hid this button.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)holder.saveButton1.getLayoutParams();
				p.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				holder.saveButton1.setLayoutParams(p);
				if("E".equals(buttonEnabled2)) {
					StyleUtils.applyButtonStyle(holder.saveButton2, AppConfig.config.getString("btn_sg_bk_save_2_enable"));
				}else if("D".equals(buttonEnabled2)) {
					StyleUtils.applyButtonStyle(holder.saveButton2, AppConfig.config.getString("btn_sg_bk_save_2_disable"));
				}
				holder.saveButton2.setVisibility(View.VISIBLE);
				holder.saveButton2.setTag(StringIds.tag_gbn, "2");
				holder.saveButton2.setTag(StringIds.tag_lecture, item);
				holder.saveButton2.setOnClickListener(clickListener);
			}

			Spanned str = StyleUtils.buildStyledItem(item);
			holder.title.setText(str);
			return convertView;
		}
	}
}
