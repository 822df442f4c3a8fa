/*
 * Holds cart items in insertion order; getList returns the stored Vector itself, so changes made
 * through it show up in the feed.
 */
package de.evtatra.produktdialogSize;

import de.evtatra.warenkorbactivity.WarenkorbItem;

import java.util.List;
import java.util.Vector;

public class ProduktDialogFeed {
	private List<WarenkorbItem> itemList = new Vector<WarenkorbItem>(0);	
    public void addItem(WarenkorbItem item){
        itemList.add(item);
    }
    public WarenkorbItem getItem(int location){
        return itemList.get(location);
    }
    public List<WarenkorbItem> getList(){
        return itemList;
    }
}
