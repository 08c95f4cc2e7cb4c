/*
 * Mirrors each field of R.drawable as a public constant with the same name, so code in this
 * package can read drawable ids from this one final class. Entries are kept in name order, and a
 * field that disappears from R.drawable makes its matching line here fail to compile.
 */
package kr.co.rennovel.common;

public final class DrawableIds {

    public static final int bg_f7f7f7_solid_dedbde = R.drawable.bg_f7f7f7_solid_dedbde;
    public static final int bg_ffffff_solid_cecfce = R.drawable.bg_ffffff_solid_cecfce;
    public static final int bg_inuv = R.drawable.bg_inuv;
    public static final int bg_login = R.drawable.bg_login;
    public static final int bg_textbox = R.drawable.bg_textbox;
    public static final int border = R.drawable.border;
    public static final int btn_find = R.drawable.btn_find;
    /**
     * btn_language_en and btn_language_ko are read from separate fields, so code that chooses by
     * language must pick the matching constant itself.
     */
    public static final int btn_language_en = R.drawable.btn_language_en;
    public static final int btn_language_ko = R.drawable.btn_language_ko;
    public static final int edit_text = R.drawable.edit_text;
    public static final int icon_arrow = R.drawable.icon_arrow;
    public static final int icon_cancel = R.drawable.icon_cancel;
    public static final int icon_find = R.drawable.icon_find;
    public static final int load = R.drawable.load;
    /**
     * loading01 through loading06 are six numbered entries with no gap, starting at 01. The load
     * entry above is a separate constant.
     */
    public static final int loading01 = R.drawable.loading01;
    public static final int loading02 = R.drawable.loading02;
    public static final int loading03 = R.drawable.loading03;
    public static final int loading04 = R.drawable.loading04;
    public static final int loading05 = R.drawable.loading05;
    public static final int loading06 = R.drawable.loading06;
    /**
     * login_chkoff and login_chkon differ only by their off and on suffixes.
     */
    public static final int login_chkoff = R.drawable.login_chkoff;
    public static final int login_chkon = R.drawable.login_chkon;
    public static final int login_id = R.drawable.login_id;
    public static final int login_pwd = R.drawable.login_pwd;
    public static final int prevention = R.drawable.prevention;
    public static final int selectbox = R.drawable.selectbox;
    public static final int selectbox2 = R.drawable.selectbox2;
    /**
     * The four selector_ entries sit after selectbox2 because o sorts after b.
     */
    public static final int selector_button = R.drawable.selector_button;
    public static final int selector_check = R.drawable.selector_check;
    public static final int selector_main = R.drawable.selector_main;
    public static final int selector_tab_text = R.drawable.selector_tab_text;
    public static final int shape = R.drawable.shape;
    public static final int tab = R.drawable.tab;
    public static final int text_field_clear_btn = R.drawable.text_field_clear_btn;
    public static final int textbox = R.drawable.textbox;
    public static final int title_language_top = R.drawable.title_language_top;
}
