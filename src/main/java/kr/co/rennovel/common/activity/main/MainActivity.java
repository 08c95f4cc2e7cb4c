/*
 * Drives the main menu screen. onCreate loads the session timeout, builds the header, the colored
 * user-info block and the menu rows from config strings, starts a database check and starts an
 * idle watcher. A tapped row's code gives a menu index to openMenu, which opens the hybrid or
 * notice screen directly or starts a server check answered by CoreCheckCallback,
 * BasketCheckCallback, SugangCheckCallback or SpareCheckCallback. Those callbacks and their dialog
 * listeners call back into dismissProgress, openMenu, refreshDatabase, startActivity and finish
 * here. The watcher thread and the broadcast receiver share lastActivityTime, and the watcher also
 * reads AppConfig.cacheTimeout and the static currentActivity.
 */
package kr.co.rennovel.common.activity.main;

import app.ui.list.MainMenuAdapter;
import app.ui.list.model.MenuItem;
import app.image.download.FileDownloader;
import app.image.download.NetBitmapLoader;
import app.security.StyleUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import kr.co.rennovel.common.AppConfig;
import kr.co.rennovel.common.AppState;
import kr.co.rennovel.common.BaseActivity;
import kr.co.rennovel.common.LayoutIds;
import kr.co.rennovel.common.UrlBuilder;
import kr.co.rennovel.common.ViewIds;
import kr.co.rennovel.common.activity.core.MainHybridActivity;
import kr.co.rennovel.common.activity.notice.NoticeActivity;
import kr.co.rennovel.common.lecture.AsyncXmlFetcher;
import kr.co.rennovel.common.lecture.MessageXmlParser;
import kr.co.rennovel.common.model.ApiResponse;
import kr.co.rennovel.common.model.UnivList;
import kr.co.rennovel.common.model.UserSession;
import kr.co.rennovel.common.view.HeaderView;
import kr.co.rennovel.lib.view.AlertDialogWrapper;

/**
 * 메인 화면 Activity.
 *
 * <pre>
 * ┌─────────────────────────┐
 * │    HeaderView            │  대학 로고 또는 대학명
 * ├─────────────────────────┤
 * │  사용자 정보              │  TextView
 * ├─────────────────────────┤
 * │  MainMenuAdapter         │  메뉴 목록 ListView
 * │  (공지/검색/장바구니/수강)   │
 * └─────────────────────────┘
 * </pre>
 */
public class MainActivity extends BaseActivity {

    // ════════════════════════════════════════════════
    // Static Fields
    // ════════════════════════════════════════════════

    public static MainActivity instance;
    /**
     * The idle watcher casts this to BaseActivity to post sessionExpiredTask, so it must hold a
     * BaseActivity by the time the limit is reached. The watcher also stops when it holds a
     * LoginActivity.
     */
    public static Activity currentActivity;

    // ════════════════════════════════════════════════
    // 인스턴스 필드
    // ════════════════════════════════════════════════

    private ListView listView;
    /**
     * Filled once by loadMenuItems in onCreate; the click handler reads the tapped row's item back
     * through the list.
     */
    private MainMenuAdapter menuAdapter;
    private HeaderView headerView;
    /**
     * Application context set in onCreate and handed to FileDownloader in refreshDatabase's
     * callback.
     */
    private Context appContext;

    /**
     * elapsedRealtime of the last accepted menu tap. Ignored taps do not move it, so the
     * one-second window counts from the last tap that went through.
     */
    private long lastClickTime = 0L;
    /**
     * Set after the first sizing pass, so later focus changes leave the measured heights alone.
     */
    private boolean layoutApplied = false;

    /** 세션 타이머 */
    Thread sessionThread = null;

    /** 마지막 사용자 활동 시각 */
    long lastActivityTime = 0L;

    /** 사용자 활동 브로드캐스트 수신기 */
    BroadcastReceiver sessionReceiver = null;

    // 메인에서는 사용하지 않음

	@Override
	protected void onStartLoad() {
	}

    // ════════════════════════════════════════════════
    // 앱 생명주기
    // ════════════════════════════════════════════════

