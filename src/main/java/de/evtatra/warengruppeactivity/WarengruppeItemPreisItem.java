package de.evtatra.warengruppeactivity;

import java.io.Serializable;

public class WarengruppeItemPreisItem implements Serializable {

	/****************************************************
	 *  In dieser Klasse werden alle Elementen von      *
	 *  Preis des Angebots gespeichert:                 *
	 *   - ID der Angebot-Wahl-Variante                 * 
	 *   - Boolen der Angebot-Wahl-Variante             *
	 *   - Preis der Angebot-Wahl-Variante              *
	 ****************************************************/
	 
	private static final long serialVersionUID = 1L;
	private int id = 0;
	/**
	 * Default is true, but the handler always sets it from the aktiv attribute, where a missing
	 * attribute gives false.
	 */
	private Boolean aktiv = true;
    private double preis = 0.00;
        
    public int getID() {
		return id;
	}
	void setID(int id) {
		this.id = id;
	}
	
	public Boolean getAktiv() {
		return aktiv;
	}
	/**
	 * Despite its name, this sets the aktiv flag.
	 */
	void setTyp(Boolean aktiv) {
		this.aktiv = aktiv;
	}
	
	public double getPreis() {
		return preis;
	}
	void setPreis(double preis) {
		this.preis = preis;
	}
	
}
