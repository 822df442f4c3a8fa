/*
 * Holds the items of one price group in parse order plus the group's surcharge, which stays 0
 * unless the handler reads a non-blank aufpreis; getList returns the stored Vector itself.
 */
package de.evtatra.produktdialogSize;

import java.util.List;
import java.util.Vector;

public class Zutaten_Preisgruppe {
	private List<Zutaten_Preisgruppe_Belaege> itemList = new Vector<Zutaten_Preisgruppe_Belaege>(0);
	private double aufpreis = 0;
    public void addItem(Zutaten_Preisgruppe_Belaege item){
        itemList.add(item);
    }
    public Zutaten_Preisgruppe_Belaege getItem(int location){
        return itemList.get(location);
    }
    public List<Zutaten_Preisgruppe_Belaege> getList(){
        return itemList;
    }
	public double getAufpreis() {
		return aufpreis;
	}
	public void setAufpreis(double aufpreis) {
		this.aufpreis = aufpreis;
	}
}
