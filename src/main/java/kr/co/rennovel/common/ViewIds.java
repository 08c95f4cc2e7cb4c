/*
 * Mirrors each field of R.id as a public constant with the same name, giving code in this package
 * one final class to read those ids from. Entries are kept in character-code order of name, so
 * uppercase letters come before an underscore: btnUnivFind sorts ahead of btn_left, and failLayout
 * ahead of fail_text. A field that disappears from R.id makes its matching line here fail to
 * compile.
 */
package kr.co.rennovel.common;

public final class ViewIds {

    public static final int barTime = R.id.barTime;
    public static final int bg_title = R.id.bg_title;
    public static final int btnLogin = R.id.btnLogin;
    public static final int btnUnivFind = R.id.btnUnivFind;
    public static final int btn_left = R.id.btn_left;
    public static final int btn_right = R.id.btn_right;
    public static final int button = R.id.button;
    public static final int button2 = R.id.button2;
    public static final int checkSaveid = R.id.checkSaveid;
    public static final int checkSavepwd = R.id.checkSavepwd;
    public static final int contentsText = R.id.contentsText;
    public static final int copyright = R.id.copyright;
    public static final int dynamicArea = R.id.dynamicArea;
    /**
     * failLayout and fail_text here, and nodataLayout and nodata_text below, follow the same
     * layout-plus-text naming. Each value is still read independently from R.id.
     */
    public static final int failLayout = R.id.failLayout;
    public static final int fail_text = R.id.fail_text;
    /**
     * first_row1 to first_row4 are numbered without a gap, and first_row4line is a separate fifth
     * constant that only the fourth row name carries.
     */
    public static final int first_row1 = R.id.first_row1;
    public static final int first_row2 = R.id.first_row2;
    public static final int first_row3 = R.id.first_row3;
    public static final int first_row4 = R.id.first_row4;
    public static final int first_row4line = R.id.first_row4line;
    public static final int gridView = R.id.gridView;
    /**
     * Seven header-prefixed entries run from headerBack to headerView. headerView is distinct from
     * header_view in LayoutIds, which reads R.layout instead.
     */
    public static final int headerBack = R.id.headerBack;
    public static final int headerIcon = R.id.headerIcon;
    public static final int headerIconText = R.id.headerIconText;
    public static final int headerLayout = R.id.headerLayout;
    public static final int headerSetting = R.id.headerSetting;
    public static final int headerTimetable = R.id.headerTimetable;
    public static final int headerView = R.id.headerView;
    /**
     * The names of the five icon_ entries (language, lock, reset, time and ver) line up with
     * txtLang, txtLock, txtReset, txtTime and txtVer further down, but each is a distinct
     * constant.
     */
    public static final int icon_language = R.id.icon_language;
    public static final int icon_lock = R.id.icon_lock;
    public static final int icon_reset = R.id.icon_reset;
    public static final int icon_time = R.id.icon_time;
    public static final int icon_ver = R.id.icon_ver;
    public static final int indexView = R.id.indexView;
    public static final int inputText = R.id.inputText;
    public static final int itemArrow = R.id.itemArrow;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemText = R.id.itemText;
    public static final int lang_en = R.id.lang_en;
    public static final int lang_ko = R.id.lang_ko;
    public static final int layoutLang = R.id.layoutLang;
    public static final int lectBanImage = R.id.lectBanImage;
    public static final int lectBanText = R.id.lectBanText;
    public static final int lectCdText = R.id.lectCdText;
    public static final int loadImg = R.id.loadImg;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loading_text = R.id.loading_text;
    /**
     * Five login-prefixed ids follow, from loginForm through loginmain. loginFormS is its own
     * constant, not a variant of loginForm worked out at run time.
     */
    public static final int loginForm = R.id.loginForm;
    public static final int loginFormS = R.id.loginFormS;
    public static final int loginImg = R.id.loginImg;
    public static final int loginbg = R.id.loginbg;
    public static final int loginmain = R.id.loginmain;
    public static final int mainList = R.id.mainList;
    public static final int mainbg = R.id.mainbg;
    public static final int menuImage = R.id.menuImage;
    public static final int menuName = R.id.menuName;
    public static final int nodataLayout = R.id.nodataLayout;
    public static final int nodata_text = R.id.nodata_text;
    public static final int noticeWebView = R.id.noticeWebView;
    public static final int planWebView = R.id.planWebView;
    public static final int popup_root = R.id.popup_root;
    public static final int quickSave = R.id.quickSave;
    public static final int requestLoadingView = R.id.requestLoadingView;
    public static final int savebox = R.id.savebox;
    /**
     * search0 to search3 are four numbered entries starting at zero, unlike first_row, which
     * starts at one.
     */
    public static final int search0 = R.id.search0;
    public static final int search1 = R.id.search1;
    public static final int search2 = R.id.search2;
    public static final int search3 = R.id.search3;
    public static final int searchLayer = R.id.searchLayer;
    public static final int searchList = R.id.searchList;
    public static final int searchText = R.id.searchText;
    /**
     * searchView here reads R.id, while search_view in LayoutIds reads R.layout. The two names
     * differ only in case and the underscore.
     */
    public static final int searchView = R.id.searchView;
    public static final int searchWebView = R.id.searchWebView;
    public static final int subImage = R.id.subImage;
    /**
     * Five tab-prefixed ids sit here, from tabHost through tabsText. tabs_bg and tabs_bg_new are
     * layouts in LayoutIds, not entries here.
     */
    public static final int tabHost = R.id.tabHost;
    public static final int tabLine = R.id.tabLine;
    public static final int tabsImage = R.id.tabsImage;
    public static final int tabsLayout = R.id.tabsLayout;
    public static final int tabsText = R.id.tabsText;
    public static final int temp1 = R.id.temp1;
    public static final int temp2 = R.id.temp2;
    public static final int temp3 = R.id.temp3;
    public static final int text = R.id.text;
    public static final int thumbnail = R.id.thumbnail;
    public static final int titleSession = R.id.titleSession;
    public static final int titleSystem = R.id.titleSystem;
    /**
     * title_language_top shares its name with a DrawableIds constant but reads R.id, so the two
     * constants come from different tables and must not be swapped.
     */
    public static final int title_language_top = R.id.title_language_top;
    /**
     * The txt-prefixed run ends with txt_content and txt_title, which sort after txtVer because
     * the underscore follows uppercase letters.
     */
    public static final int txtId = R.id.txtId;
    public static final int txtLang = R.id.txtLang;
    public static final int txtLock = R.id.txtLock;
    public static final int txtMacro = R.id.txtMacro;
    public static final int txtPasswd = R.id.txtPasswd;
    public static final int txtPwdFind = R.id.txtPwdFind;
    public static final int txtReset = R.id.txtReset;
    public static final int txtSaveid = R.id.txtSaveid;
    public static final int txtSavepwd = R.id.txtSavepwd;
    public static final int txtSubjectcode = R.id.txtSubjectcode;
    public static final int txtTime = R.id.txtTime;
    public static final int txtTimeout = R.id.txtTimeout;
    public static final int txtUnivFind = R.id.txtUnivFind;
    public static final int txtVer = R.id.txtVer;
    public static final int txt_content = R.id.txt_content;
    public static final int txt_title = R.id.txt_title;
    public static final int univBtn = R.id.univBtn;
    public static final int univ_info = R.id.univ_info;
    public static final int webView = R.id.webView;
}
