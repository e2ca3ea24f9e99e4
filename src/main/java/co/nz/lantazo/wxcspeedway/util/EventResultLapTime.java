/*
 * Holds one result row as five string fields plus an integer ID; the ID is fixed at construction,
 * while each string field can be replaced through its setter.
 */
package co.nz.lantazo.wxcspeedway.util;

public class EventResultLapTime {

	/**
	 * No setter exists, so the value passed to the constructor stays for the object's whole life.
	 */
	private int ID;
	private String Lap;
	private String LeadLap;
	private String LapTime;
	private String DiffLastLap;
	private String DiffBestLap;
	
	/**
	 * Stores each argument exactly as given, without parsing or null checks, so null or empty
	 * strings pass through unchanged.
	 */
	public EventResultLapTime(int ID, String Lap, String LeadLap, String LapTime, String DiffLastLap, String DiffBestLap) {
		this.ID = ID;
		this.Lap = Lap;
		this.LeadLap = LeadLap;
		this.LapTime = LapTime;
		this.DiffLastLap = DiffLastLap;
		this.DiffBestLap = DiffBestLap;
	}
	
	public int getID() {
		return this.ID;
	}
	
	public String getLap() {
		return this.Lap;
	}
	
	public void setLap(String aValue) {
		this.Lap = aValue;
	}
	
	public String getLeadLap() {
		return this.LeadLap;
	}
	
	public void setLeadLap(String aValue) {
		this.LeadLap = aValue;
	}
	
	public String getLapTime() {
		return this.LapTime;
	}
	
	public void setLapTime(String aValue) {
		this.LapTime = aValue;
	}
	
	public String getDiffLastLap() {
		return this.DiffLastLap;
	}
	
	public void setDiffLastLap(String aValue) {
		this.DiffLastLap = aValue;
	}
	
	public String getDiffBestLap() {
		return this.DiffBestLap;
	}
	
	/**
	 * Like the other setters, accepts any string, including null, without validation.
	 */
	public void setDiffBestLap(String aValue) {
		this.DiffBestLap = aValue;
	}
	
	
	
	
}
