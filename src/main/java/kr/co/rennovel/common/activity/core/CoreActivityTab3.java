/*
 * Shows the account's temporary list (sugangList) as colored rows and puts the summed credits and
 * unit count in the header title. onCreate builds the adapter over the items list and calls
 * setupQuaviFen, whose success and error callbacks both call loadList. loadList fetches the list
 * for the account's university, appends the rows to the adapter and then calls updateCreditTitle,
 * which rewrites the title field and reapplies it through onStartLoad. A null response offers a
 * retry that calls loadList again, and status 999 can send the user to LoginActivity.
 */
package kr.co.rennovel.common.activity.core;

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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.Refreshable;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.LectureParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * 수강신청 목록(sugangList)을 조회 한다.
 */
public class CoreActivityTab3 extends BaseActivity implements Refreshable {

	/**
	 * Header title; starts as the title_core text and is replaced by updateCreditTitle only when
	 * every listed row has both a credit and a unit count.
	 */
	private String title = AppConfig.messages.getText("title_core");
	private ItemAdapter adapter;
	private ListView listView;
	/**
	 * Backing list of the adapter; adapter.add appends here, and onDestroy clears it.
	 */
	private List<QueryResult.Row> items;
	private QueryResult result;
	private HeaderView headerView;
	private RequestLoadingView loadingView;
	/**
	 * Client whose start2 callbacks trigger loadList; its static settings are filled in
	 * setupQuaviFen.
	 */
	private QuaviFenClient quaviFen;
	private Context context;

