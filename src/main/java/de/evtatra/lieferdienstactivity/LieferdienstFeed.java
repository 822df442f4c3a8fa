package de.evtatra.lieferdienstactivity;

import java.util.List;
import java.util.Vector;

public class LieferdienstFeed 
{
    // List of Lieferdienst Items
	private List<LieferdienstItem> itemList;      
	/**
	 * Stays null until a sessionID element is parsed before the first item.
	 */
	private String sessionid=null;
	
	// Feed constructor initializes the list
	LieferdienstFeed()
	{
		itemList = new Vector<LieferdienstItem>(0);
		
	}
	
	// Add an LieferdienstItem to the list
	void addItem(LieferdienstItem item)
	{
		itemList.add(item);
	}
	
	// This returns an LieferdienstItem object from a position in the list
	LieferdienstItem getItem(int location)
	{
		return itemList.get(location);
	}
	
	// Return the list of items
	List<LieferdienstItem> getList()
	{
		// Returns the live list, not a copy, so changes made by the caller show up in the feed.
		return itemList;
	}
	void setSessionid(String sid)
	{
		this.sessionid =sid;
	}
	String getSessionid()
	{
		return sessionid;
	}
}
