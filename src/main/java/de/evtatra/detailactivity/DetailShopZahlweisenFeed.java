/*
 * Ordered list of zahlweisen entries, appended at each item end tag inside zahlweisen. Unlike the
 * other lists, its members are public, so code outside the package can also add entries.
 */
package de.evtatra.detailactivity;

import java.util.List;
import java.util.Vector;

public class DetailShopZahlweisenFeed {
	private List<DetailShopZahlweisenItem> itemList;

	public DetailShopZahlweisenFeed() {
		itemList = new Vector<DetailShopZahlweisenItem>(0);
	}

	public void addItem(DetailShopZahlweisenItem item) {
		itemList.add(item);
	}

	public DetailShopZahlweisenItem getItem(int location) {
		return itemList.get(location);
	}

	public List<DetailShopZahlweisenItem> getList() {
		return itemList;
	}
}
