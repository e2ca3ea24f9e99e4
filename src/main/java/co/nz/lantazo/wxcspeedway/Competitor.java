/*
 * Holds one competitor's identity and entry details together with a list of lap times. The
 * constructor fills only the numeric and string ids, the names and an empty lap list. No method
 * here assigns the other fields, so their getters return null unless serialization restored them
 * with values.
 */
package co.nz.lantazo.wxcspeedway;

import java.io.Serializable;
import java.util.ArrayList;

public class Competitor implements Serializable {

    private int ID;
    private String IDString;
    private String FirstName;
    private String LastName;
    private String RegistrationNumber;
    private String Number;
    private String Nationality;
    private String ClassNumber;
    private String CreatedAt;
    private String UpdatedAt;
    private String AdditionalData;
    /**
     * Package-visible and mutable, so code in the same package can add laps to this list directly.
     */
    ArrayList<LapTime> LapTimeList;

    public Competitor(int id, String idstr, String firstName, String lastName){
        this.ID = id;
        this.IDString = idstr;
        this.FirstName = firstName;
        this.LastName = lastName;
        this.LapTimeList = new ArrayList<LapTime>();
    }

    public int getID(){
        return this.ID;
    }

    public String getStringID(){
        return this.IDString;
    }

    public String getFirstName(){
        return this.FirstName;
    }

    public String getLastName(){
        return this.LastName;
    }

    public String getRegistrationNumber(){
        return this.RegistrationNumber;
    }

    public String getNumber(){
        return this.Number;
    }

    public String getNationality(){
        return this.Nationality;
    }

    public String getClassNumber(){
        return this.ClassNumber;
    }

    public String getAdditionalData(){
        return this.AdditionalData;
    }

}
