/*
 * Holds a timetable reply: a list of cells, the grid's day and time counts, and a display string,
 * all filled through setters. Each Item is one cell, placed by day and time, with its course code,
 * text and color. Items stay in the order they were added, and a read past the end returns null
 * instead of throwing.
 */
package kr.co.rennovel.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeMatrix extends ApiResponse {
    /**
     * Item is Serializable, while TimeMatrix itself is not. day and time are ints, so they
     * read 0 when never set.
     */
    public static class Item implements Serializable {
        private String color;
        private String contents;
        private int day;
        private String lectCd;
        private int time;

        public String getColor() {
            return color;
        }

        public String getContents() {
            return contents;
        }

        public int getDay() {
            return day;
        }

        public String getLectCd() {
            return lectCd;
        }

        public int getTime() {
            return time;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setLectCd(String lectCd) {
            this.lectCd = lectCd;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    private List<Item> items = new ArrayList<>();
    private int dayCount;
    private int timeCount;
    private String timeDisplay;

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only the upper bound is checked. With 3 items, index 3 returns null, but index -1 passes the
     * size check, and List.get then throws.
     */
    public Item getItem(int index) {
        if (items.size() > index) {
            return items.get (index);
        } else {
            return null;
        }
    }

    public int getDayCount() {
        return dayCount;
    }

    /**
     * timeCount is set separately and can differ from getCount(), which counts only the items
     * held.
     */
    public int getTimeCount() {
        return timeCount;
    }

    public String getTimeDisplay() {
        return timeDisplay;
    }

    /**
     * Null and duplicate items are stored as given, and getCount includes them.
     */
    public void addItem(Item item) {
        items.add (item);
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }

    public void setTimeDisplay(String timeDisplay) {
        this.timeDisplay = timeDisplay;
    }

}
