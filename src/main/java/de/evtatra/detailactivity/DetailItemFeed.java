/*
 * Ordered list of top-level items in the order the handler adds them; getList returns the live
 * Vector itself.
 */
package de.evtatra.detailactivity;

import java.util.List;
import java.util.Vector;

public class DetailItemFeed {
	private List<DetailItem> itemList;

	DetailItemFeed() {
		itemList = new Vector<DetailItem>(0);
	}

	void addItem(DetailItem item) {
		itemList.add(item);
	}

	DetailItem getItem(int location) {
		return itemList.get(location);
	}

	List<DetailItem> getList() {
		return itemList;
	}

}
