/*
 * Shows the detail rows for the lecture code, professor code and hakgwa code passed in the intent
 * extras. onCreate wires the list to an adapter over lectureItems and then calls initQuaviFen.
 * Both the error callback and the success callback of initQuaviFen call loadDetail, which builds
 * the lectureDetail URL, parses the reply and appends its rows through the adapter. getView tags
 * each row's plan button with its Row. One shared click listener reads that tag to build the plan
 * URL and start PlanActivity.
 */
package kr.co.rennovel.common.activity.core;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import app.security.StyleUtils;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.StringIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.LectureParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.QueryResult;
import kr.co.rennovel.common.model.QueryResult.Row;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.common.view.RequestLoadingView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

//전체과목검색 > 검색리스트
public class CoreActivityTab1Detail extends BaseActivity
{
    /**
     * Result list for one lecture code. It loads after the QuaviFen gate answers, and each row
     * can open its lecture plan.
     */
    private Context context;
    private ListView listView;
    private LectureAdapter adapter;
    private List<Row> lectureItems;

    /**
     * Holds the last parsed response, which the load callback reads row by row.
     */
    private QueryResult detailData;
    private String lectureCode;
    private String hakgwaCode;
    private String profCode;

    /**
     * Set in onCreate from the lectPlanYN config and read by the adapter to show or hide every
     * row's plan button.
     */
    boolean planEnabled = false;
    private RequestLoadingView loadingView;

    /**
     * Config flags read when the activity object is constructed, before onCreate runs.
     */
    private String bunbanYn;
    private String lectPlanYn;

    private QuaviFenClient quaviFenHelper;

    public CoreActivityTab1Detail()
    {
        this.bunbanYn = AppConfig.config.getString("bunbanYN");
        this.lectPlanYn = AppConfig.config.getString("lectPlanYN");

    }

    /**
     * Requests the detail asynchronously, and the callback handles each outcome. A null response
     * shows a dialog with a retry button and a cancel button. A status of 999 shows the response
     * body and offers a way back to login. Any other response is treated as a QueryResult, and its
     * rows are appended to the adapter after the rows already there.
     */
    private void loadDetail()
    {
        // Sets the loading view before the request. Each callback branch moves it to another
        // state, except the 999 branch, which leaves it unchanged.
        this.loadingView.setLoadingState(1);

        UnivList.UnivEntry srv = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());

        String lectCd 	= null;

