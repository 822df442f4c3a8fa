/*
 * A serializable ingredient group that carries its list of price groups. Title, description,
 * requirement and the min, max and free counts are plain properties. addItem appends to the same
 * list that getList returns and getItem reads by index.
 */
package de.evtatra.produktdialogSize;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Eine Zutatengruppe mit ihren Preisgruppen. erfordert ist eine Komma-Liste von Zutaten-Ids,
 * leer, wenn die Gruppe keine Voraussetzung hat.
 */
public class ZutatenGruppe implements Serializable {

	/**
	 * The fixed version id keeps serialized groups readable as long as it stays 1 across
	 * compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String titel = "";
	private String beschreibung = "";
	private String erfordert = "";
	private int min = 0;
	private int max = 0;
	private int kostenlos = 0;
	/**
	 * The Vector starts with capacity 0 and grows on the first add. getList returns this same
	 * list, so a caller that adds to it changes the group, and getItem throws for an index outside
	 * 0 to size-1.
	 */
	private List<Zutaten_Preisgruppe> itemList = new Vector<Zutaten_Preisgruppe>(0);

	public void addItem(Zutaten_Preisgruppe item) { itemList.add(item); }
	public Zutaten_Preisgruppe getItem(int location) { return itemList.get(location); }
	public List<Zutaten_Preisgruppe> getList() { return itemList; }

	public String getTitel() { return this.titel; }
	public void setTitel(String titel) { this.titel = titel; }
	public String getBeschreibung() { return this.beschreibung; }
	public void setBeschreibung(String beschreibung) { this.beschreibung = beschreibung; }
	public String getErfordert() { return this.erfordert; }
	public void setErfordert(String erfordert) { this.erfordert = erfordert; }
	public int getMin() { return this.min; }
	public void setMin(int min) { this.min = min; }
	public int getMax() { return this.max; }
	public void setMax(int max) { this.max = max; }
	public int getKostenlos() { return this.kostenlos; }
	public void setKostenlos(int kostenlos) { this.kostenlos = kostenlos; }
}
