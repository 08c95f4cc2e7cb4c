/*
 * Works in a fixed order: onCreate builds the header and the list, initQuaviFen configures and
 * starts the QuaviFen client, and only that client's callbacks call requestBasket. requestBasket
 * fetches the basket XML for the logged-in account's university, appends the returned rows to
 * BasketItemAdapter, whose backing list is the items field, and then calls updateTitle.
 * updateTitle rebuilds the title string from the rows now in the adapter and calls onStartLoad,
 * which pushes title and the titleSize flag into the header. A failed request leads to a reconnect
 * dialog, and status 999 leads to a dialog that returns to LoginActivity.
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
 * Shows the applied course list and puts the summed credits and unit counts in the header title.
 * Loading waits on the QuaviFen queue first.
 */
public class CoreActivityTab2 extends BaseActivity implements Refreshable {

    private RequestLoadingView loadingView;
    private Context context;

    // 수강신청임을 알리는 타이틀
    private String title = AppConfig.messages.getText("title_core");
    /**
     * Acts only as a flag: it becomes 12 once a second cart is seen, and any positive value makes
     * onStartLoad use setTitleWithSize with a fixed 14f.
     */
    private Float titleSize = 0f;

    private QuaviFenClient quaviFen;
    // 수강신청 Response
    private QueryResult basketResult;
    // 수강신청 데이터
    private List<QueryResult.Row> items;
    // 수강신청 데이터 ArrayAdapter
    private BasketItemAdapter adapter;

    private ListView listView;

    private HeaderView headerView;

    @Override
    public void refresh() {
    }

    @Override
    protected void onStartLoad() {

        HeaderView headerView = (HeaderView) findViewById(ViewIds.headerView);

        if(titleSize > 0) {

            headerView.setTitleWithSize(this.title, true, false, 14f);
        }
        else {

            headerView.setTitle(this.title, true, false);
        }
    }

    // 새로고침으로 타이틀 변경
    protected void updateTitle() {
		String credit_unit_text = AppConfig.messages.getText("title_sugang_credit_unit");

    	// The first pair sums the main cart and the second pair the second cart. The flags record
    	// whether any row was read, whether any credit had a decimal point, and whether any row
    	// carried second-cart values.
    	float basketCreditSum = 0;
        int basketUnitCntSum = 0;
        float basketCreditSum2 = 0;
        int basketUnitCntSum2 = 0;

        boolean isData = false;
        boolean isPoint = false;
        boolean isSecondCart = false;

    	int size = adapter.getCount();
    	for (int i = 0; i < size ; i++) {
    		//수강신청 총학점
            String credit = adapter.getItem(i).getCredit();
            //수강신청 총단위
            String units = adapter.getItem(i).getUnitCnt();

            //두번째 장바구니 총학점
            String credit2 = adapter.getItem(i).getCredit2();
            //두번째 장바구니 총단위
            String units2 = adapter.getItem(i).getUnitCnt2();

            // A row lacking credit or unit count stops the loop and clears isData, so the title is
            // left unchanged even if earlier rows were already summed.
            if(credit == null || units == null) {

                isData = false;
            	break;
            }

            isData = true;

         // 문자열 정수로 변환, 공백 또는 문자일경우 에러 처리
            int unitCount = 0;
            try {

            	// The try/catch keeps a throwing parse from aborting the header update; a failed
            	// value adds 0 units.
            	unitCount = StyleUtils.parseIntSafe(units);
			} catch (Exception e) {
				unitCount = 0;
			}

            basketUnitCntSum += unitCount;

            // One fractional credit in either cart makes both totals print with decimals. For
            // example "3" and "2.5" give "5.5", while "3" and "3" give "6".
            // A blank or non-numeric credit counts as 0, like the unit count.
            if(credit.contains(".")) {

                isPoint = true;
            }

            float totalCredit = StyleUtils.parseFloatSafe(credit);
            basketCreditSum += totalCredit;

            if(credit2 == null || units2 == null) {

                // A row without second-cart values adds nothing to those sums.
                continue;
            }

         // 문자열 정수로 변환, 공백 또는 문자일경우 에러 처리
            int unitCount2 = 0;
            try {

            	unitCount2 = StyleUtils.parseIntSafe(units2);
			} catch (Exception e) {
				unitCount2 = 0;
			}

            basketUnitCntSum2 += unitCount2;

            if(credit2.contains(".")) {

               isPoint = true;
            }

            float totalCredit2 = StyleUtils.parseFloatSafe(credit2);
            basketCreditSum2 += totalCredit2;

            // Set by any single row that has both second-cart values, which selects the two-cart
            // title below.
            isSecondCart = true;
    	}

        // Without a decimal point the float sums are whole, so the int cast only drops the ".0":
        // 6.0 prints as "6". With isPoint set, Float's own text is kept, e.g. "5.5".
        String tempCredit1 = "" + (int)basketCreditSum;
        String tempCredit2 = "" + (int)basketCreditSum2;

        if(isPoint) {

            tempCredit1 = "" + basketCreditSum;
            tempCredit2 = "" + basketCreditSum2;
        }

        // With data and no second cart, only [CREDIT] and [UNIT_CNT] are filled in; with a second
        // cart the two-cart template also gets [CREDIT2] and [UNIT_CNT2]. If isData is false, as
        // for an empty adapter, title keeps its earlier value.
        if(isData && !isSecondCart) {

        	title = AppConfig.messages.getText("title_basket_credit_unit")
					.replace("[CREDIT]", tempCredit1)
					.replace("[UNIT_CNT]", "" + basketUnitCntSum);
        }

        else if(isData && isSecondCart) {

			title = AppConfig.messages.getText("title_basket_credit_unit2")
					.replace("[CREDIT]", tempCredit1)
					.replace("[UNIT_CNT]", "" + basketUnitCntSum)
					.replace("[CREDIT2]", tempCredit2)
					.replace("[UNIT_CNT2]", "" + basketUnitCntSum2);

            titleSize = 12f;
        }
        // Redraws the header so the new title and size take effect.
        onStartLoad();
    }

