/*
 * Shows the rows returned for one lecture code and sends registration saves for them. onCreate
 * reads the code, professor and department extras, builds the adapter and calls loadLectures,
 * which passes through the QuaviFen queue and then calls loadLectureDetail to fill the list. A row
 * button click either shows its disabled message or, after an optional confirm, calls
 * saveWithQuaviFen, which queues and then calls requestSugangSave. DetailSaveCallback handles the
 * reply and shares ticket, pendingTicket and extraMessage with this activity, and onActivityResult
 * uses the pending fields to resend a save after SugangMacro returns.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.quavifen.QuaviFenCallback;
import app.quavifen.QuaviFenClient;
import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.StringIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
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
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonCallback;
import kr.co.rennovel.lib.view.AlertDialogWrapper.ButtonType;

/**
 * Detail screen for one lecture code. It lists the rows for that code with up to two save buttons
 * each, and sends registration requests through the QuaviFen queue.
 */
public class SugangActivityTab3Detail extends BaseActivity {

    // 리스트 관련 멤버
    private ListView listView;
    /**
     * Created once in onCreate. Every row button in the list shares its single click listener.
     */
    private LectureAdapter adapter;
    /**
     * The adapter's backing list: adapter.add appends here, and onDestroy clears it.
     */
    private List<QueryResult.Row> lectureItems;

    // 파라미터
    private String lectureCode;
    /**
     * Replaced with an empty string when the extra is missing, because it is appended raw to the
     * detail URL.
     */
    private String profCode;
    private String hakgwaCode;

    // 데이터
    private QueryResult lectureResult;

    // UI
    private HeaderView headerView;
    /**
     * Set to 1 before the detail request, 0 when rows arrive, 2 when none arrive and 3 when the
     * response is null.
     */
    private RequestLoadingView loadingView;

    // QuaviFen
    private QuaviFenClient quaviFenHelper;

    // 재수강 메시지
    String extraMessage;

    // macro ticket
    String ticket;
    /**
     * Holds the body of a status-118 reply until SugangMacro returns; it becomes ticket only on
     * result 200.
     */
    String pendingTicket;  // 매크로 액티비티 전달용

    /**
     * Field initializers, including bunbanYN, run before this body, so AppConfig must already be
     * loaded when the activity is instantiated. The looked-up university entry is not stored.
     */
    public SugangActivityTab3Detail() {
        session = AppState.getInstance();
        session.getServerConfig().findUnivByCode(session.getAccount().getCode());
    }

    /**
     * QuaviFen 콜백을 통한 수강신청 최종 요청
     *
     * @param code  과목 코드
     * @param bunban 분반
     * @param extra 추가 파라미터 (재수강 등)
     */
    final void requestSugangSave(String code, String bunban, String extra) {
        // The progress shown here is dismissed by DetailSaveCallback, or in the catch below if
        // building the URL fails.
        showProgress();

        // The university is looked up from the current account on each call, so the base URL
        // follows the logged-in account.
        UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
        try {
            // The lecture code and bunban are URL-encoded. The ticket is appended as it is,
            // and null values are left out of the URL.
            String url = UrlBuilder.buildUrl(univ, "/sugang?attribute=sugangSave") + new String("&lectCd=" + urlEncode(code));
            if (bunban != null) {
                url = url + new String("&bunban=" + URLEncoder.encode(bunban, "UTF-8"));
            }
            if (extra != null) {
                // extra is appended as it is, so it must carry its own '&'. For example, a base
                // ending in '&lectCd=A1&bunban=01' plus '&re=Y' gives '...&bunban=01&re=Y'.
                url = url + new String(extra);
            }
            if (ticket != null) {
                url = url + new String("&ticket=" + ticket);
            }

            // The callback gets the original code, bunban and extra, not the final URL, so a retry
            // rebuilds the URL with whatever ticket is current.
            new MessageXmlParser().request(url, new DetailSaveCallback(this, code, bunban, extra));
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
        }
    }

    // ==================== 데이터 로딩 ====================

