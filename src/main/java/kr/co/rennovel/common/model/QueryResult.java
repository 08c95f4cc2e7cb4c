/*
 * Holds the rows of a server query, each a Row of string fields, together with a display count and
 * a bunban flag. Rows are appended with addRow and read back by position through getCount and
 * getRow; queryOuterDbms walks them from 0 to getCount() - 1. Status, message and body come from
 * ApiResponse.
 */
package kr.co.rennovel.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 과목 레코드값을 직접적으로 갖고있는 클래스.
 */
public class QueryResult extends ApiResponse {
    /**
     * Every field is a String that is set and read as is, with no conversion or checks. Row
     * implements Serializable while QueryResult does not, so a single Row can be serialized apart
     * from its result.
     */
    public static class Row implements Serializable {
        private String code;
        private String codeDisp;
        private String name;
        private String fgcolor;
        private String bgcolor;
        private String skipSubject;
        /**
         * This per-row message is separate from the message QueryResult inherits, since Row does
         * not extend ApiResponse.
         */
        private String message;
        private String unitCnt;
        private String credit;
        private String unitCnt2;
        private String btnFirst;
        private String contents;
        private String lectBan;
        private String lectPlanYN;
        private String msgFirst;
        private String msgSecond;
        private String paramFirst;
        private String paramSecond;
        private String btnSecond;
        private String credit2;

        /**
         * queryOuterDbms copies getCode, getCodeDisp, getName, getFgcolor, getBgcolor and
         * getSkipSubject into its maps.
         */
        public String getCode() {
            return code;
        }

        public String getCodeDisp() {
            return codeDisp;
        }

        public String getName() {
            return name;
        }

        public String getFgcolor() {
            return fgcolor;
        }

        public String getBgcolor() {
            return bgcolor;
        }

        public String getSkipSubject() {
            return skipSubject;
        }

        public String getMessage() {
            return message;
        }

        public String getUnitCnt() {
            return unitCnt;
        }

        public String getCredit() {
            return credit;
        }

        public String getUnitCnt2() {
            return unitCnt2;
        }

        public String getBtnFirst() {
            return btnFirst;
        }

        public String getContents() {
            return contents;
        }

        public String getLectBan() {
            return lectBan;
        }

        public String getLectPlanYN() {
            return lectPlanYN;
        }

        public String getMsgFirst() {
            return msgFirst;
        }

        public String getMsgSecond() {
            return msgSecond;
        }

        public String getParamFirst() {
            return paramFirst;
        }

        public String getParamSecond() {
            return paramSecond;
        }

        public String getBtnSecond() {
            return btnSecond;
        }

        public String getCredit2() {
            return credit2;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCodeDisp(String codeDisp) {
            this.codeDisp = codeDisp;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFgcolor(String fgcolor) {
            this.fgcolor = fgcolor;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setSkipSubject(String skipSubject) {
            this.skipSubject = skipSubject;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUnitCnt(String unitCnt) {
            this.unitCnt = unitCnt;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public void setUnitCnt2(String unitCnt2) {
            this.unitCnt2 = unitCnt2;
        }

        public void setBtnFirst(String btnFirst) {
            this.btnFirst = btnFirst;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public void setLectBan(String lectBan) {
            this.lectBan = lectBan;
        }

        public void setLectPlanYN(String lectPlanYN) {
            this.lectPlanYN = lectPlanYN;
        }

        public void setMsgFirst(String msgFirst) {
            this.msgFirst = msgFirst;
        }

        public void setMsgSecond(String msgSecond) {
            this.msgSecond = msgSecond;
        }

        public void setParamFirst(String paramFirst) {
            this.paramFirst = paramFirst;
        }

        public void setParamSecond(String paramSecond) {
            this.paramSecond = paramSecond;
        }

        public void setBtnSecond(String btnSecond) {
            this.btnSecond = btnSecond;
        }

        public void setCredit2(String credit2) {
            this.credit2 = credit2;
        }
    }

    /**
     * Starts as an empty list, and no method here replaces it; rows keep the order in which addRow
     * was called.
     */
    private List<Row> rows = new ArrayList<>();
    private int displayCount;
    private String bunban;

    public int getCount() {
        // Returns 0 for a null list, so callers can loop on getCount() without a separate check.
        return rows == null ? 0 : rows.size();
    }

    public Row getRow(int index) {
        // An index at or past the end returns null instead of throwing; with 3 rows, getRow(3) is
        // null. A negative index still passes the size test and makes rows.get throw
        // IndexOutOfBoundsException.
        if (rows.size() > index) {
            return rows.get (index);
        } else {
            return null;
        }
    }

    /**
     * A null bunban and the text "null" both read as "N", so callers never get null from this
     * getter.
     */
    public String getBunban() {
        return bunban == null || bunban.equals ("null") ? "N" : bunban;
    }

    /**
     * displayCount is whatever was set and is not tied to getCount(), which counts only the rows held.
     */
    public int getDisplayCount() {
        return displayCount;
    }

    public void addRow(Row row) {
        // A null row is stored as is and later comes back from getRow as null.
        rows.add (row);
    }

    public void setBunban(String bunban) {
        // Stored unchanged; only getBunban maps null and the text null to N.
        this.bunban = bunban;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

}
