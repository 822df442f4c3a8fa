/*
 * Ordered list of liefergebiete entries, appended by the handler at each entry's end tag. getList
 * returns the live Vector, and getItem throws for an index out of range.
 */
package de.evtatra.detailactivity;

import java.util.List;
import java.util.Vector;

public class DetailShopLiefergebiete {
	private List<DetailLiefergebieteItem> itemList;

	DetailShopLiefergebiete() {
		itemList = new Vector<DetailLiefergebieteItem>(0);
	}

	void addItem(DetailLiefergebieteItem item) {
		itemList.add(item);
	}

	DetailLiefergebieteItem getItem(int location) {
		return itemList.get(location);
	}

	List<DetailLiefergebieteItem> getList() {
		return itemList;
	}
}
