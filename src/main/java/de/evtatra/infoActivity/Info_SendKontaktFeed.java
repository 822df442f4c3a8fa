/*
 * Holds the success code parsed from a contact reply; zero until set.
 */
package de.evtatra.infoActivity;

public class Info_SendKontaktFeed {
	
	private int successID = 0;
	
	public int getSuccessID()
	{
		return this.successID;
	}
	void setSuccessID(int successID)
	{
		this.successID = successID;
	}
}
