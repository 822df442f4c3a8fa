/*
 * Holds a status id and a time string, defaulting to 0 and "00:00", with setters limited to the
 * package.
 */
package de.evtatra.warenkorbactivity;

public class SubmitTrackingFeed {

	private int statusid;
	private String time;
	
	public int getStatusid(){
		return statusid;
	}
	
	void setStatusid(int statusid){
		this.statusid = statusid;
	}
	
	public String getTime(){
		return time;
	}
	
	void setTime(String time){
		this.time = time;
	}

	public SubmitTrackingFeed() {
		statusid = 0;
		time = "00:00";
	}
	
}
