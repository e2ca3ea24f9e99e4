/*
 * Holds one season-calendar entry (an id, a name and a date string) or, when flagged as a group
 * header, a year label shown above the entries. Items sort by their raw date string. The year, day
 * and custom-format helpers parse that string on every call and return an empty string when it
 * can't be parsed.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CalendarItem implements Serializable, Comparable<CalendarItem>{
    /**
     * Kept as the received text; compareTo, toString and the date helpers all work from it.
     */
    private String Date;
    private String Name;
    private int ID;
    private Event Event;
    private Boolean IsGroupHeader;
    private String desc;

    public CalendarItem(int ID, String name){
        this.ID = ID;
        this.Name = name;
        // Items start as normal entries, and the calendar fragment sets the flag for headers.
        // CalendarItemAdapter unboxes this Boolean, so setting it to null would throw
        // NullPointerException there.
        this.IsGroupHeader = false;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Event getEvent() {
        return Event;
    }

    public void setEvent(Event event) {
        Event = event;
    }

    public Boolean getIsGroupHeader() {
        return IsGroupHeader;
    }

    public void setIsGroupHeader(Boolean isGroupHeader) {
        IsGroupHeader = isGroupHeader;
    }

    @Override
    public String toString() {
        return this.Date + " " + this.Name;
    }

    @Override
    public int compareTo(CalendarItem calendarItem) {
        // This is a plain lexicographic String comparison, so the order is chronological only for
        // year-first, zero-padded date strings. A null Date on either side throws
        // NullPointerException.
        return Date.compareTo(calendarItem.Date);
    }


    public String getYear(){
        String s = "";
        // Any parse failure, including a null date, is swallowed and yields "". The fragment's
        // year grouping starts from "", so such items at the front of the sorted list get no
        // header.
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
            java.util.Date theDate = formatter.parse(this.getDate());
            s = android.text.format.DateFormat.format("yyyy", theDate) + "";
        }
        catch(Exception ex){
        }
        return s;
    }

    public String getMonthDay(){
        String s = "";
        try {
            // Same parse and fallback as getYear; the adapter shows this string in each entry
            // row's date label.
            DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
            java.util.Date theDate = formatter.parse(this.getDate());
            s = android.text.format.DateFormat.format("dd/mm", theDate) + "";
        }
        catch(Exception ex){
        }
        return s;
    }

    /**
     * Parses with the yyyy-MM-dd pattern, then formats with the caller's
     * android.text.format.DateFormat pattern; returns "" on any failure.
     */
    public String getDateTime(String aFormat){
        String s="";
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date theDate = formatter.parse(this.getDate());
            s = android.text.format.DateFormat.format(aFormat, theDate) + "";
        }
        catch(Exception ex){
        }
        return s;
    }

}