    /**
     * 정적 인스턴스를 해제하고 Activity를 종료합니다.
     */
    public void exitApp() {
        // Drops the static handle set in onCreate before finishing.
        instance = null;
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed here without calling super, so it never leaves the screen by itself.
        // Only POSITIVE on this prompt marks the account signed out, finishes and ends the whole
        // process, which also stops the watcher thread.
        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(this, AppConfig.messages.getText("alert_msg_15"));
        dialog.setPositiveButton(AppConfig.messages.getText("text_ok"));
        dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
            @Override
            public void onButtonClick(AlertDialogWrapper.ButtonType which) {
                if (AlertDialogWrapper.ButtonType.POSITIVE == which) {
                    AppState.getInstance().getAccount().setSignedIn(false);
                    MainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppState appState = AppState.getInstance();
        UnivList serverConfig = appState.getServerConfig();
        UserSession account = appState.getAccount();

        // The university entry is found by the account's code and used below only for the header
        // logo.
        UnivList.UnivEntry currentUniv = serverConfig.findUnivByCode(account.getCode());
        appState.getAccount().getBasketYN();

        // Lifts StrictMode's thread checks for the UI thread on API levels above GINGERBREAD, so
        // blocking calls made on it, such as the logo fetch in initHeaderLogo that returns a
        // Bitmap directly, are not rejected.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The layout must be set before any findViewById below, and initSessionTimeout must run
        // before the watcher thread at the end of onCreate reads AppConfig.cacheTimeout.
        setLayoutWithColor(LayoutIds.main);
        initSessionTimeout();

        instance = this;
        appContext = getApplicationContext();

        // headerView has to be assigned before initHeaderLogo, which writes into it.
        headerView = (HeaderView) findViewById(ViewIds.headerView);
        initHeaderLogo(currentUniv);

        TextView userInfoView = (TextView) findViewById(ViewIds.univ_info);
        String displayCode;

        // With no stdInfo, this shows returnId and user id joined by a space. Otherwise it
        // shows stdInfo alone.
        if (appState.getAccount().getStdInfo() == null) {
            displayCode = appState.getAccount().getReturnId() + " " + appState.getAccount().getUserId();
        } else {
            displayCode = appState.getAccount().getStdInfo();
        }
        userInfoView.setText(appState.getAccount().getInfo());

        // mainInfo is an '@'-separated style string. The part getSplitPart returns for 4 becomes
        // the info background, so it must be a color Color.parseColor accepts, such as #RRGGBB,
        // because that parse sits outside the try blocks.
        String mainInfo = AppConfig.config.getString("mainInfo");
        String mainInfoColor = StyleUtils.getSplitPart(mainInfo, 4, "@");

        String mainInfoSub = AppConfig.config.getString("mainInfo_sub");
        String mainInfoSubText = appState.getAccount().getInfo();
        SpannableStringBuilder coloredInfoSpan = new SpannableStringBuilder();
        SpannableStringBuilder coloredSubInfoSpan = new SpannableStringBuilder();

        // Each span is built in its own try, so a failure is logged and leaves only that span
        // empty.
        try {
            coloredInfoSpan = StyleUtils.buildSpannableText(mainInfo, displayCode);
        } catch (Exception e) {
            AppConfig.logger.debug("dev", e.getMessage());
        }
        try {
            coloredSubInfoSpan = StyleUtils.buildSpannableText(mainInfoSub, mainInfoSubText);
        } catch (Exception e) {
            AppConfig.logger.debug("dev", e.getMessage());
        }
        // The final text joins the main span, a space and a line break, and the sub span,
        // replacing the plain info text set above.
        userInfoView.setText(TextUtils.concat(coloredInfoSpan, " \n", coloredSubInfoSpan));
        userInfoView.setBackgroundColor(Color.parseColor(mainInfoColor));

        menuAdapter = new MainMenuAdapter();
        listView = (ListView) findViewById(ViewIds.mainList);
        listView.setAdapter(menuAdapter);

        String bgColor = AppConfig.config.getString("bgcolor_main");
        // Dividers take the bgcolor_main config color, which must also parse as a color, and are 4
        // pixels high.
        listView.setDivider(new ColorDrawable(Color.parseColor(bgColor)));
        listView.setDividerHeight(4);

        // The main type selects which mainSeq config key gives the menu order.
        loadMenuItems(appState.getAccount().getMainType());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                String menuCode = item.getCode();
                item.getName();
                item.getCategory();

                // The last character of the menu code is the index openMenu expects, so a code
                // ending in 3 leads to the basket check unless that menu is hybrid. An empty code
                // would make substring throw.
                int menuIndex = StyleUtils.parseIntSafe(menuCode.substring(menuCode.length() - 1, menuCode.length()));

                // 1초 이내 중복 클릭 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                // Example: an accepted tap at 5000 ms makes one at 5600 ms drop (600 < 1000),
                // while one at 6100 ms goes through and becomes the new reference.
                lastClickTime = SystemClock.elapsedRealtime();
                openMenu(menuIndex);
            }
        });

