/*
 * Holds one event's id, name, icon, date and country plus its list of EventGroup entries, which
 * starts empty. getEventGroups returns the live list, so callers fill it in place. toString
 * returns the name, which ArrayAdapter-based lists display.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable {
    private int ID;
    private String Name;
    private String Icon;
    private String Date;
    private String Country;
    /**
     * Serializing an Event also serializes this list, so every EventGroup in it must be
     * Serializable or writing fails with NotSerializableException.
     */
    private ArrayList<EventGroup> EventGroups;

    public Event(int id, String name, String icon, String date, String country){
        this.ID = id;
        this.Name = name;
        this.Icon = icon;
        this.Date = date;
        this.Country = country;
        this.EventGroups = new ArrayList<EventGroup>();
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getIcon() {
        return Icon;
    }

    public String getDate() {
        return Date;
    }

    public String getCountry() {
        return Country;
    }

    public ArrayList<EventGroup> getEventGroups(){
        return this.EventGroups;
    }

    @Override
    public String toString() {
        return this.Name;
    }
}
