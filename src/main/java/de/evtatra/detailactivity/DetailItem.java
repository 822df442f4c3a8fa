/*
 * Holds one entry parsed from an item element: its id and name, flags set from the show attribute
 * of its subitems element, and its child entries in the order they were attached. The child list
 * holds only DetailItem objects, so a parent serializes together with its children.
 */
package de.evtatra.detailactivity;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String item_name = null;
	private int item_id = 0;
	private boolean item_isSubitemTitle = false;
	private boolean item_isSubitem = false;
	private boolean item_isSubmenuitem = false;
	/**
	 * Filled by the handler at each child's end tag. getSubItemList returns this list itself, so a
	 * caller's changes affect the item.
	 */
	private ArrayList<DetailItem> subitemList = new ArrayList<DetailItem>();

	DetailItem() {
	}

	void addSubItem(DetailItem item) {
		subitemList.add(item);
	}

	public DetailItem getSubItem(int location) {
		return subitemList.get(location);
	}

	public ArrayList<DetailItem> getSubItemList() {
		return subitemList;
	}

	// methods
	String getItem_name() {
		return item_name;
	}

	void setItem_name(String itemName) {
		item_name = itemName;
	}

	int getItem_id() {
		return item_id;
	}

	void setItem_id(int itemId) {
		item_id = itemId;
	}
	
	void setItem_isSubmenuitem(boolean isSubitem) {
		item_isSubmenuitem = isSubitem;
	}

	boolean getItem_isSubmenuitem() {
		return item_isSubmenuitem;
	}
	
	void setItem_isSubitem(boolean isSubitem) {
		item_isSubitem = isSubitem;
	}

	boolean getItem_isSubitem() {
		return item_isSubitem;
	}

	void setItem_isSubitemTitle(boolean isSubitemTitle) {
		item_isSubitemTitle = isSubitemTitle;
	}

	boolean getItem_isSubitemTitle() {
		return item_isSubitemTitle;
	}

}