    /**
     * Caches the row's TextView in the recycled view's tag so getView can skip findViewById when a
     * view is reused.
     */
    static class ItemViewHolder {

        TextView textView;
    }

    public class BasketItemAdapter extends ArrayAdapter<QueryResult.Row> {
        private Context context;
        private int itemLayout;

        public BasketItemAdapter(Context context, int itemLayout,
                                 List<QueryResult.Row> items) {
            super(context, itemLayout, items);
            this.context = context;
            this.itemLayout = itemLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemViewHolder holder;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder is attached; otherwise the holder is read back from the tag.
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(itemLayout, null);

                // 뷰 홀더 생성
                holder = new ItemViewHolder();
                holder.textView = (TextView) view.findViewById(ViewIds.text);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            QueryResult.Row row = getItem(position);

            // check fgcolor and bgcolor
            String fgcolor = "#000000";
            if (row.getFgcolor() != null && row.getFgcolor() != null && row.getFgcolor() != null) {
                fgcolor = row.getFgcolor();
                if (!fgcolor.startsWith("#")) {
                    fgcolor = "#" + fgcolor;
                }
            }
            String bgcolor = "#ffffff";
            // An empty or missing bgcolor keeps white. A value without a leading '#' gets one,
            // e.g. "ffcc00" becomes "#ffcc00"; a value Color.parseColor cannot read throws there.
            if (row.getBgcolor() != null && row.getBgcolor() != null && !row.getBgcolor().equals("")) {
                bgcolor = row.getBgcolor();
                if (!bgcolor.startsWith("#")) {
                    bgcolor = "#" + bgcolor;
                }
            }

            view.setBackgroundColor(Color.parseColor(bgcolor));

            // The text and its styling are built from the whole row by StyleUtils.buildStyledItem.
            Spanned item = StyleUtils.buildStyledItem(row);
            holder.textView.setText(item);

            return view;
        }
    }

