package kr.co.rennovel.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagedResult extends ApiResponse {
    /**
     * Item is Serializable, while PagedResult itself is not. credit and year are ints, so they
     * read 0 when never set.
     */
    public static class Item implements Serializable {
        private String subjectCode;
        private String subjectName;
        private int credit;
        private String professorName;
        private int year;

        public String getSubjectCode() {
            return subjectCode;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public int getCredit() {
            return credit;
        }

        public String getProfessorName() {
            return professorName;
        }

        public int getYear() {
            return year;
        }

        public void setSubjectCode(String subjectCode) {
            this.subjectCode = subjectCode;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        public void setCredit(int credit) {
            this.credit = credit;
        }

        public void setProfessorName(String professorName) {
            this.professorName = professorName;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * items starts empty and grows only through addItem. getCount also treats a null list as zero.
     */
    private List<Item> items = new ArrayList<>();
    private int pageNo;
    private int totalCount;
    private String title;

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * An index at or past the end returns null instead of throwing.
     */
    public Item getItem(int index) {
        if (items.size() > index) {
            return (Item) items.get (index);
        } else {
            return null;
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * totalCount is set separately and can differ from getCount(), which counts only the items
     * held.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public String getTitle() {
        return title;
    }

    public void addItem(Item item) {
        items.add (item);
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
