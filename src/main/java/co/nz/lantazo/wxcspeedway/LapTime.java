/*
 * Carries one lap record as received: identifiers, flag status, lap and total times both as text
 * and as seconds text, average speed and timestamps, all stored as given without parsing. The
 * constructor sets every field except PreviousLapID, which stays 0 until setPreviousLapID is
 * called. PreviousLapID is the only field with a setter.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;

public class LapTime implements Serializable {
    private int ID;
    private int Position;
    private String Race_ID;
    private String Driver;
    private String Flag_Status;
    /**
     * The field shares its name with the class; Java keeps field and type names apart, so inside
     * this class the bare name in an expression means the field.
     */
    private String LapTime;
    private String LapTime_Seconds;
    private String TotalTime;
    private String TotalTime_Seconds;
    private String AverageSpeedKPH;
    private String UpdatedAt;
    private String CreatedAt;
    private int PreviousLapID;

    public int getID(){
        return ID;
    }

    public int getPosition(){
        return Position;
    }

    public String getRace_ID(){
        return Race_ID;
    }

    public String getDriver(){
        return Driver;
    }

    public String getFlag_Status(){
        return  Flag_Status;
    }

    public String getLapTime(){
        return LapTime;
    }

    public String getLapTime_Seconds(){
        return LapTime_Seconds;
    }

    public String getTotalTime(){
        return TotalTime;
    }

    public String getTotalTime_Seconds(){
        return  TotalTime_Seconds;
    }

    public String getAverageSpeedKPH(){
        return AverageSpeedKPH;
    }

    public String getUpdatedAt(){
        return UpdatedAt;
    }

    public String getCreatedAt(){
        return  CreatedAt;
    }

    public int getPreviousLapID(){
        return PreviousLapID;
    }

    public void setPreviousLapID(int newValue){
        PreviousLapID = newValue;
    }

    /**
     * Copies each argument straight into its field with no checks, so nulls and any string format
     * pass through.
     */
    public LapTime(int id, int position, String race_id, String driver, String flag_status, String lapTime, String lapTime_seconds, String totalTime,
                   String totalTime_seconds, String averageSpeedKPH, String updatedAt, String createdAt){
        ID = id;
        Position = position;
        Race_ID = race_id;
        Driver = driver;
        Flag_Status = flag_status;
        LapTime = lapTime;
        LapTime_Seconds = lapTime_seconds;
        TotalTime = totalTime;
        TotalTime_Seconds = totalTime_seconds;
        AverageSpeedKPH = averageSpeedKPH;
        UpdatedAt = updatedAt;
        CreatedAt = createdAt;
    }
}
