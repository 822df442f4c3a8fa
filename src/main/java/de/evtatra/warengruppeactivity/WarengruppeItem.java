/*
 * One product entry read from the XML: id, type, name, subtitle, additives text, a dialog flag and
 * its price variants in document order. The handler in this package sets the fields through
 * package-private setters and adds price variants with addItem; other code reads them through the
 * public getters. It is Serializable, and its Vector and price objects are too, so a whole item
 * can be serialized with its prices.
 */
package de.evtatra.warengruppeactivity;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WarengruppeItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id = 0;
	private String typ = null;
    private String name = null;
    private String untertitel = null;
    private String zusatzstoffe = null;
    private boolean dialog = false;
        
    private List<WarengruppeItemPreisItem> itemList;
    
    public WarengruppeItem(){
    	// Vector with initial capacity 0; getList returns this same list, not a copy.
    	itemList = new Vector<WarengruppeItemPreisItem>(0); 
    }
	void addItem(WarengruppeItemPreisItem item) {
		itemList.add(item);
	}
	
	public WarengruppeItemPreisItem getItem(int location) {
		// Throws IndexOutOfBoundsException unless location is between 0 and the number of prices
		// minus one.
		return itemList.get(location);
	}
	
	public List<WarengruppeItemPreisItem> getList() {
		return itemList;
	}
	
    public int getId() {
		return id;
	}
	void setId(int id) {
		this.id = id;
	}
	
	public String getTyp() {
		return typ;
	}
	void setTyp(String typ) {
		this.typ = typ;
	}
    public String getName()
    {
        return name;
    }
    void setName(String name)
    {
        this.name = name;
    }

    public String getUntertitel()
    {
        return untertitel;
    }
    void setUntertitel(String untertitel)
    {
        this.untertitel = untertitel;
    }

    public String getZusatzstoffe()
    {
        return zusatzstoffe;
    }
    void setZusatzstoffe(String zusatzstoffe)
    {
        this.zusatzstoffe = zusatzstoffe;
    }
    
    public boolean getDialog()
    {
        return dialog;
    }
    
    void setDialog(boolean dialog)
    {
        this.dialog = dialog;
    }
        
    /**
     * Returns the name as read, which is null when the item had no name element.
     */
    @Override
    public String toString()
    {
        return this.name;
    }
	
}
