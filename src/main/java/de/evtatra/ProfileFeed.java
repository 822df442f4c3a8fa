/*
 * Holds a user id, a session id and an ordered list of ProfileItem entries, all set through
 * package-private methods in de.evtatra. Unlike ProfileBestellFeed it is not Serializable. Its ids
 * are null until set, and getList returns the internal list, not a copy.
 */
package de.evtatra;

import java.util.List;
import java.util.Vector;

public class ProfileFeed
{
    private String userid = null;
    private String sessionid = null;
    /**
     * A Vector with initial capacity 0. getItem throws for any index outside the list.
     */
    private List<ProfileItem> itemList = new Vector<ProfileItem>(0);
    
    void addItem(ProfileItem item)
    {
        itemList.add(item);
    }

    public ProfileItem getItem(int location)
    {
        return itemList.get(location);
    }

    public List<ProfileItem> getList()
    {
        return itemList;
    }

    void setUserid(String value)
    {
        userid = value;
    }

    public String getUserid()
    {
        return userid;
    }
    
    void setSessionid(String value)
    {
        sessionid = value;
    }

    public String getSessionid()
    {
        return sessionid;
    }
    
}