    private void loadLectureDetail() {
        // Shows the loading state until the callback sets 0, 2 or 3.
        loadingView.setLoadingState(1);

        UnivList.UnivEntry univ = AppState.getInstance().getServerConfig().findUnivByCode(AppState.getInstance().getAccount().getCode());
        try {
            String url = UrlBuilder.buildUrl(univ, "/core?attribute=lectureDetail") + new String("&lectCd=" + urlEncode(lectureCode));
            // profCode and hakgwaCode are appended without encoding. Because onCreate replaced
            // nulls with empty strings, a missing value is sent as '&profCd=' rather than the text
            // 'null'.
            url = url + new String("&sugangGbn=S");
            url = url + new String("&profCd=" + profCode);
            url = url + new String("&hakgwa=" + hakgwaCode);

            new LectureParser().request(url, new AsyncXmlFetcher.Callback() {

                @Override
                public void onResult(ApiResponse response) {
                    // On a null response, reconnect calls loadLectureDetail directly, without
                    // going through the queue again, and cancel finishes the screen.
                    if (response == null) {
                        loadingView.setLoadingState(3);
                        AlertDialogWrapper alertDialog = AlertDialogWrapper.createNotify(SugangActivityTab3Detail.this, AppConfig.messages.getText("alert_msg_07"));
                        alertDialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
                        alertDialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                        alertDialog.setCallback(new ButtonCallback() {
                            @Override
                            public void onButtonClick(ButtonType buttonType) {
                                if (ButtonType.POSITIVE == buttonType) {
                                    loadLectureDetail();
                                } else if (ButtonType.NEGATIVE == buttonType) {
                                    finish();
                                }
                            }
                        });
                        alertDialog.show();
                    } else if (response.getStatus() == 999) {
                        AlertDialogWrapper alertDialog = AlertDialogWrapper.createNotify(SugangActivityTab3Detail.this, response.getBody());
                        alertDialog.show();
                        alertDialog.setCallback(new ButtonCallback() {
                            @Override
                            public void onButtonClick(ButtonType buttonType) {
                                if (ButtonType.POSITIVE == buttonType) {
                                    Intent intent = new Intent(SugangActivityTab3Detail.this, LoginActivity.class);
                                    // SINGLE_TOP with CLEAR_TOP reuses an existing login screen
                                    // and clears the activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Any non-null response other than 999 is treated as a QueryResult.
                        lectureResult = (QueryResult) response;

                        if (lectureResult.getCount() > 0) {
                            // Rows are appended without clearing the adapter. The only repeat path
                            // is the reconnect after a null response, which has added nothing
                            // before it.
                            for (int i = 0; i < lectureResult.getCount(); i++) {
                                adapter.add(lectureResult.getRow(i));
                            }

                            adapter.notifyDataSetChanged();
                            loadingView.setLoadingState(0);
                        } else {
                            loadingView.setLoadingState(2);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== ArrayAdapter ====================

    public class LectureAdapter extends ArrayAdapter<QueryResult.Row> {
        /**
         * Must be an Activity, because getView casts it to get the layout inflater.
         */
        private Context context;

        /**
         * One listener serves every button. It learns the row and which button was pressed ('1' or
         * '2') from the keyed tags that getView sets.
         */
        protected View.OnClickListener tagClickListener;

        public LectureAdapter(Context context, int textViewResourceId, List<QueryResult.Row> objects) {
            super(context, textViewResourceId, objects);
            this.tagClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = null;
                    QueryResult.Row row = (QueryResult.Row) view.getTag(StringIds.tag_lecture);
                    String gbn = (String) view.getTag(StringIds.tag_gbn);
                    String btnFirst = row.getBtnFirst();
                    String btnSecond = row.getBtnSecond();
                    String msgFirst = row.getMsgFirst();
                    String msgSecond = row.getMsgSecond();
                    String paramFirst = row.getParamFirst();
                    String paramSecond = row.getParamSecond();
                    String state = null;
                    String extra = null;
                    String bunban = null;

                    boolean isDisable = false;

                    // 버튼 구분에 따라 비활성 메시지와 추가 파라미터가 달라진다
                    if ("1".equals(gbn)) {
                        state = btnFirst;
                        msg = msgFirst;
                        extra = paramFirst;
                        isDisable = "D".equals(state);
                    } else if ("2".equals(gbn)) {
                        state = btnSecond;
                        msg = msgSecond;
                        extra = paramSecond;
                        isDisable = "D".equals(state);
                    }

                    if (isDisable) {
                        // A disabled button without a message does nothing when clicked.
                        if (msg == null) {
                            return;
                        }
                        AlertDialogWrapper alertDialog = AlertDialogWrapper.createNotify(SugangActivityTab3Detail.this, msg);
                        alertDialog.show();
                    } else {
                        // Recorded before any confirm dialog so that onActivityResult can resend
                        // this same save after SugangMacro returns.
                        pendingCode = row.getCode();
                        // bunban is sent only when the bunbanYN config is 'Y'; otherwise it stays
                        // null and requestSugangSave leaves it out of the URL.
                        if (bunbanYN.equalsIgnoreCase("Y")) {
                            bunban = row.getLectBan();
                        }
                        pendingBunban = bunban;
                        pendingExtra = extra;
                        // A row message that is null, empty or the literal text 'null' means no
                        // confirm, so the save starts at once.
                        if (row.getMessage() == null || row.getMessage().equals("") || row.getMessage().equals("null")) {
                            if (bunbanYN.equalsIgnoreCase("Y")) {
                                bunban = row.getLectBan();
                            }
                            saveWithQuaviFen(row.getCode(), bunban, extra);
                            return;
                        }
                        AlertDialogWrapper alertDialog = AlertDialogWrapper.createNotify(SugangActivityTab3Detail.this, row.getMessage());
                        alertDialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
                        alertDialog.setCancelButton(AppConfig.messages.getText("text_cancel"));
                        // extra is assigned more than once, so it is not effectively final; this
                        // copy lets the anonymous callback below capture it.
                        String strExtra = extra;
                        alertDialog.setCallback(new ButtonCallback() {
                            @Override
                            public void onButtonClick(ButtonType buttonType) {
                                if (buttonType == ButtonType.POSITIVE) {
                                    // The outer bunban is also reassigned, so it is recomputed
                                    // here instead of being captured.
                                    String bunban = null;
                                    if (bunbanYN.equalsIgnoreCase("Y")) {
                                        bunban = row.getLectBan();
                                    }
                                    saveWithQuaviFen(row.getCode(), bunban, strExtra);
                                }
                            }
                        });
                        alertDialog.show();
                    }
                }
            };
            this.context = context;
        }

        // ListView recycles a row view only into a row of the same layout (two buttons, or one).
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the two-button layout and type 1 is the one-button layout. This must match
            // the choice in getView so that a recycled view has a secondaryButton when it needs
            // one. A null btnSecond is not equal to "", so it also gets type 0.
            return !"".equals(this.getItem(position).getBtnSecond()) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            QueryResult.Row item = this.getItem(position);

            String fgColor = "#000000";
            // Server colours may lack the '#'. For example, 'ff0000' becomes '#ff0000'. A missing
            // value falls back to black text and a white background.
            if (item.getFgcolor() != null) {
                fgColor = item.getFgcolor();
                fgColor = fgColor.startsWith("#") ? fgColor : "#" + fgColor;
            }

            String bgColor = "#ffffff";
            if (item.getBgcolor() != null) {
                bgColor = item.getBgcolor();
                bgColor = bgColor.startsWith("#") ? bgColor : "#" + bgColor;
            }

            String btnFirst = item.getBtnFirst();
            String btnSecond = item.getBtnSecond();

            View itemView = convertView;
            if (itemView == null) {
                viewHolder = new ViewHolder();
                // The same emptiness test on btnSecond as in getItemViewType decides which layout
                // is inflated.
                LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
                // An empty btnSecond selects the one-button layout. Any other value selects the
                // two-button layout with secondaryButton.
                if (!"".equals(btnSecond)) {
                    itemView = inflater.inflate(LayoutIds.simple_list_item_view_type02_new, null, true);
                    viewHolder.primaryButton = (Button) itemView.findViewById(ViewIds.button);
                    viewHolder.secondaryButton = (Button) itemView.findViewById(ViewIds.button2);
                } else {
                    itemView = inflater.inflate(LayoutIds.simple_list_item_view_type02, null);
                    viewHolder.primaryButton = (Button) itemView.findViewById(ViewIds.button);
                }

                viewHolder.titleView = (TextView) itemView.findViewById(ViewIds.text);
                // The untagged slot holds the ViewHolder, and the buttons use keyed tags, so the
                // two never overwrite each other.
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) itemView.getTag();
            }

            convertView = itemView;
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            convertView.setBackgroundColor(Color.parseColor(bgColor));
            // 'R' hides the primary button, and 'E' or 'D' styles and shows it. Any other value
            // leaves the button as the recycled view had it.
            if ("R".equals(btnFirst)) {
                viewHolder.primaryButton.setVisibility(View.GONE);
            } else if ("E".equals(btnFirst) || "D".equals(btnFirst)) {
                if ("E".equals(btnFirst)) {
                    StyleUtils.applyButtonStyle(viewHolder.primaryButton, AppConfig.config.getString("btn_sg_save_1_enable"));
                } else if ("D".equals(btnFirst)) {
                    StyleUtils.applyButtonStyle(viewHolder.primaryButton, AppConfig.config.getString("btn_sg_save_1_disable"));
                }

                viewHolder.primaryButton.setVisibility(View.VISIBLE);
                viewHolder.primaryButton.setTag(StringIds.tag_gbn, "1");
                viewHolder.primaryButton.setTag(StringIds.tag_lecture, item);
                // Disabled ('D') buttons also get the listener, because the click handler is what
                // shows their disabled message.
                viewHolder.primaryButton.setOnClickListener(this.tagClickListener);
            }

            // In the one-button layout btnSecond is "", so neither branch runs and the null
            // secondaryButton is never touched.
            if ("R".equals(btnSecond)) {
                viewHolder.secondaryButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.primaryButton.getLayoutParams();
                // This centres the primary button once the second one is hidden.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewHolder.primaryButton.setLayoutParams(layoutParams);
            } else if ("E".equals(btnSecond) || "D".equals(btnSecond)) {
                // A recycled row may still carry the centring of a row that hid this button.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.primaryButton.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                viewHolder.primaryButton.setLayoutParams(layoutParams);

                if ("E".equals(btnSecond)) {
                    StyleUtils.applyButtonStyle(viewHolder.secondaryButton, AppConfig.config.getString("btn_sg_save_2_enable"));
                } else if ("D".equals(btnSecond)) {
                    StyleUtils.applyButtonStyle(viewHolder.secondaryButton, AppConfig.config.getString("btn_sg_save_2_disable"));
                }

                viewHolder.secondaryButton.setVisibility(View.VISIBLE);
                viewHolder.secondaryButton.setTag(StringIds.tag_gbn, "2");
                viewHolder.secondaryButton.setTag(StringIds.tag_lecture, item);
                viewHolder.secondaryButton.setOnClickListener(this.tagClickListener);
            }

            // The title text and its styling are built from the whole row.
            Spanned spanned = StyleUtils.buildStyledItem(item);

            viewHolder.titleView.setText(spanned);
            return convertView;
        }
    }

    /**
     * Cached on each row view. secondaryButton stays null for rows inflated from the one-button
     * layout.
     */
    static class ViewHolder {
        Button primaryButton;
        Button secondaryButton;
        TextView titleView;
    }

    /**
     * Read once, at instance creation, and compared case-insensitively to 'Y' on every click.
     */
    private String bunbanYN = AppConfig.config.getString("bunbanYN");
    AppState session;
    /**
     * Set to this in onCreate. openReSugangWeb, DetailSaveCallback's SugangMacro intent and the
     * queue block alert use it.
     */
    Context activityContext;

    /**
     * Sends a save through the QuaviFen queue. onError and onSuccess both send the request, so a
     * queue failure does not block a save. onRedirect only shows the block alert.
     */
    public void saveWithQuaviFen(final String code, final String bunban, final String extra) {
        // The queue settings are chosen by the SAVE action's index. Each of nfSidSugang,
        // nfAidSugang and nfBidSugang is comma-separated, and the part at that index is used.
        if (this.quaviFenHelper.quaviFenOn) {
            int index = AppConfig.ListAction.SAVE.getCode();
            // quaviFenOn and these fields are read as static members of QuaviFenClient in
            // loadLectures, so every client shares them, and the values set last apply to the next
            // start2.
            this.quaviFenHelper.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSugang"), index, ",");
            this.quaviFenHelper.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSugang"), index, ",");
            this.quaviFenHelper.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSugang"), index, ",");
            this.quaviFenHelper.extraParams = AppState.getInstance().getAccount().getNid();
            String nf_page = AppConfig.config.getString("nfPageSugang");
            // A character 'N' at the action's index turns the queue off for this action. For
            // example, with index 1 and nfPageSugang 'YN', charAt(1) is 'N'. A null or shorter
            // string leaves it on.
            if (nf_page != null && nf_page.length() > index && 'N' == nf_page.charAt(index)) {
                this.quaviFenHelper.setEnabled(false);
            } else {
                this.quaviFenHelper.setEnabled(true);
            }
        }
        // start2 runs whether or not quaviFenOn is set; the outcome callbacks decide what happens
        // next.
        this.quaviFenHelper.start2(new QuaviFenCallback() {
            @Override
            public void onError(String message) {
                requestSugangSave(code, bunban, extra);
            }

            @Override
            public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
                requestSugangSave(code, bunban, extra);
            }

            @Override
            public void onRedirect(String message) {
                // A redirect sends no request and only shows the block alert.
                AlertDialogWrapper alertDialog = AlertDialogWrapper.create(SugangActivityTab3Detail.this.activityContext, AppConfig.messages.getText("alert_title_quavifen_block"), AppConfig.messages.getText("alert_msg_quavifen_block"));
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onStartLoad() {
        ((HeaderView)this.findViewById(ViewIds.headerView)).setTitle(AppConfig.messages.getText("title_sugang"), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is checked, not requestCode. The SugangMacro result travels as the string
        // extra 'result'. For example, '200' parses to 200, and the save resends with
        // pendingTicket as ticket. Any other value clears ticket.
        if (resultCode == 1) {
            if (StyleUtils.parseIntSafe(data.getStringExtra("result")) == 200) {
                this.ticket = this.pendingTicket;
                // pendingExtra is the row's extra as clicked, so an extraMessage appended for a
                // status-301 confirm is not part of this resend.
                saveWithQuaviFen(this.pendingCode, this.pendingBunban, this.pendingExtra);
            } else {
                this.ticket = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        //넷퍼넬 상태가 Idle인 경우에만 back처리가 될수 있도록 한다.
        if(!this.quaviFenHelper.isIdle()) {
            return;
        }

        super.onBackPressed();
    }

    protected void openReSugangWeb(String lectCd, String bunban) {
        Intent intent = new Intent(this.activityContext, SugangActivityReSugangWeb.class);
        try {
            // If URL encoding throws, the error is only logged, and the screen still opens with
            // whatever extras were put before the failure. bunban and extraMessage are passed
            // without encoding.
            intent.putExtra("lectCd", urlEncode(lectCd));
            intent.putExtra("bunban", bunban);
            intent.putExtra("extra", this.extraMessage);
        } catch (Exception e) {
            AppConfig.logger.debug("debug", SugangActivityTab3Detail.class.toString() + " : " + e.getMessage());
        }

        startActivity(intent);
    }

    // ==================== 데이터 로딩 ====================

    public void loadLectures() {
        // This mirrors saveWithQuaviFen but uses the SEARCH action's index. Both outcomes of the
        // queue lead to loadLectureDetail.
        if (QuaviFenClient.quaviFenOn) {
            int index = AppConfig.ListAction.SEARCH.getCode();
            QuaviFenClient.sessionId = StyleUtils.getSplitPart(AppConfig.config.getString("nfSidSugang"), index, ",");
            QuaviFenClient.appId = StyleUtils.getSplitPart(AppConfig.config.getString("nfAidSugang"), index, ",");
            QuaviFenClient.extraFlag = StyleUtils.getSplitPart(AppConfig.config.getString("nfBidSugang"), index, ",");
            QuaviFenClient.extraParams = AppState.getInstance().getAccount().getNid();
            String nf_page = AppConfig.config.getString("nfPageSugang");
            if (nf_page != null && nf_page.length() > index && 'N' == nf_page.charAt(index)) {
                this.quaviFenHelper.setEnabled(false);
            } else {
                this.quaviFenHelper.setEnabled(true);
            }
        }
        this.quaviFenHelper.start2(new QuaviFenCallback() {
            @Override
            public void onError(String message) {
                loadLectureDetail();
            }

            @Override
            public void onSuccess(HashMap<String, String> result, boolean quaviFenUsed) {
                loadLectureDetail();
            }

            @Override
            public void onRedirect(String message) {
                AlertDialogWrapper alertDialog = AlertDialogWrapper.create(SugangActivityTab3Detail.this.activityContext, AppConfig.messages.getText("alert_title_quavifen_block"), AppConfig.messages.getText("alert_msg_quavifen_block"));
                alertDialog.show();
            }
        });
    }

    /**
     * Written by the row click handler before any confirm dialog, and read only in
     * onActivityResult.
     */
    private String pendingCode;        // 콜백 전달용 과목코드
    private String pendingBunban;      // 콜백 전달용 분반
    private String pendingExtra;       // 콜백 전달용 추가파라미터

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.sugang_tab1detail);
        super.onCreate(savedInstanceState);

        activityContext = this;

        // Must exist before loadLectures runs and before any back press, since both use it.
        this.quaviFenHelper = new QuaviFenClient(this);

        // 헤더 설정
        this.headerView = (HeaderView) this.findViewById(ViewIds.headerView);
        // The third character of TIMETABLE_SUGANG picks the header mode. substring throws if the
        // value is shorter than three characters.
        String sg_gbn = AppConfig.config.getString("TIMETABLE_SUGANG").substring(2, 3);

        // Only 'B' or 'S' shows the timetable control and passes the mode to the header.
        if ("B".equals(sg_gbn) || "S".equals(sg_gbn)) {
            this.headerView.getHeaderTimetable().setVisibility(View.VISIBLE);
            this.headerView.setSugangGbn(sg_gbn);
        }

        // getExtras() is used directly, so the intent must carry extras. CODE is expected, and
        // PROF and HAKGWA may be absent.
        this.lectureCode = this.getIntent().getExtras().getString("CODE");
        this.profCode = this.getIntent().getExtras().getString("PROF");
        this.hakgwaCode = this.getIntent().getExtras().getString("HAKGWA");

        if (this.profCode == null) {
            this.profCode = "";
        }

        if (this.hakgwaCode == null) {
            this.hakgwaCode = "";
        }

        // 리스트 및 어댑터 초기화
        this.lectureItems = new ArrayList<QueryResult.Row>();
        this.listView = (ListView) this.findViewById(ViewIds.searchList);
        this.loadingView = (RequestLoadingView) this.findViewById(ViewIds.requestLoadingView);
        // The layout id only satisfies the ArrayAdapter constructor; getView inflates its own two
        // layouts.
        this.adapter = new LectureAdapter(this, LayoutIds.simple_list_item_view_type02, this.lectureItems);
        this.listView.setAdapter(this.adapter);

        // 데이터 로딩
        this.loadLectures();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared backing list once the activity is destroyed.
        this.lectureItems.clear();
    }
}
