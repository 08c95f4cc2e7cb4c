package kr.co.rennovel.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 과목 레코드값을 직접적으로 갖고있는 클래스.
 */
public class QueryResult extends ApiResponse {
    /**
     * One record with every field kept as a string. Row is Serializable, while QueryResult itself
     * is not.
     */
    public static class Row implements Serializable {
        private String code;
        private String codeDisp;
        private String name;
        private String fgcolor;
        private String bgcolor;
        private String skipSubject;
        private String sbjtType;
        private String profType;
        private String hakgwaType;
        private String year;
        private String term;
        private String deptName;
        private String profName;
        private String note;
        private String room;
        private String capacity;
        private String grade;
        private String credits;
        private String time;
        private String sectionNo;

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

        public String getSbjtType() {
            return sbjtType;
        }

        public String getProfType() {
            return profType;
        }

        public String getHakgwaType() {
            return hakgwaType;
        }

        public String getYear() {
            return year;
        }

        public String getTerm() {
            return term;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getProfName() {
            return profName;
        }

        public String getNote() {
            return note;
        }

        public String getRoom() {
            return room;
        }

        public String getCapacity() {
            return capacity;
        }

        public String getGrade() {
            return grade;
        }

        public String getCredits() {
            return credits;
        }

        public String getTime() {
            return time;
        }

        public String getSectionNo() {
            return sectionNo;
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

        public void setSbjtType(String sbjtType) {
            this.sbjtType = sbjtType;
        }

        public void setProfType(String profType) {
            this.profType = profType;
        }

        public void setHakgwaType(String hakgwaType) {
            this.hakgwaType = hakgwaType;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setTerm(String term) {
            this.term = term;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public void setProfName(String profName) {
            this.profName = profName;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public void setCapacity(String capacity) {
            this.capacity = capacity;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setSectionNo(String sectionNo) {
            this.sectionNo = sectionNo;
        }
    }

    /**
     * rows starts empty and grows only through addRow. getCount also treats a null list as zero.
     */
    private List<Row> rows = new ArrayList<>();
    private int total;
    private String flag;

    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    /**
     * An index at or past the end returns null instead of throwing. A negative index still throws
     * from the list.
     */
    public Row getRow(int index) {
        if (rows.size() > index) {
            return (Row) rows.get (index);
        } else {
            return null;
        }
    }

    /**
     * A null flag and the text "null" both read as "N", so callers never get null from this
     * getter.
     */
    public String getFlag() {
        return flag == null || flag.equals ("null") ? "N" : flag;
    }

    /**
     * total is whatever was set and is not tied to getCount(), which counts only the rows held.
     */
    public int getTotal() {
        return total;
    }

    public void addRow(Row row) {
        rows.add (row);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
