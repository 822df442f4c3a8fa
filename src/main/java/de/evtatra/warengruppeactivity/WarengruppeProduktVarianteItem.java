/*
 * A serializable variant with an int id starting at 0, a name and a subtitle. The fixed
 * serialVersionUID keeps its serialized form stable.
 */
package de.evtatra.warengruppeactivity;

import java.io.Serializable;

/**
 * Eine Produktvariante (Größe) einer Warengruppe; reist als Intent-Extra mit.
 */
public class WarengruppeProduktVarianteItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID = 0;
	private String name = "";
	private String untertitel = "";

	public int getID() { return this.ID; }
	public void setID(int ID) { this.ID = ID; }
	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	public String getUntertitel() { return this.untertitel; }
	public void setUntertitel(String untertitel) { this.untertitel = untertitel; }
}