	/**
	 * 수강신청 목록을 조회합니다.
	 */
	private void loadList() {
		// Loading states set in this method: 1 while fetching, 0 with rows, 2 for an empty list, 3
		// on failure.
		loadingView.setLoadingState(1);
		// The university entry is looked up by the signed-in account's code and is the base for
		// the request URL.
		UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
		try {
			String url = UrlBuilder.buildUrl(univ, "/sugang?attribute=sugangList");
			LectureParser parser = new LectureParser();
			// The result arrives in onResult, which handles three cases: a null response, status
			// 999, and any other response read as a QueryResult.
			parser.fetch(url, new AsyncXmlFetcher.Callback() {

				@Override
				public void onResult(ApiResponse response) {
					if (response == null) {
						loadingView.setLoadingState(3);

						// Null means the fetch gave nothing; Reconnect runs loadList again from
						// the start, and Cancel leaves the failure state shown.
						AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(CoreActivityTab3.this, AppConfig.messages.getText("alert_msg_07"));
						dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
						dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
						dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType button) {
								if (AlertDialogWrapper.ButtonType.POSITIVE == button) {
									loadList();
								} else if (AlertDialogWrapper.ButtonType.NEGATIVE == button) {
								}
							}
						});
						dialog.show();
					} else if (response.getStatus() == 999) {
						// 처리 결과가 실패 일 경우
						AlertDialogWrapper logoutDlg = AlertDialogWrapper.createNotify(CoreActivityTab3.this, response.getBody());
						logoutDlg.show();
						logoutDlg.setCallback(new AlertDialogWrapper.ButtonCallback() {
							@Override
							public void onButtonClick(AlertDialogWrapper.ButtonType button) {
								if (AlertDialogWrapper.ButtonType.POSITIVE == button) {
									Intent i = new Intent(CoreActivityTab3.this, LoginActivity.class);
									// CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in
									// the task and removes the activities above it, and this
									// screen finishes itself too.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
									CoreActivityTab3.this.finish();
								}
							}
						});
					} else {
						// Rows are appended to whatever the adapter already holds, then the list
						// is redrawn before the loading view is set.
						result = (QueryResult) response;
						if (result.getCount() > 0) {
							for (int i = 0; i < result.getCount(); i++) {
								adapter.add(result.getRow(i));
							}
							adapter.notifyDataSetChanged();
							loadingView.setLoadingState(0);
						} else {
							loadingView.setLoadingState(2);
						}
						// Runs for both a filled and an empty result; with no rows the loop in
						// updateCreditTitle never runs and the title stays as it was.
						updateCreditTitle();
					}
				}
			});
		} catch (Exception e) {
            // Exceptions from building the URL or starting the fetch only set the failure state;
            // no retry dialog is shown here.
            loadingView.setLoadingState(3);
            e.printStackTrace();
        }

	}

	/**
	 * Left empty, so a refresh request does not reload this list.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Reapplies the current title field; updateCreditTitle calls this after it may have changed
	 * it.
	 */
	@Override
	protected void onStartLoad() {
        ((HeaderView)findViewById(ViewIds.headerView)).setTitle(title, true, false);
	}

	/**
	 * 과목 학점 정보로 제목 갱신
	 * updateCreditTitle
	 */
	protected void updateCreditTitle() {
		// The template holds [CREDIT] and [UNIT_CNT] placeholders that are filled below.
		String titleSugangCreditUnit = AppConfig.messages.getText("title_sugang_credit_unit");

		float count = 0.0f;
		int cnt = adapter.getCount();
		boolean isEndedStatus = false;

		boolean isFloatCredit = false;
		int unitCount = 0; //단위 과목 수
		// Sums credits from getCredit and unit counts from getUnitCnt. Each credit must parse
		// as a float. Example: "3" and "1.5" show "4.5", and "3" and "2" show "5". "3.0" and "3"
		// show "6.0", because any dot switches to the float form.
		for (int i = 0; i < cnt; i++) {
			String credit = adapter.getItem(i).getCredit();
			String units = adapter.getItem(i).getUnitCnt();
			if (credit == null || units == null) {
				// 값이 빠진 과목이 있으면 제목을 바꾸지 않음
				isEndedStatus = false;
				break;
			}
			isEndedStatus = true;

			try {
				// Unit counts are summed as integers; if parsing throws, that row adds nothing to
				// the unit total.
				unitCount += StyleUtils.parseIntSafe(units);
			} catch (Exception e) {
				unitCount += 0;
			}

			if (credit.contains(".")) {
				isFloatCredit = true;
			}
			count = count + StyleUtils.parseFloatSafe(credit);
		}

		// The int cast drops any fraction, which only matters when no credit contained a dot.
		String creditText = "" + (int) count;
		if (isFloatCredit) {
			creditText = "" + count;
		}

		// Example: a template "[CREDIT] / [UNIT_CNT]" with credit text 4.5 and unit total 3
		// becomes "4.5 / 3". An empty list or a row missing either value leaves title unchanged.
		if (isEndedStatus) {
			title = titleSugangCreditUnit.replace("[CREDIT]", creditText).replace("[UNIT_CNT]", unitCount + "");
		}
		// Called even when title did not change, so the header always shows the current title
		// field.
		onStartLoad();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.core_tab3);
		super.onCreate(savedInstanceState);

		context = this;
		headerView = (HeaderView) findViewById(ViewIds.headerView);
		String timetableSearch = AppConfig.config.getString("TIMETABLE_SEARCH");
		// The character at index 2 of TIMETABLE_SEARCH selects this tab's kind, e.g. "NNBN" gives
		// "B"; the setting needs at least three characters or substring throws.
		String sugangGbn = timetableSearch.substring(2, 3);

		// Only B or S turns on the header's timetable view and hands the letter to the header.
		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

		this.quaviFen = new QuaviFenClient(this);
		this.items = new ArrayList<QueryResult.Row>();
		this.listView = (ListView) findViewById(ViewIds.searchList);
		this.loadingView = (RequestLoadingView) findViewById(ViewIds.requestLoadingView);
		// The adapter wraps items, so each row added through it lands in that list.
		this.adapter = new ItemAdapter(this, LayoutIds.simple_list_item_view_type01, items);
		this.listView.setAdapter(adapter);

		// The list is loaded only from the QuaviFen callbacks.
		setupQuaviFen();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the adapter's backing list after the base class teardown has run.
		items.clear();
	}

	/**
	 * Holds the row's TextView in the view's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView text;
	}

	public class ItemAdapter extends ArrayAdapter<QueryResult.Row> {

		private Context context;
		private int layoutRes;

		public ItemAdapter(Context context, int layoutRes, List<QueryResult.Row> items) {
			super(context, layoutRes, items);

			this.context = context;
			this.layoutRes = layoutRes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is a recycled row from the ListView; a new row is inflated and given a
			// holder only when it is null.
			View view = convertView;
			ViewHolder holder;
			if (view == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				view = inflater.inflate(layoutRes, null);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(ViewIds.text);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final QueryResult.Row item = this.getItem(position);
			String fontColor = "#000000";
			if (item.getFgcolor() != null && item.getFgcolor() != null && item.getFgcolor() != null) {
				fontColor = item.getFgcolor();
				if (!fontColor.startsWith("#")) {
					fontColor = "#" + fontColor;
				}
			}

			// Background defaults to white, and a value without a leading # gets one, so "ffcc00"
			// becomes "#ffcc00"; Color.parseColor throws IllegalArgumentException for text it
			// cannot read.
			String backColor = "#ffffff";
			if (item.getBgcolor() != null && item.getBgcolor() != null && !item.getBgcolor().equals("")) {
				backColor = item.getBgcolor();
				if (!backColor.startsWith("#")) {
					backColor = "#" + backColor;
				}
			}
			view.setBackgroundColor(Color.parseColor(backColor));

			// The row text and its styling come from StyleUtils.buildStyledItem, built from the
			// whole row.
			Spanned displayText = StyleUtils.buildStyledItem(item);
			holder.text.setText(displayText);

			return view;
		}
	}

	/**
	 * 네트웍 Funnel 토큰처리 후 목록을 조회한다.
	 */
	public void setupQuaviFen() {
		// When quaviFenOn is false, these settings are left as they are and start2 still runs.
		if (QuaviFenClient.quaviFenOn) {
			// i is this screen's list-type index; it picks the part from each comma-separated
			// setting and the character checked in nfPageSearch.
			int i = AppConfig.SearchListType.LIST_SU.getCode();
			// These are static fields shared by every QuaviFenClient, so each screen sets them
			// right before start2.
			QuaviFenClient.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSearch"), i, ",");//sessionId
			QuaviFenClient.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSearch"), i, ",");
			QuaviFenClient.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSearch"), i, ",");
			QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();

			// 페이지별 설정 값이 'N' 이면 QuaviFen 사용 안 함
			String nfPageCall = AppConfig.config.getString("nfPageSearch");
			// Enabled unless nfPageSearch has 'N' at index i; a null or too-short setting keeps it
			// on. Example: "YNY" with i 1 disables it, and with i 3 the string is too short so it
			// stays enabled.
			if (nfPageCall == null || nfPageCall.length() <= i || nfPageCall.charAt(i) != 'N') {
				quaviFen.setEnabled(true);
			} else {
				quaviFen.setEnabled(false);
			}
		}
		// start2 runs on every call of this method; loadList is reached only through onError or
		// onSuccess.
		quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onError(String reason) {
				// An error still loads the list, so a QuaviFen failure does not block this
				// screen.
				loadList();
			}

			@Override
			public void onSuccess(HashMap<String, String> params, boolean quaviFenUsed) {
				loadList();
			}

			@Override
			public void onRedirect(String redirectUrl) {
				// A redirect shows only the block alert; the list is not loaded on this path.
				AlertDialogWrapper.create(context, AppConfig.messages.getText("alert_title_quavifen_block"), AppConfig.messages.getText("alert_msg_quavifen_block")).show();
			}
		});
	}

}
