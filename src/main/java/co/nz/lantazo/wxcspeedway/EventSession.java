/*
 * Holds one session's ID, group ID, date text, name and type plus a list of its results, and
 * orders sessions by the date text. It implements Serializable. The result list starts empty, and
 * getEventSessionResults returns that same list object, so callers fill it in place.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;
import java.util.ArrayList;

public class EventSession implements Serializable, Comparable<EventSession> {

    private int ID;
    private int EventGroupID;
    private String DateTime;
    private String Name;
    private String Type;
    private ArrayList<EventSessionResult> EventSessionResults;

    public EventSession(int ID, int eventGroupID, String dateTime, String name, String type) {
        this.ID = ID;
        EventGroupID = eventGroupID;
        DateTime = dateTime;
        Name = name;
        Type = type;
        // Created here so the getter does not return null after construction.
        EventSessionResults = new ArrayList<EventSessionResult>();
    }

    public int getID() {
        return ID;
    }

    public int getEventGroupID() {
        return EventGroupID;
    }

    public String getDateTime() {
        return DateTime;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public ArrayList<EventSessionResult> getEventSessionResults() {
        return EventSessionResults;
    }

    /**
     * Plain string comparison, so the order is chronological only for fixed-width, zero-padded
     * date text, e.g. "9:00" sorts after "10:00" because '9' > '1'. A null DateTime throws
     * NullPointerException.
     */
    @Override
    public int compareTo(EventSession eventSession) {
        // sort by date
        return DateTime.compareTo(eventSession.DateTime);
    }
}