        // Starts the database check at startup; its reply is handled in the callback inside
        // refreshDatabase.
        refreshDatabase();

        // 세션 타임아웃 감시
        final Handler handler = new Handler();
        IntentFilter intentFilter = new IntentFilter();
        // The filter has a data scheme, so only intents with this action and a session: data URI
        // reach the receiver.
        intentFilter.addAction("android.intent.action.TIMMER");
        intentFilter.addDataScheme("session");

        sessionReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A missing atime extra yields 0, which makes the idle time span the whole epoch
                // and expires the session on the next tick.
                lastActivityTime = intent.getLongExtra("atime", 0L);
            }
        };
        // From API 33 a runtime receiver must declare its export state; NOT_EXPORTED keeps other
        // apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sessionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sessionReceiver, intentFilter);
        }
        // Seeded before the thread starts; left at 0, the first tick would see a huge idle time
        // and expire at once.
        lastActivityTime = System.currentTimeMillis();
        sessionThread = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000L);
                        // Idle seconds are compared with cacheTimeout, which initSessionTimeout
                        // stores in seconds. With a 10-minute setting, 600 s without an atime
                        // update triggers expiry.
                        long idleSeconds = (System.currentTimeMillis() - lastActivityTime) / 1000L;
                        if (idleSeconds >= AppConfig.cacheTimeout) {
                            handler.post(((BaseActivity) currentActivity).sessionExpiredTask);
                            // The self-interrupt sets the flag, so once sessionThread is cleared
                            // below, the next sleep throws at once and run returns. The
                            // LoginActivity branch ends the thread the same way, without posting
                            // expiry.
                            interrupt();
                        } else if (currentActivity instanceof LoginActivity) {
                            interrupt();
                        } else {
                            continue;
                        }
                        sessionThread = null;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sessionThread.start();
    }

    /**
     * 세션 타임아웃 시간 설정을 초기화합니다.
     * 저장된 값이 유효 범위 내이면 사용하고,
     * 범위를 벗어나면 최대값으로 재설정합니다.
     */
    private void initSessionTimeout() {
        // The stored timeOut value is in seconds, the same unit as maxTimeout and cacheTimeout.
        SharedPreferences prefs = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
        if (prefs == null)
            return;

        // Config values are minutes turned into seconds: max_timeout 30 gives 1800. A non-numeric
        // value makes parseLong throw here.
        long maxTimeout = Long.parseLong(AppConfig.config.getString("max_timeout")) * 60L * 1L;
        long defaultTimeout = Long.parseLong(AppConfig.config.getString("default_timeout")) * 60L * 1L;

        // With nothing stored (0), this session uses the default while max is saved. With default
        // 10 and max 30, the first launch gets 600 s and later launches read 1800.
        if (prefs.getLong("timeOut", 0L) == 0L) {
            AppConfig.cacheTimeout = defaultTimeout;
            prefs.edit().putLong("timeOut", maxTimeout).commit();
        } else if (prefs.getLong("timeOut", 0L) <= maxTimeout) {
            // A stored value at or below max is used as is; a larger one is clamped to max and
            // written back.
            AppConfig.cacheTimeout = prefs.getLong("timeOut", AppConfig.cacheTimeout);
        } else {
            AppConfig.cacheTimeout = maxTimeout;
            prefs.edit().putLong("timeOut", maxTimeout).commit();
        }
    }

    /**
     * 헤더에 대학 로고를 표시합니다.
     * 로고 이미지 로드 실패 시 대학명 텍스트로 대체합니다.
     *
     * @param entry 대학 엔트리
     */
    private void initHeaderLogo(UnivList.UnivEntry entry) {
        try {
            // An empty logo name, a null bitmap and an exception all fall back to the university
            // name, in English when AppConfig.language is en.
            if ("".equals(entry.getLogo())) {
                String univName = AppConfig.language.equals("en") ? entry.getUnivNmEn() : entry.getUnivNm();
                headerView.setTitle(univName, false, true);
            } else {
                headerView.setButtonsVisible(true, false, true);
                ImageView logoView = headerView.getHeaderIcon();
                // The logo URL joins the service URL with port, a slash and the logo path.
                Bitmap logoBitmap = NetBitmapLoader.downloadBitmap(entry.getServiceUrlWithPort() + "/" + entry.getLogo());

                if (logoBitmap != null) {
                    logoView.setImageBitmap(logoBitmap);
                    logoView.setMaxHeight(258);
                    logoView.setMaxWidth(60);
                } else {
                    String univName = AppConfig.language.equals("en") ? entry.getUnivNmEn() : entry.getUnivNm();
                    headerView.setTitle(univName, false, true);
                }
            }
        } catch (Exception e) {
            String univName = AppConfig.language.equals("en") ? entry.getUnivNmEn() : entry.getUnivNm();
            headerView.setTitle(univName, false, true);
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        if (sessionReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and that case is ignored.
                unregisterReceiver(sessionReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        if (sessionThread != null && sessionThread.isAlive()) {
            // Interrupting wakes the watcher from sleep, and its catch returns, so it stops with
            // the activity.
            sessionThread.interrupt();
        }
        sessionThread = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizing runs only once, on the first focus change, after the views have been laid out.
        if (layoutApplied)
            return;

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(LayoutIds.main, null);

        TextView userInfoView = (TextView) findViewById(ViewIds.univ_info);
        TextView menuTitleView = (TextView) findViewById(ViewIds.menuName);
        ListView menuView = (ListView) findViewById(ViewIds.mainList);

        // 전체 가용 높이 계산
        final Context context = getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        int headerHeight = headerView.getHeight();
        // getChildCount counts the row views currently laid out, which equals the menu count when
        // all rows fit.
        int itemCount = listView.getChildCount();

        Rect visibleFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = visibleFrame.top;

        int availableHeight = displayMetrics.heightPixels - statusBarHeight - StyleUtils.dpToPx(54);
        // The height is split into itemCount + 1 equal parts, one for the info block and the rest
        // for the list. Example: a screen 1920 px tall with top 72 and 54 dp at density 3 (162 px)
        // gives 1686. With 4 items that is 1686 / 5 = 337 px each, and 1348 for the list.
        int sectionHeight = availableHeight / (itemCount + 1);

        LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) userInfoView.getLayoutParams();
        infoParams.height = sectionHeight;
        userInfoView.setLayoutParams(infoParams);

        StyleUtils.fitListViewHeight(listView, sectionHeight * itemCount);

        layoutApplied = true;
    }

    // ════════════════════════════════════════════════
    // 메뉴 처리
    // ════════════════════════════════════════════════

    /**
     * 설정에 정의된 순서대로 메뉴 항목을 로드합니다.
     * @param keySuffix 메뉴 순서 설정 키의 접미사
     */
    private void loadMenuItems(String keySuffix) {
        // mainSeq plus the main type names a digit string. X marks are removed, and each digit 0
        // to 4 adds notice, search, basket, sugang or spare in order of appearance, so 2X013 gives
        // basket, notice, search, sugang. Other characters add nothing.
        String mainSeq = AppConfig.config.getString("mainSeq" + keySuffix);
        char[] menuChars = mainSeq.replaceAll("X", "").toCharArray();

        String imageName;
        String menuName;
        String description;
        for (int i = 0; i < menuChars.length; i++) {
            if (menuChars[i] == '0') {
                menuName = AppConfig.config.getString("mainNotice");
                description = AppConfig.config.getString("mainNotice_sub");
                imageName = "main_img01";
                menuAdapter.addItem(imageName, menuName, description);
            } else if (menuChars[i] == '1') {
                menuName = AppConfig.config.getString("mainSearch");
                description = AppConfig.config.getString("mainSearch_sub");
                imageName = "main_img02";
                menuAdapter.addItem(imageName, menuName, description);
            } else if (menuChars[i] == '2') {
                menuName = AppConfig.config.getString("mainBasket");
                description = AppConfig.config.getString("mainBasket_sub");
                imageName = "main_img03";
                menuAdapter.addItem(imageName, menuName, description);
            } else if (menuChars[i] == '3') {
                menuName = AppConfig.config.getString("mainSugang");
                description = AppConfig.config.getString("mainSugang_sub");
                imageName = "main_img04";
                menuAdapter.addItem(imageName, menuName, description);
            } else if (menuChars[i] == '4') {
                menuName = AppConfig.config.getString("mainSpare");
                description = AppConfig.config.getString("mainSpare_sub");
                imageName = "main_img05";
                menuAdapter.addItem(imageName, menuName, description);
            }
        }
    }

    /**
     * 사용자가 선택한 메뉴를 실행합니다.
     * @param index 메뉴 항목 번호
     */
    final void openMenu(int index) {
        // The progress indicator stays up on the fetch paths, where the check callback dismisses
        // it. It is dismissed here on the hybrid, notice and exception paths.
        showProgress();

        UnivList serverList = AppState.getInstance().getServerConfig();
        UserSession account = AppState.getInstance().getAccount();

        UnivList.UnivEntry univ = serverList.findUnivByCode(account.getCode());
        String mainHybridType = account.getMainHybridType();

        // mainHybrid plus the account's hybrid type names the per-menu Y/N string scanned below.
        String mainHybrid = AppConfig.config.getString("mainHybrid" + mainHybridType);
        boolean useHybrid = false;

        // mainHybrid is a Y/N string per main_hybrid_type. A 'Y' at position i sends menu i+1 to the
        // hybrid screen. For example, "NYNNN" makes menu 2 hybrid, and "NNNNN" means none are.
        if (mainHybrid != null && !"".equals(mainHybrid) && !"NNNNN".equals(mainHybrid)) {
            char[] chars = mainHybrid.toCharArray();

            if (chars != null && chars.length > 0) {
                for (int i = 0; i < chars.length; i++) {
                    // Position i matches menu i + 1, so index 3 looks at the third character.
                    if (chars[i] == 'Y' && (i + 1) == index) {
                        useHybrid = true;
                        break;
                    }
                }
            }
        }

        if (useHybrid) {
            Intent intent = new Intent(this, MainHybridActivity.class);
            // The index goes to the hybrid screen as a string extra, so 3 becomes "3".
            intent.putExtra("search_idx", "" + index);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            dismissProgress();
            return;
        }

        // Notice opens with no server check and falls through to the dismiss at the end.
        if (index == 1) {
            Intent noticeIntent = new Intent(this, NoticeActivity.class);
            noticeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(noticeIntent);
        } else if (index == 2) {
            try {
                // Menus 2 to 5 each start a check on their own path through fetchAsync. The
                // matching callback keeps the index, so a retry re-enters openMenu with it.
                String coreUrl = UrlBuilder.buildUrl(univ, "/core?attribute=sugangCheck");
                MessageXmlParser parser = new MessageXmlParser();
                parser.fetchAsync(coreUrl, new CoreCheckCallback(this, index));
                return; // dismissProgress 안함 (콜백에서 처리)
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                return;
            }
        } else {
            try {
                if (index == 3) {
                    String basketUrl = UrlBuilder.buildUrl(univ, "/basket?attribute=sugangCheck");
                    MessageXmlParser parser = new MessageXmlParser();
                    parser.fetchAsync(basketUrl, new BasketCheckCallback(this, index));
                    return;
                } else if (index == 4) {
                    String sugangUrl = UrlBuilder.buildUrl(univ, "/sugang?attribute=sugangCheck");
                    MessageXmlParser parser = new MessageXmlParser();
                    parser.fetchAsync(sugangUrl, new SugangCheckCallback(this, index));
                    return;
                } else if (index == 5) {
                    // The spare check uses the core path with the spareCheck attribute.
                    String spareUrl = UrlBuilder.buildUrl(univ, "/core?attribute=spareCheck");
                    MessageXmlParser parser = new MessageXmlParser();
                    parser.fetchAsync(spareUrl, new SpareCheckCallback(this, index));
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dismissProgress();
    }

    /**
     * 서버에서 최신 수강 데이터를 조회하여 로컬 DB를 갱신합니다.
     */
    final void refreshDatabase() {
        // Runs at startup and when the core, basket or sugang screen is entered. It asks the
        // server at the account's sqliteInfo path for a value saved as dbdate, and downloads the
        // database file only when needed.
        AppState appState = AppState.getInstance();
        UnivList serverList = appState.getServerConfig();
        UserSession userAccount = appState.getAccount();

        UnivList.UnivEntry univ = serverList.findUnivByCode(userAccount.getCode());

        try {
            String findUrl = UrlBuilder.buildUrl(univ, userAccount.getSqliteInfo());
            MessageXmlParser parser = new MessageXmlParser();

            parser.fetchAsync(findUrl, new AsyncXmlFetcher.Callback() {
                @Override
                public void onResult(ApiResponse response) {
                    // Confirming the retry dialog calls refreshDatabase again, so failures repeat
                    // the prompt until a reply arrives or the user cancels.
                    if (response == null) {
                        // 네트워크 오류 → 재시도 팝업
                        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(MainActivity.this,
                                AppConfig.messages.getText("alert_msg_07"));
                        dialog.setPositiveButton(AppConfig.messages.getText("text_reconnect"));
                        dialog.setNegativeButton(AppConfig.messages.getText("text_cancel"));
                        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
                            @Override
                            public void onButtonClick(AlertDialogWrapper.ButtonType which) {
                                if (AlertDialogWrapper.ButtonType.POSITIVE == which) {
                                    refreshDatabase();
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }

                    // Only 200 and 509 are acted on; any other status leaves the database and the
                    // screen unchanged.
                    if (response.getStatus() == 200) {
                        SharedPreferences prefs = getSharedPreferences("SaveSqliteInfo", Activity.MODE_PRIVATE);
                        String savedUnivCode = "";
                        String savedDbDate = "";
                        if (prefs != null) {
                            savedUnivCode = prefs.getString("dbuniv", "");
                            savedDbDate = prefs.getString("dbdate", "");
                        }

                        String currentUnivCode = AppState.getInstance().getAccount().getCode();
                        AppState appState = AppState.getInstance();
                        UnivList serverList = appState.getServerConfig();
                        UnivList.UnivEntry univ = serverList.findUnivByCode(currentUnivCode);
                        String filePath = getFilesDir().getAbsolutePath();
                        // Only sqlite.db in the files directory is checked for existence.
                        String dbPath = getFilesDir().getAbsolutePath() + "/sqlite.db";
                        File dbFile = new File(dbPath);
                        String dbName = AppState.getInstance().getAccount().getFiller();
                        if (dbName != null && !"".equals(dbName)) {
                            String dbFileName = "sqlite" + dbName + ".db";
                        }

                        boolean forceDownload = AppState.getInstance().getAccount().getForceDownload();
                        String dbUrlPath = appState.getAccount().getSqliteUrl();

                        // Downloads when the university changed, the stamp differs, sqlite.db is
                        // missing, or forceDownload is set.
                        if (!currentUnivCode.equals(savedUnivCode) ||
                                !response.getBody().equals(savedDbDate) ||
                                !dbFile.exists() || forceDownload) {

                            // The saved university and dbdate are updated, and forceDownload
                            // cleared, only after download returns without throwing, so a failed
                            // download is tried again on the next refresh.
                            FileDownloader downloader = new FileDownloader(appContext);
                            try {
                                String dbUrl = UrlBuilder.buildUrl(univ, dbUrlPath);
                                downloader.download(dbUrl, filePath);

                                if (prefs != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("dbuniv", currentUnivCode);
                                    editor.putString("dbdate", response.getBody());
                                    editor.commit();
                                }

                                AppState.getInstance().getAccount().setForceDownload(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (response.getStatus() == 509) {
                        // On 509 the server text is shown. Confirming clears signedIn and returns
                        // to login, clearing the activities above it.
                        AlertDialogWrapper dialog = AlertDialogWrapper.createNotify(MainActivity.this, response.getBody());
                        dialog.show();
                        dialog.setCallback(new AlertDialogWrapper.ButtonCallback() {
                            @Override
                            public void onButtonClick(AlertDialogWrapper.ButtonType which) {
                                if (AlertDialogWrapper.ButtonType.POSITIVE == which) {
                                    AppState.getInstance().getAccount().setSignedIn(false);
                                    Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    MainActivity.this.startActivity(loginIntent);
                                    MainActivity.this.finish();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
