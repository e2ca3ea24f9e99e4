/*
 * Holds one group of an event: its id, owning event id, name and a list of sessions. The list
 * starts empty and callers fill it through the reference returned by getEventSessions.
 * Implementing Serializable lets a group travel as an Intent extra.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class EventGroup implements Serializable {

    private int ID;
    private int EventID;
    private String Name;
    private ArrayList<EventSession> EventSessions;

    public EventGroup(int ID, int eventID, String name) {
        this.ID = ID;
        this.EventID = eventID;
        this.Name = name;

        this.EventSessions = new ArrayList<EventSession>();
    }

    public int getID() {
        return ID;
    }

    public int getEventID() {
        return EventID;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<EventSession> getEventSessions() {
        // Sorts in place by EventSession's natural order on every call, and returns the list
        // itself, not a copy.
        Collections.sort(EventSessions);
        return EventSessions;
    }


}
