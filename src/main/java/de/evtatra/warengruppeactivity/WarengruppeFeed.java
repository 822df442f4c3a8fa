/*
 * Holds the result of parsing one product-group document: the group's name, a session id, colour
 * and image values, and the items in document order. The handler in this package fills it through
 * the package-private setters and addItem as parse events arrive, and other code reads it through
 * the public getters. Every string stays null unless its element appears in the document.
 */
package de.evtatra.warengruppeactivity;

import java.util.List;
import java.util.Vector;

public class WarengruppeFeed {

    private String warengruppen_name = null;
    private String sessionid = null;
    
    private String color_text = null;
    private String color_link = null;
    private String color_bgcolor = null;
    private String color_row_even = null;
    private String color_row_odd = null;    
    private String header_img = null;
    private String logo_img = null;
    
	/**
	 * Vector with initial capacity 0 that grows as items are added; getList hands out this same
	 * list, so changes made through it show up here.
	 */
	private List<WarengruppeItem> itemList;
	
    public WarengruppeFeed(){
    	itemList = new Vector<WarengruppeItem>(0); 
    }
	void addItem(WarengruppeItem item) {
		itemList.add(item);
	}
	void addItemList(List<WarengruppeItem> arrlist) {
		// Inserting at index size() appends, so the given items follow the existing ones in their
		// own order.
		itemList.addAll(itemList.size(),arrlist);
	}
	
	public WarengruppeItem getItem(int location) {
		// Throws IndexOutOfBoundsException unless location is between 0 and size minus one.
		return itemList.get(location);
	}
	public List<WarengruppeItem> getList() {
		return itemList;
	}
	
    public String getWarengruppen_name() {
        return warengruppen_name;
    }
    void setWarengruppen_name(String warengruppenName) {
        this.warengruppen_name = warengruppenName;
    }
    public String getSessionid() {
        return sessionid;
    }
    void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
    public String getColor_text() {
        return color_text;
    }
    void setColor_text(String colorText) {
        this.color_text = colorText;
    }
    public String getColor_link() {
        return color_link;
    }
    void setColor_link(String colorLink) {
        this.color_link = colorLink;
    }
    public String getColor_bgcolor() {
        return color_bgcolor;
    }
    void setColor_bgcolor(String colorBgcolor) {
        this.color_bgcolor = colorBgcolor;
    }
    public String getColor_row_even() {
        return color_row_even;
    }
    void setColor_row_even(String colorRowEven) {
        this.color_row_even = colorRowEven;
    }
    public String getColor_row_odd() {
        return color_row_odd;
    }
    void setColor_row_odd(String colorRowOdd) {
        this.color_row_odd = colorRowOdd;
    }
    public String getHeader_img() {
        return header_img;
    }
    void setHeader_img(String headerImg) {
        this.header_img = headerImg;
    }
    /**
     * Reads the logo_img field; the method is named without the _img suffix.
     */
    public String getLogo() {
        return logo_img;
    }
    void setLogo(String logo) {
        this.logo_img = logo;
    }
    
}
