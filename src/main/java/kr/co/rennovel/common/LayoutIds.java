/*
 * Mirrors each field of R.layout as a public constant with the same name, so code in this package
 * can read layout ids from this final class. Entries are kept in name order, so a new one goes
 * where its name sorts: for example, sugang_tab4 comes right after sugang_tab3.
 */
package kr.co.rennovel.common;

public final class LayoutIds {

    /**
     * basket_tab1 and its detail and hakgwa variants come before basket_tab2. The core_ and
     * sugang_ groups below repeat the same tab1, tab1detail and tab1hakgwa pattern.
     */
    public static final int basket_tab1 = R.layout.basket_tab1;
    public static final int basket_tab1detail = R.layout.basket_tab1detail;
    public static final int basket_tab1hakgwa = R.layout.basket_tab1hakgwa;
    public static final int basket_tab2 = R.layout.basket_tab2;
    public static final int basket_tab3 = R.layout.basket_tab3;
    public static final int common_tab = R.layout.common_tab;
    public static final int common_web = R.layout.common_web;
    public static final int common_web_detail = R.layout.common_web_detail;
    public static final int core_tab1 = R.layout.core_tab1;
    public static final int core_tab1detail = R.layout.core_tab1detail;
    public static final int core_tab1hakgwa = R.layout.core_tab1hakgwa;
    public static final int core_tab2 = R.layout.core_tab2;
    public static final int core_tab3 = R.layout.core_tab3;
    /**
     * edit_text also exists in DrawableIds, but this one reads R.layout, so the two constants come
     * from different tables and must not be swapped.
     */
    public static final int edit_text = R.layout.edit_text;
    public static final int header_view = R.layout.header_view;
    /**
     * login and login_bak are two separate constants, and nothing here links one to the other.
     */
    public static final int login = R.layout.login;
    public static final int login_bak = R.layout.login_bak;
    public static final int macro = R.layout.macro;
    public static final int macro2 = R.layout.macro2;
    public static final int main = R.layout.main;
    public static final int main_item = R.layout.main_item;
    public static final int notice = R.layout.notice;
    public static final int plan = R.layout.plan;
    public static final int request_loading = R.layout.request_loading;
    public static final int search_view = R.layout.search_view;
    public static final int setting = R.layout.setting;
    public static final int setting_item = R.layout.setting_item;
    /**
     * The simple_list_item_ entries include three view_type numbers plus a type02_new variant, and
     * each is its own constant.
     */
    public static final int simple_list_item_header = R.layout.simple_list_item_header;
    public static final int simple_list_item_text = R.layout.simple_list_item_text;
    public static final int simple_list_item_text20 = R.layout.simple_list_item_text20;
    public static final int simple_list_item_view_type01 = R.layout.simple_list_item_view_type01;
    public static final int simple_list_item_view_type02 = R.layout.simple_list_item_view_type02;
    public static final int simple_list_item_view_type02_new = R.layout.simple_list_item_view_type02_new;
    public static final int simple_list_item_view_type03 = R.layout.simple_list_item_view_type03;
    /**
     * sugang_ runs to four tab numbers, while basket_ and core_ stop at tab3.
     */
    public static final int sugang_tab1 = R.layout.sugang_tab1;
    public static final int sugang_tab1detail = R.layout.sugang_tab1detail;
    public static final int sugang_tab1hakgwa = R.layout.sugang_tab1hakgwa;
    public static final int sugang_tab2 = R.layout.sugang_tab2;
    public static final int sugang_tab3 = R.layout.sugang_tab3;
    public static final int sugang_tab4 = R.layout.sugang_tab4;
    public static final int tabs_bg = R.layout.tabs_bg;
    public static final int tabs_bg_new = R.layout.tabs_bg_new;
    public static final int timematrix = R.layout.timematrix;
}