    private void requestBasket() {

        // State 1 is set while the request is pending; the branches below replace it with 3, 2 or
        // 0.
        loadingView.setLoadingState(1);
        // The server entry is the university whose code matches the logged-in account; its base
        // URL is combined with the basket path.
        UnivList.UnivEntry univEntry = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

        try {
            // 수강신청 현황을 조회한다
            String url = UrlBuilder.buildUrl(univEntry, "/basket?attribute=sugangList");
            new LectureParser().request(url,
            new AsyncXmlFetcher.Callback() {
                @Override
                public void onResult(ApiResponse response) {
                    // A null response is treated as a connection failure: the reconnect button
                    // calls requestBasket again, while cancel leaves the screen in state 3.
                    if (response == null) {
                    	loadingView.setLoadingState(3);
                        // 오류 메시지 표시 및 Refresh
                        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(
                                CoreActivityTab2.this, AppConfig.messages.getText("alert_msg_07"));
                        dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
                        dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {

                            @Override
                            public void onButtonClick(
                                    AlertDialogWrapper.ButtonType type) {

                                if(AlertDialogWrapper.ButtonType.POSITIVE == type) {

                                    requestBasket();
                                }
                                else if(AlertDialogWrapper.ButtonType.NEGATIVE == type) {


                                }
                            }
                        });
                        dialog.show();
                    } else if (response.getStatus() == 999) {

                        // The response body is the message text. Only the positive button leaves
                        // this screen: it opens LoginActivity with CLEAR_TOP and SINGLE_TOP and
                        // then finishes this screen.
                        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(CoreActivityTab2.this, response.getBody());
                        dialog.show();
                        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {

                            @Override
                            public void onButtonClick(AlertDialogWrapper.ButtonType type) {

                                if(AlertDialogWrapper.ButtonType.POSITIVE == type) {

                                    Intent intent2 = new Intent(CoreActivityTab2.this, LoginActivity.class);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent2);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Rows are appended without clearing, so each successful call adds to what
                        // the adapter already holds. updateTitle also runs for an empty result,
                        // and in that case it keeps the old title.
                        basketResult = (QueryResult) response;
                        if (basketResult.getCount() > 0) {
                            // Basket 이 1개 이상 있음
                            for (int i = 0; i < basketResult.getCount(); i++) {
                                adapter.add(basketResult.getRow(i));
                            }
                            adapter.notifyDataSetChanged();

                            loadingView.setLoadingState(0);
                        } else {	// Basket 이 1개도 없음
                        	loadingView.setLoadingState(2);
                        }
                        // count total credit
                        updateTitle();
                    }
                }
            });
        } catch (Exception e) {

            // Reached when building the URL or starting the request throws; the progress is
            // dismissed and the loading view keeps state 1.
            dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

		setContentView(LayoutIds.core_tab2);
        super.onCreate(savedInstanceState);

        context = this;
        headerView = (HeaderView) findViewById(ViewIds.headerView);

        // The second character of TIMETABLE_SEARCH decides whether the header's timetable button
        // appears; "B" and "S" show it and are passed to the header.
        String sugangGbn = AppConfig.config.getString("TIMETABLE_SEARCH").substring(1, 2);
		if ("B".equals(sugangGbn) || "S".equals(sugangGbn)) {
			headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
			headerView.setSugangGbn(sugangGbn);
		}

        this.quaviFen = new QuaviFenClient(this);
        items = new ArrayList<QueryResult.Row>();

        listView = (ListView)findViewById(ViewIds.searchList);

        loadingView = (RequestLoadingView)findViewById(ViewIds.requestLoadingView);
        // ArrayAdapter keeps the given list as its backing store, so adapter.add fills items and
        // onDestroy's clear empties the adapter's data.
        adapter = new BasketItemAdapter(this, LayoutIds.simple_list_item_view_type01, items);
        listView.setAdapter(adapter);

        initQuaviFen();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        items.clear();
    }

    public void initQuaviFen() {
    	if (QuaviFenClient.quaviFenOn) {
			// The LIST_BK code indexes both the comma-separated QuaviFen id lists and the
			// per-page on/off string.
			int idx = AppConfig.SearchListType.LIST_BK.getCode();

			// These are static fields shared by every QuaviFenClient user, so each screen sets
			// its own before start2.
			QuaviFenClient.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSearch"), idx, ",");
			QuaviFenClient.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSearch"), idx, ",");
			QuaviFenClient.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSearch"), idx, ",");
			QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();
			String quaviFenOnoffArray = AppConfig.config.getString("nfPageSearch");
			// Only an explicit 'N' at position idx disables the queue. A missing or too-short string
			// leaves it on. For example "YYN" with idx = 2 disables it.
			if (quaviFenOnoffArray == null || quaviFenOnoffArray.length() <= idx || quaviFenOnoffArray.charAt(idx) != 'N') {
				quaviFen.setEnabled(true);
			} else {
				quaviFen.setEnabled(false);
			}
		}

        // start2 runs whether or not quaviFenOn is set; when it is off, the enabled flag is left
        // as the client has it. Success and error both lead to requestBasket, so a queue failure
        // still loads the list; a redirect only shows the block notice and never loads.
        quaviFen.start2(new QuaviFenCallback() {
			@Override
			public void onSuccess(HashMap<String, String> data, boolean quaviFenUsed) {
				requestBasket();
			}

			@Override
			public void onError(String msg) {
				requestBasket();
			}

			@Override
			public void onRedirect(String url) {
				String title = AppConfig.messages.getText("alert_title_quavifen_block");
				String message = AppConfig.messages.getText("alert_msg_quavifen_block");

				AlertDialogWrapper dialog = AlertDialogWrapper.create(context, title, message);
				dialog.show();
			}
		});
    }
}
