/*
 * Holds one submission's time label, which defaults to "Lieferung", plus a submit ID and a status
 * ID, both zero until set.
 */
package de.evtatra;

public class SubmitIDItem {

	private String time = "Lieferung";
	private int submitID = 0, statusid = 0;
	
	public String getTime(){
		return time;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	public int getSubmitID(){
		return submitID;
	}
	
	public void setSubmitID(int submitID){
		this.submitID = submitID;
	}
	
	public int StatusID()
	{
		return statusid;
	}
	
	public void setStatusID(int id)
	{
		this.statusid = id;
	}
}