        try {
            lectCd 	  = urlEncode(this.lectureCode);

            // With code ABC and no PROF or HAKGWA extras, this builds the server base plus
            // "/core?attribute=lectureDetail&lectCd=ABC&profCd=&hakgwa=". Only the lecture code is
            // passed through urlEncode.
            String strUrl = UrlBuilder.buildUrl(srv, "/core?attribute=lectureDetail") + new String("&lectCd=" + lectCd);

            strUrl = strUrl + new String("&profCd=" + this.profCode);

            strUrl = strUrl + new String("&hakgwa=" + this.hakgwaCode);

            LectureParser parser = new LectureParser();
            parser.fetch(strUrl, new AsyncXmlFetcher.Callback() {
                public void onResult(ApiResponse response) {
                    if(response == null) {
                        loadingView.setLoadingState(3);
                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(CoreActivityTab1Detail.this, AppConfig.messages.getText("alert_msg_07"));
                        alert.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
                        alert.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                        alert.setCallback(new AlertDialogWrapper.ButtonCallback()
                        {
                            public void onButtonClick(AlertDialogWrapper.ButtonType btnType) {
                                if(AlertDialogWrapper.ButtonType.POSITIVE == btnType) {
                                    // A retry runs the whole load again, which resets the loading
                                    // view and sends a fresh request.
                                    loadDetail();
                                }else if(AlertDialogWrapper.ButtonType.NEGATIVE == btnType) {
                                    finish();
                                }
                            }
                        });
                        alert.show();
                    }else if(response.getStatus() == 999) {
                        AlertDialogWrapper alert = AlertDialogWrapper.createNotify(CoreActivityTab1Detail.this, response.getBody());
                        alert.show();
                        alert.setCallback(new AlertDialogWrapper.ButtonCallback()
                        {
                            public void onButtonClick(AlertDialogWrapper.ButtonType btnType) {
                                if(AlertDialogWrapper.ButtonType.POSITIVE == btnType) {
                                    Intent intent = new Intent(CoreActivityTab1Detail.this, LoginActivity.class);
                                    // An existing login activity is brought forward, and the
                                    // activities above it are closed.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    CoreActivityTab1Detail.this.startActivity(intent);
                                }
                            }
                        });
                    }else {
                        // Reaching this branch means the response was neither null nor 999, and it
                        // is cast directly to QueryResult.
                        detailData = (QueryResult)response;
                        if(detailData.getCount() > 0) {
                            for(int i = 0; i < CoreActivityTab1Detail.this.detailData.getCount(); ++i) {
                                adapter.add(CoreActivityTab1Detail.this.detailData.getRow(i));
                            }
                            // Adding through the adapter writes into lectureItems, and this call
                            // redraws the list once after all rows are in.
                            adapter.notifyDataSetChanged();
                            loadingView.setLoadingState(0);
                        }else {
                            // A reply with zero rows moves the loading view to its empty state
                            // instead of the list state.
                            loadingView.setLoadingState(2);
                        }
                    }
                }
            });
            return;
        }catch(Exception e) {
            // Any exception while building the URL or starting the fetch is printed, no request is
            // made, and the loading view stays in its loading state.
            e.printStackTrace();
            return;
        }
    }

    @Override
    protected void onStartLoad() {
        HeaderView headerView = (HeaderView)findViewById(ViewIds.headerView);
        // Sets the header title from the title_core message text.
        headerView.setTitle(AppConfig.messages.getText("title_core"), true, false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before the parent onCreate, so the header and list views can be found
        // right after it.
        setContentView(LayoutIds.core_tab1detail);
        super.onCreate(bundle);
        this.context = this;
        quaviFenHelper = new QuaviFenClient(this);
        HeaderView headerView = (HeaderView)this.findViewById(ViewIds.headerView);
        // CODE is read without a null check on the extras bundle, so this screen expects to be
        // started with extras.
        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode 	 = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode  = this.getIntent().getExtras().getString("HAKGWA");
        // A missing PROF or HAKGWA becomes an empty string, so the URL carries "profCd=" instead
        // of the text "null" that string concatenation would produce.
        if (this.profCode == null) {
            this.profCode = "";
        }
        if (this.hakgwaCode == null) {
            this.hakgwaCode = "";
        }
        this.lectureItems = new ArrayList<Row>();
        this.listView = (ListView)this.findViewById(ViewIds.searchList);
        this.loadingView = (RequestLoadingView)findViewById(ViewIds.requestLoadingView);
        // The adapter wraps lectureItems itself, so rows added through the adapter are stored in
        // that list, and onDestroy clears it.
        adapter = new LectureAdapter(this, LayoutIds.simple_list_item_view_type02, lectureItems);
        this.listView.setAdapter(this.adapter);
        AppState state = AppState.getInstance();
        UnivList.UnivEntry srv = state.getServerConfig().findUnivByCode(state.getAccount().getCode());
        // Only the exact, case-sensitive value "Y" enables plan buttons. bunbanYn, by contrast, is
        // compared ignoring case.
        if(this.lectPlanYn != null && this.lectPlanYn.equals("Y")) {
            planEnabled = true;
        }
        // Nothing is fetched here. Loading starts from the QuaviFen callbacks.
        initQuaviFen();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The list is emptied after the parent has finished tearing down.
        lectureItems.clear();
    }

    /**
     * Sets up the QuaviFen client when the global switch is on, then always calls start2. With the
     * switch off, the static fields and the enabled state keep whatever they held before. onError
     * and onSuccess both load the list, so it loads whether or not the gate passes.
     */
    public void initQuaviFen()
    {
        // The static QuaviFen fields are shared and overwritten with this screen's values, taken
        // from the nf*Search configs at the SEARCH type's index.
        if(QuaviFenClient.quaviFenOn)
        {
            // idx serves two purposes: it picks an entry from each comma-separated nf*Search value
            // and a character from nfPageSearch.
            int idx  = AppConfig.SearchListType.SEARCH.getCode();
            QuaviFenClient.sessionId  	 = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSearch"), idx, ",");
            QuaviFenClient.appId 	   	 = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSearch"), idx, ",");
            QuaviFenClient.extraFlag  	 = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSearch"), idx, ",");
            QuaviFenClient.extraParams  = AppState.getInstance().getAccount().getNid();

            String isPageNf = AppConfig.config.getString("nfPageSearch");
            // Only an 'N' at position idx disables the client. If idx were 1, "YN" would disable
            // it, while a missing or shorter value leaves it enabled.
            if(isPageNf != null && isPageNf.length() > idx && isPageNf.charAt(idx) == 'N') {
                quaviFenHelper.setEnabled(false);
            }else {
                quaviFenHelper.setEnabled(true);
            }
        }

        quaviFenHelper.start2(new QuaviFenCallback()
        {
            public void onError(String msg) {
                loadDetail();
            }

            public void onSuccess(HashMap<String, String> map, boolean quaviFenUsed) {
                loadDetail();
            }

            // A redirect only shows the block alert and never calls loadDetail, so the list stays
            // in its loading state.
            public void onRedirect(String webUrl) {
                AlertDialogWrapper alert = AlertDialogWrapper.create(context,
                        AppConfig.messages.getText("alert_title_quavifen_block"), AppConfig.messages.getText("alert_msg_quavifen_block"));
                alert.show();
            }
        });
    }
    /**
     * Caches a row view's label and plan button, and is stored as that view's tag so recycled
     * views skip the findViewById lookups.
     */
    static class ViewHolder
    {
        TextView label;
        Button button;
    }

    public class LectureAdapter extends ArrayAdapter<Row>
    {
        private Context context;
        private int layoutResId;
        /**
         * One listener serves all rows and finds its row through the StringIds.tag_lecture tag
         * that getView sets. It builds the lectPlan URL with the encoded lecture code, adds the
         * row's bunban value when bunbanYn is "Y" in any case, and starts PlanActivity with the
         * URL and the lecture name as its title. For example, code ABC with bunban 01 gives
         * "...lectPlan&lectCd=ABC&bunban=01".
         */
        protected View.OnClickListener planClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Row lecture;
                StringBuilder urlBuilder;
                UnivList.UnivEntry srv = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
                lecture = (Row)view.getTag(StringIds.tag_lecture);

                urlBuilder = null;
                try
                {
                    String planUrl = UrlBuilder.buildUrl(srv,
                            "/core?attribute=lectPlan");

                    urlBuilder = (new StringBuilder(String.valueOf(planUrl))).append(new String((new StringBuilder("&lectCd=")).append(urlEncode(lecture.getCode())).toString()));

                    //분반 강의인 경우 분반코드값 세팅
                    String bunbanMapVal = null;
                    if(bunbanYn.equalsIgnoreCase("Y"))
                    {
                        bunbanMapVal = lecture.getLectBan();
                        urlBuilder = (new StringBuilder(String.valueOf(urlBuilder.toString()))).append(new String((new StringBuilder("&bunban=")).append(bunbanMapVal).toString()));
                    }

                    Intent planIntent = new Intent(CoreActivityTab1Detail.this, PlanActivity.class);
                    planIntent.putExtra("PLAN_URL", urlBuilder.toString());
                    planIntent.putExtra("PLAN_TITLE", lecture.getName());
                    startActivity(planIntent);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public LectureAdapter(Context context, int layoutResId, List<Row> rows) {
            super(context, layoutResId, rows);
            this.context = context;
            this.layoutResId = layoutResId;
        }

        /**
         * Works out the row's background color, inflates a new row view or reuses a recycled one,
         * and then binds the button tag, the background, the plan button's visibility and the
         * styled label text.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            String bgColor;
            Row lecture = this.getItem(position);
            if(lecture.getFgcolor() != null && lecture.getFgcolor() != null) {
                String fgColor = lecture.getFgcolor();
                if(!fgColor.startsWith("#")) {
                    fgColor = "#" + fgColor;
                }
            }

            // A null or empty background color becomes white. Any other value gets a leading '#'
            // if it lacks one, so "ffcc00" becomes "#ffcc00". Color.parseColor throws on text it
            // cannot parse.
            if(lecture.getBgcolor() == null || lecture.getBgcolor().equals("")) {
                bgColor = "#ffffff";
            }else {
                bgColor = lecture.getBgcolor();
                if(!bgColor.startsWith("#")) {
                    bgColor = "#" + bgColor;
                }
            }

            ViewHolder holder;
            if(convertView == null) {
                // Inflated with no parent, so the layout's root layout parameters are not applied
                // against the list.
                convertView = ((Activity)this.context).getLayoutInflater().inflate(this.layoutResId, null);
                holder = new ViewHolder();
                holder.label = (TextView)convertView.findViewById(ViewIds.text);
                holder.button = (Button)convertView.findViewById(ViewIds.button);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The tag is reset on every bind because a recycled view may still carry the Row it
            // showed before.
            holder.button.setTag(StringIds.tag_lecture, lecture);
            convertView.setBackgroundColor(Color.parseColor(bgColor));

            String lecPlan = lecture.getLectPlanYN();

            // The button is hidden when the row says exactly "N" or when plans are off in the
            // config. A null row flag counts as allowed. Visibility is set in both branches
            // because recycled views keep their old visibility.
            if((lecPlan != null && "N".equals(lecPlan)) || !planEnabled) {
                holder.button.setVisibility(View.GONE);
            }else {
                StyleUtils.applyButtonStyle(holder.button, AppConfig.config.getString("btn_lecture_plan"));
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setOnClickListener(planClickListener);
            }

            Spanned text = StyleUtils.buildStyledItem(lecture);
            holder.label.setText(text);

            return convertView;
        }
    }
}
