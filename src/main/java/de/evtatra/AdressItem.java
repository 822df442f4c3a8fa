/*
 * A plain holder for thirteen delivery-address values, all strings, each with its own getter and
 * setter. Nothing checks, converts or links the values, so the holder keeps whatever its callers
 * store in it.
 */
package de.evtatra;

/**
 * Eine Lieferadresse. Alle Werte beginnen leer, nicht null: der Warenkorb liest sie, bevor eine
 * Adresse gewählt wurde.
 */
public class AdressItem {

	/**
	 * The empty defaults last only until a setter runs. Each setter stores its argument unchanged,
	 * so passing null makes the matching getter return null again.
	 */
	private String anrede = "";
	private String vorname = "";
	private String nachname = "";
	private String firma = "";
	private String strasse = "";
	private String hausnr = "";
	private String lage = "";
	/**
	 * Postcode, area code and phone number are kept as strings, so leading zeros such as the one
	 * in 01069 are kept.
	 */
	private String plz = "";
	private String ort = "";
	private String vorwahl = "";
	private String rufnummer = "";
	private String email = "";
	private String newsletter = "";

	public String getAnrede() { return this.anrede; }
	public void setAnrede(String anrede) { this.anrede = anrede; }
	public String getVorname() { return this.vorname; }
	public void setVorname(String vorname) { this.vorname = vorname; }
	public String getNachname() { return this.nachname; }
	public void setNachname(String nachname) { this.nachname = nachname; }
	public String getFirma() { return this.firma; }
	public void setFirma(String firma) { this.firma = firma; }
	public String getStrasse() { return this.strasse; }
	public void setStrasse(String strasse) { this.strasse = strasse; }
	public String getHausnr() { return this.hausnr; }
	public void setHausnr(String hausnr) { this.hausnr = hausnr; }
	public String getLage() { return this.lage; }
	public void setLage(String lage) { this.lage = lage; }
	public String getPlz() { return this.plz; }
	public void setPlz(String plz) { this.plz = plz; }
	public String getOrt() { return this.ort; }
	public void setOrt(String ort) { this.ort = ort; }
	public String getVorwahl() { return this.vorwahl; }
	public void setVorwahl(String vorwahl) { this.vorwahl = vorwahl; }
	public String getRufnummer() { return this.rufnummer; }
	public void setRufnummer(String rufnummer) { this.rufnummer = rufnummer; }
	public String getEmail() { return this.email; }
	public void setEmail(String email) { this.email = email; }
	public String getNewsletter() { return this.newsletter; }
	public void setNewsletter(String newsletter) { this.newsletter = newsletter; }
}
