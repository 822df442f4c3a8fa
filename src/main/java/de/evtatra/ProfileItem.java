/*
 * Holds one delivery address read from the profile XML. standard and adressID come from the
 * adresse element's attributes, and the other fields come from its child elements' text. The
 * setters are package-private, so only code in de.evtatra can fill an instance, while the getters
 * are public. Fields stay 0 or null until set.
 */
package de.evtatra;

public class ProfileItem {
	/**
	 * Both ints stay 0 if never set. ProfileHandler sets them from attributes when it creates the
	 * item.
	 */
	private int standard=0;
	private int adressID=0;
	private String adresstitel=null;
	private String anrede=null;
	private String vorname=null;
	private String nachname=null;
	private String firma=null;
	private String abteilung=null;
	private String strasse=null;
	private String hausnr=null;
	private String lage=null;
	private String plz=null;
	private String ort=null;
	private String vorwahl=null;
	private String rufnummer=null;
	private String email=null;
	
	public int getAdressID() {
		return adressID;
	}
	/**
	 * Package-private, so outside callers can read the address but not change it.
	 */
	void setAdressID(int adressID) {
		this.adressID = adressID;
	}
	public int getStandard() {
		return standard;
	}
	void setStandard(int standard) {
		this.standard = standard;
	}
	public String getAdresstitel() {
		return adresstitel;
	}
	void setAdresstitel(String adresstitel) {
		this.adresstitel = adresstitel;
	}
	public String getAnrede() {
		return anrede;
	}
	void setAnrede(String anrede) {
		this.anrede = anrede;
	}
	public String getVorname() {
		return vorname;
	}
	void setVorname(String vorname) {
		this.vorname = vorname;
	}
	public String getNachname() {
		return nachname;
	}
	void setNachname(String nachname) {
		this.nachname = nachname;
	}
	public String getFirma() {
		return firma;
	}
	void setFirma(String firma) {
		this.firma = firma;
	}
	public String getAbteilung() {
		return abteilung;
	}
	void setAbteilung(String abteilung) {
		this.abteilung = abteilung;
	}
	public String getStrasse() {
		return strasse;
	}
	void setStrasse(String strasse) {
		this.strasse = strasse;
	}
	public String getHausnr() {
		return hausnr;
	}
	void setHausnr(String hausnr) {
		this.hausnr = hausnr;
	}
	public String getLage() {
		return lage;
	}
	void setLage(String lage) {
		this.lage = lage;
	}
	public String getPlz() {
		return plz;
	}
	void setPlz(String plz) {
		this.plz = plz;
	}
	public String getOrt() {
		return ort;
	}
	void setOrt(String ort) {
		this.ort = ort;
	}
	public String getVorwahl() {
		return vorwahl;
	}
	void setVorwahl(String vorwahl) {
		this.vorwahl = vorwahl;
	}
	public String getRufnummer() {
		return rufnummer;
	}
	void setRufnummer(String rufnummer) {
		this.rufnummer = rufnummer;
	}
	public String getEmail() {
		return email;
	}
	void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Returns adresstitel, which stays null if the address had no adresstitel element.
	 */
	@Override 
	public String toString(){
		return adresstitel;
	}
	
}
