/*
 * Holds ingredient groups in parse order, filled by the SAX handler at each closing zutatengruppe;
 * it is Serializable, and getList returns the stored Vector itself.
 */
package de.evtatra.produktdialogSize;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ZutatenFeed implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<ZutatenGruppe> itemList = new Vector<ZutatenGruppe>(0);	
    public void addItem(ZutatenGruppe item){
        itemList.add(item);
    }
    public ZutatenGruppe getItem(int location){
        return itemList.get(location);
    }
    public List<ZutatenGruppe> getList(){
        return itemList;
    }
}
