/*
 * Holds one competitor's result within an event session. Identity and scoring values are fixed by
 * the constructor, and live-timing state (laps to go, best and last lap, current and previous
 * position, position change, best-lap flag) is updated later through setters. The constructor
 * normalises display values: a "null" position becomes "-" and short total times are padded.
 * compareTo orders results by current position and then by total time.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;

public class EventSessionResult implements Serializable, Comparable<EventSessionResult> {
    private int ID;
    private int EventSessionID;
    private String DriverID;
    private String DriverName;
    private String Position;
    private String TotalTime; //Format 00:00:00
    private Competitor Driver;
    private String Start_Number;
    private int LapsToGo;
    /**
     * Null until setBestLapTime is called, so readers must allow for a missing lap; the same holds
     * for LastLapTime.
     */
    private LapTime BestLapTime = null;
    private LapTime LastLapTime = null;
    /**
     * Defaults to 0 until setCurrentPosition runs, and compareTo sorts on this value rather than
     * on the Position string.
     */
    private int CurrentPosition;
    private int PreviousPosition;
    private int PositionChange;
    private int PreviousLapsToGo;
    /**
     * Boxed Boolean that starts at false; if the setter is passed null, getIsTheBestLapResult
     * returns null.
     */
    private Boolean IsTheBestLapResult = false;

    public EventSessionResult(int id, int eventsessionid, Competitor driver, String position, String totaltime, String driverID, String drivername
            , String start_number, int lapstogo){
        ID = id;
        EventSessionID = eventsessionid;
        DriverID = driverID;
        DriverName = drivername;
        Position = position;

        //Show "null" as "-"
        if (Position.equals("null")){
            Position = "-";
        }

        //Pad with fixed milliseconds so times compare correctly as strings
        if (totaltime.length() < 9){
            // Example: "00:12:34" has 8 characters and becomes "00:12:34.000"; "00:12:34.56" has
            // 11 and is kept unchanged.
            TotalTime = totaltime + ".000";
        } else {
            TotalTime = totaltime;
        }

        Driver = driver;
        Start_Number = start_number;
        LapsToGo = lapstogo;
    }

    public int getID(){
        return ID;
    }

    public int getEventSessionID(){
        return EventSessionID;
    }

    public String getDriverID(){
        return DriverID;
    }

    public String getDriverName(){
        return DriverName;
    }

    public String getPosition(){
        return Position;
    }
    public void  setPosition(String newPos){
        Position = newPos;
    }

    public String getTotalTime(){
        return TotalTime;
    }

    public void setTotalTime(String totalTime){
        TotalTime = totalTime;
    }

    public Competitor getDriver(){
        return  Driver;
    }

    public String getStart_Number(){
        return Start_Number;
    }

    public LapTime getBestLapTime(){
        return BestLapTime;
    }

    public void setBestLapTime(LapTime lapTime){
        BestLapTime = lapTime;
    }

    public LapTime getLastLapTime(){
        return LastLapTime;
    }

    public void setLastLapTime(LapTime lapTime){
        LastLapTime = lapTime;
    }

    public int getCurrentPosition(){
        return  CurrentPosition;
    }

    public void setCurrentPosition(int newPos){
        CurrentPosition = newPos;
    }

    public int getPreviousPosition(){
        return  PreviousPosition;
    }

    public void setPreviousPosition(int newPos){
        PreviousPosition = newPos;
    }

    public int getPositionChange(){ return  PositionChange;};

    public void setPositionChange(int newValue){
        PositionChange = newValue;
    }

    //Return true if this is the best time for the current session
    public Boolean getIsTheBestLapResult(){
        return IsTheBestLapResult;
    }

    public void setIsTheBestLapResult(Boolean newValue){
        IsTheBestLapResult = newValue;
    }

    public int getLapsToGo(){
        return LapsToGo;
    }

    public void setLapsToGo(int newValue){
        LapsToGo = newValue;
    }



    @Override
    public int compareTo(EventSessionResult eventSessionResult) {
        // A lower current position sorts first. On a tie the padded TotalTime strings are compared
        // character by character, so at position 3 "00:01:10.000" comes before "00:01:12.500".
        // Results never given a position keep 0 and sort ahead of positive positions.
        return getCurrentPosition() > eventSessionResult.getCurrentPosition() ? 1:
                getCurrentPosition() < eventSessionResult.getCurrentPosition() ? -1 :
                        getTotalTime().compareTo(eventSessionResult.getTotalTime());
    }
}
