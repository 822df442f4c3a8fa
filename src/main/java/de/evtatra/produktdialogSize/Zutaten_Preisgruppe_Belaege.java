/*
 * A serializable ingredient entry of a price group, with plain properties for its id, count,
 * title, price, required ids, group title and free-article count.
 */
package de.evtatra.produktdialogSize;

import java.io.Serializable;

/**
 * Eine Zutat einer Preisgruppe; als Auswahl trägt sie Anzahl, Preis, die erforderten Zutaten-Ids,
 * ihre Gruppe und deren kostenlose Artikel.
 */
public class Zutaten_Preisgruppe_Belaege implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID = "";
	private int anzahl = 0;
	private String title = "";
	private double preis = 0;
	/**
	 * This starts as a one-element array holding an empty string, not as an empty array. Code that
	 * reads it before setErfordertArray therefore sees length 1.
	 */
	private String[] erfordertArray = {""};
	private String groupTitle = "";
	private int kostenloseArtikel = 0;

	public String getID() { return this.ID; }
	public void setID(String ID) { this.ID = ID; }
	public int getAnzahl() { return this.anzahl; }
	public void setAnzahl(int anzahl) { this.anzahl = anzahl; }
	public String getTitle() { return this.title; }
	public void setTitle(String title) { this.title = title; }
	public double getPreis() { return this.preis; }
	public void setPreis(double preis) { this.preis = preis; }
	/**
	 * Both getter and setter pass the array reference itself, so later changes to it by a caller
	 * show up in this entry.
	 */
	public String[] getErfordertArray() { return this.erfordertArray; }
	public void setErfordertArray(String[] erfordertArray) { this.erfordertArray = erfordertArray; }
	public String getGroupTitle() { return this.groupTitle; }
	public void setGroupTitle(String groupTitle) { this.groupTitle = groupTitle; }
	public int getKostenloseArtikel() { return this.kostenloseArtikel; }
	public void setKostenloseArtikel(int kostenloseArtikel) { this.kostenloseArtikel = kostenloseArtikel; }
}
