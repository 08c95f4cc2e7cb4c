/*
 * Mirrors each field of R.string as a public constant with the same name, in name order, so code
 * in this package can read string ids from this final class.
 */
package kr.co.rennovel.common;

public final class StringIds {

    public static final int app_name = R.string.app_name;
    /**
     * Six tag_ entries come before the four text_ entries.
     */
    public static final int tag_btn1 = R.string.tag_btn1;
    public static final int tag_btn2 = R.string.tag_btn2;
    public static final int tag_gbn = R.string.tag_gbn;
    public static final int tag_lecture = R.string.tag_lecture;
    public static final int tag_view = R.string.tag_view;
    public static final int tag_visible = R.string.tag_visible;
    public static final int text_id = R.string.text_id;
    public static final int text_passwd = R.string.text_passwd;
    public static final int text_saveid = R.string.text_saveid;
    public static final int text_univ = R.string.text_univ;
}
