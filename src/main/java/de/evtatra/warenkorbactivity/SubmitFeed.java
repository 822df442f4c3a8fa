/*
 * Holds a single integer id, starting at 0, settable only within the package.
 */
package de.evtatra.warenkorbactivity;

public class SubmitFeed {

	private int id;

	public int getID(){
		return id;
	}
	
	void setID(int id){
		this.id = id;
	}
	
	public SubmitFeed() {
		id = 0;
	}

}
