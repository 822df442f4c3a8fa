/*
 * Collects product variants in the order they are added; the package-private constructor and
 * mutators mean only code in this package creates and fills it, as the handler does while parsing.
 * It is Serializable, so a filled feed can be serialized with its variants.
 */
package de.evtatra.warengruppeactivity;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WarengruppeProduktvariantenFeed implements Serializable {

	/*****************************************************************
	 *  Klasse um alle Produktvarianten des einzelnen Produktes      *
	 *  zu speichern.                                                *
	 *****************************************************************/
	
	private static final long serialVersionUID = 1L;
    private List<WarengruppeProduktVarianteItem> itemList;
    WarengruppeProduktvariantenFeed(){
    	itemList = new Vector<WarengruppeProduktVarianteItem>(0); 
    }
	void addItem(WarengruppeProduktVarianteItem item) {
		itemList.add(item);
	}
	void addItemList(List<WarengruppeProduktVarianteItem> arrlist) {
		// Appends the given variants after the existing ones; getList returns this backing list
		// itself.
		itemList.addAll(itemList.size(),arrlist);
	}
	
	public WarengruppeProduktVarianteItem getItem(int location) {
		return itemList.get(location);
	}
	public List<WarengruppeProduktVarianteItem> getList() {
		return itemList;
	}
    
}
