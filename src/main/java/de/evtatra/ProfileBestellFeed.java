/*
 * Holds an ordered, serializable list of ProfileBestellItem entries. Only code in de.evtatra can
 * add entries, while getList returns the internal list itself, not a copy.
 */
package de.evtatra;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ProfileBestellFeed implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * A Vector with initial capacity 0. getItem throws for any index outside the list.
     */
    private List<ProfileBestellItem> itemList = new Vector<ProfileBestellItem>(0);
    
    void addItem(ProfileBestellItem item)
    {
        itemList.add(item);
    }

    public ProfileBestellItem getItem(int location)
    {
        return itemList.get(location);
    }

    public List<ProfileBestellItem> getList()
    {
        return itemList;
    }
}
