package de.evtatra.detailactivity;

import java.io.Serializable;

/**
 * Shop details passed between activities as an Intent extra, so every field must stay
 * serializable. Setters are package-private, so only classes in this package can fill it; other
 * packages can only read through the public getters.
 */
public class DetailShopinfo implements Serializable {
	
	/**
	 * Sender and receiver run the same build, so a fixed serialVersionUID is enough; a class
	 * change would need it raised only if instances were stored across builds.
	 */
	private static final long serialVersionUID = 1L;
	private String shopid = null;
	private String company = null;
	private String anrede = null;
	private String vorname = null;
	private String name = null;
	private String strasse = null;
	private String hausnr = null;
	/**
	 * The postal code is held as an int, so leading zeros are lost (for example "01067" is stored
	 * as 1067). The display code pads it back.
	 */
	private int plz = 0;
	private String ort = null;
	private String phone = null;
	private String email = null;
	private String steuernummer = null;
	private String ustid = null;
	/**
	 * The display code calls equals() on this value, so it must be set before the detail screen is
	 * shown.
	 */
	private String status = null;
	/**
	 * All four opening-time strings must be non-null when displayed, because they are trimmed
	 * without a null check. An empty string means "no time range".
	 */
	private String zeit_anfang1 = null;
	private String zeit_ende1 = null;
	private String zeit_anfang2 = null;
	private String zeit_ende2 = null;
	/**
	 * Defaults to 0. Its getter is package-private, unlike the other getters.
	 */
	private int lieferung = 0;
	private String text = null;
	private String impressum = null;
	
	/**
	 * @param company the company to set
	 */
	void setCompany(String company) {
		this.company = company;
	}
	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}
	/**
	 * @param shopid the shopid to set
	 */
	void setShopid(String shopid) {
		this.shopid = shopid;
	}
	/**
	 * @return the shopid
	 */
	public String getShopid() {
		return shopid;
	}
	/**
	 * @param anrede the anrede to set
	 */
	void setAnrede(String anrede) {
		this.anrede = anrede;
	}
	/**
	 * @return the anrede
	 */
	public String getAnrede() {
		return anrede;
	}
	/**
	 * @param name the name to set
	 */
	void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param vorname the vorname to set
	 */
	void setVorname(String vorname) {
		this.vorname = vorname;
	}
	/**
	 * @return the vorname
	 */
	public String getVorname() {
		return vorname;
	}
	/**
	 * @param strasse the strasse to set
	 */
	void setStrasse(String strasse) {
		this.strasse = strasse;
	}
	/**
	 * @return the strasse
	 */
	public String getStrasse() {
		return strasse;
	}
	/**
	 * @param hausnr the hausnr to set
	 */
	void setHausnr(String hausnr) {
		this.hausnr = hausnr;
	}
	/**
	 * @return the hausnr
	 */
	public String getHausnr() {
		return hausnr;
	}
	/**
	 * @param plz the plz to set
	 */
	void setPlz(int plz) {
		this.plz = plz;
	}
	/**
	 * @return the plz
	 */
	public int getPlz() {
		return plz;
	}
	/**
	 * @param ort the ort to set
	 */
	void setOrt(String ort) {
		this.ort = ort;
	}
	/**
	 * @return the ort
	 */
	public String getOrt() {
		return ort;
	}
	/**
	 * @param phone the phone to set
	 */
	void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param email the email to set
	 */
	void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param steuernummer the steuernummer to set
	 */
	void setSteuernummer(String steuernummer) {
		this.steuernummer = steuernummer;
	}
	/**
	 * @return the steuernummer
	 */
	public String getSteuernummer() {
		return steuernummer;
	}
	/**
	 * @param ustid the ustid to set
	 */
	void setUstid(String ustid) {
		this.ustid = ustid;
	}
	/**
	 * @return the ustid
	 */
	public String getUstid() {
		return ustid;
	}
	/**
	 * @param status the status to set
	 */
	void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param zeit_anfang1 the zeit_anfang1 to set
	 */
	void setZeit_anfang1(String zeit_anfang1) {
		this.zeit_anfang1 = zeit_anfang1;
	}
	/**
	 * @return the zeit_anfang1
	 */
	public String getZeit_anfang1() {
		return zeit_anfang1;
	}
	/**
	 * @param zeit_ende1 the zeit_ende1 to set
	 */
	void setZeit_ende1(String zeit_ende1) {
		this.zeit_ende1 = zeit_ende1;
	}
	/**
	 * @return the zeit_ende1
	 */
	public String getZeit_ende1() {
		return zeit_ende1;
	}
	/**
	 * @param zeit_anfang2 the zeit_anfang2 to set
	 */
	void setZeit_anfang2(String zeit_anfang2) {
		this.zeit_anfang2 = zeit_anfang2;
	}
	/**
	 * @return the zeit_anfang2
	 */
	public String getZeit_anfang2() {
		return zeit_anfang2;
	}
	/**
	 * @param zeit_ende2 the zeit_ende2 to set
	 */
	void setZeit_ende2(String zeit_ende2) {
		this.zeit_ende2 = zeit_ende2;
	}
	/**
	 * @return the zeit_ende2
	 */
	public String getZeit_ende2() {
		return zeit_ende2;
	}
	/**
	 * @param text the text to set
	 */
	void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param lieferung the lieferung to set
	 */
	void setLieferung(int lieferung) {
		this.lieferung = lieferung;
	}
	/**
	 * @return the lieferung
	 */
	int getLieferung() {
		return lieferung;
	}
	/**
	 * @param impressum the impressum to set
	 */
	void setImpressum(String impressum) {
		this.impressum = impressum;
	}
	/**
	 * @return the impressum
	 */
	public String getImpressum() {
		return impressum;
	}
	
	

}
