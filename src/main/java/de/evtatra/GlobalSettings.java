/*
 * Application subclass that keeps the app's shared session and ordering state in one object for
 * the life of the process. Activities reach it by casting getApplicationContext(), as the order
 * detail screen does to get the session ID. It holds login data and the chosen shop, postcode and
 * delivery area. It also keeps delivery times and type, the payment choice with its minimum and
 * fee, and the cart with article count, price and product variants. Accessors store and return
 * references unchanged, so the lists handed out are the live ones. Apart from the Vector, the
 * fields have no synchronization.
 */
package de.evtatra;

import android.app.Application;
import android.util.Log;

import de.evtatra.detailactivity.DetailShopZahlweisenItem;
import de.evtatra.warengruppeactivity.ProduktDialogSaveFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GlobalSettings extends Application {

	/**
	 * Public final flag: while false the order detail screen forwards the parsed shop ID, while
	 * true it sends a fixed one.
	 */
	public final Boolean testModus = false;
    
	/**
	 * Session ID; null until setSID is called, and sent as sid with the order requests.
	 */
	private String sid = null;
	private String userid = "";
	private String username = "";
	private String password = "";
	/**
	 * These boxed flags start as null, not false, so callers must check for null before unboxing
	 * or a NullPointerException follows.
	 */
	private Boolean logged_in = null;  
	private Boolean checkbox = null;
	private String shopID = "";
	/**
	 * Postcode as a string, 0 until set.
	 */
	private String plz = "0";
	private int liefergebietID=0;
	/**
	 * Boxed minimum order value; it starts at 0.0, but setMbw also accepts null.
	 */
	private  Double mbw = 0.0;
	private int lieferung = 0;
	private String lieferart = "Lieferung";
	private String ZeitAnfang1="";
	private String ZeitEnde1="";
	private String ZeitAnfang2="";
	private String ZeitEnde2="";
	private String lieferzeit="";
	private String zahlweiseID="";
	private String zahlweise="";
	/**
	 * The payment minimum and fee are primitive doubles, so unlike mbw they can never be null.
	 */
	private double zahlweiseMbw=0.0;
	private double zahlweiseGebuehr=0.0;
	private String zahlweiseGebuehrart="";
	
	private int artikelAnzahl=0;
	private Double artikelPreis=0.0;
	
	/**
	 * Replaced wholesale by setCardID_Array; getCardID_Array returns the list itself, so changes
	 * made by callers reach this object.
	 */
	private ArrayList<Integer> warenkorb_cardID_array = new ArrayList<Integer>();
	
	private String anmerkungen="";
	
	private AdressItem adress = new AdressItem();
	
	/**
	 * Null until setZahlweisen_Array is called, so the getter returns null before then.
	 */
	private List<DetailShopZahlweisenItem> zahlweisen_array; 
	
	/**
	 * A Vector with initial capacity 0 that grows on the first add; its methods are synchronized,
	 * unlike the rest of this state.
	 */
	private List<ProduktDialogSaveFeed> produktvariantenfeed = new Vector<ProduktDialogSaveFeed>(0);
	
	
	public List<ProduktDialogSaveFeed> getProduktDialogSaveFeed(){
		return this.produktvariantenfeed;
	}
	
	/**
	 * Appends despite its set name, so repeated calls add duplicates rather than replacing
	 * anything.
	 */
	public void setProduktDialogSaveItem(ProduktDialogSaveFeed feed){
		this.produktvariantenfeed.add( feed);
	}
	
	/**
	 * Removes by index and shifts later entries down; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void removeProduktDialogSaveItem(int location){
		this.produktvariantenfeed.remove(location);
	}
	
	/**
	 * Stores the caller's list, not a copy.
	 */
	public void setZahlweisen_Array(List<DetailShopZahlweisenItem> array){
		zahlweisen_array = array;
	}
	public List<DetailShopZahlweisenItem> getZahlweisen_Array(){
		return zahlweisen_array;
	}
	
	public AdressItem getAdress(){
		return adress;
	}
	public void setAdress(AdressItem adress){
		this.adress=adress;
	}
	
	public void setCardID_Array(ArrayList<Integer> array){
		warenkorb_cardID_array = array;
	}
	public ArrayList<Integer> getCardID_Array(){
		return warenkorb_cardID_array;
	}
    public String getSID() { return this.sid; }
    public void setSID(String sID) { this.sid = sID; }
    public String getUserID() { return this.userid; }
    public void setUserID(String id) { this.userid = id; }
    public String getUsername() { return this.username; }
    public void setUsername(String user) { this.username = user; }
    public String getPassword() { return this.password; }
    public void setPassword(String pass) { this.password = pass; }
    public Boolean getLogged_in() { return this.logged_in; }
    public void setLogged_in(Boolean loggedin) { this.logged_in = loggedin; }
    public Boolean getCheckbox() { return this.checkbox; }
    public void setCheckbox(Boolean checked) { this.checkbox = checked; }
    public String getShopID() { return this.shopID; }
    public void setShopID(String shopid) { this.shopID = shopid; }
    public String getPlz() { return this.plz; }
    public void setPlz(String postleitzahl) { this.plz = postleitzahl; }
    public int getLiefergebietID() { return this.liefergebietID; }
    public void setLiefergebietID(int liefergebietid) { this.liefergebietID = liefergebietid; }
    public Double getMbw() { return this.mbw; }
    public void setMbw(Double mindestbestellwert) { this.mbw = mindestbestellwert; }
    public int getLieferung() { return this.lieferung; }
    public void setLieferung(int lieferung) { this.lieferung = lieferung; }
    public String getLieferart() { return this.lieferart;}
    public void setLieferart(String lieferart) { this.lieferart = lieferart; }
	public String getZeitAnfang1(){ return this.ZeitAnfang1;}
	public void setZeitAnfang1(String ZeitAnfang1){this.ZeitAnfang1=ZeitAnfang1;}
	public String getZeitAnfang2(){ return this.ZeitAnfang2;}
	public void setZeitAnfang2(String ZeitAnfang2){this.ZeitAnfang2=ZeitAnfang2;}
	public String getZeitEnde1(){return this.ZeitEnde1;}
	public void setZeitEnde1(String ZeitEnde1){this.ZeitEnde1 = ZeitEnde1;}
	public String getZeitEnde2(){return this.ZeitEnde2;}
	public void setZeitEnde2(String ZeitEnde2){this.ZeitEnde2 = ZeitEnde2;}
	public String getLieferzeit(){ return this.lieferzeit; }
	public void setLieferzeit(String lieferzeit) {this.lieferzeit = lieferzeit;}
	public int getArtikelAnzahl(){return this.artikelAnzahl;}
	public void setArtikelAnzahl(int artikelAnzahl){ 
		this.artikelAnzahl = artikelAnzahl;
	}
	/**
	 * Every read and write of the price is logged under a debug tag.
	 */
	public Double getArtikelPreis(){
		Log.d("TEST_getArtikelPreis",String.valueOf(this.artikelPreis));
		return this.artikelPreis;
	}
	public void setArtikelPreis(Double artikelPreis){
		Log.d("TEST_setArtikelPreis",String.valueOf(artikelPreis));
		this.artikelPreis = artikelPreis;
	}
	public String getAnmerkungen(){
		return this.anmerkungen;
	}
	public void setAnmerkungen(String anmerkungen){
		this.anmerkungen=anmerkungen;
	}
	public String getZahlweise(){
		return this.zahlweise;
	}
	public void setZahlweise(String zahlweise){
		this.zahlweise=zahlweise;
	}
	public String getZahlweiseID(){
		return this.zahlweiseID;
	}
	public void setZahlweiseID(String zahlweiseID){
		this.zahlweiseID=zahlweiseID;
	}
	public double getZahlweiseMbw(){
		return this.zahlweiseMbw;
	}
	public void setZahlweiseMbw(double zahlweiseMbw){
		this.zahlweiseMbw=zahlweiseMbw;
	}
	public double getZahlweiseGebuehr(){
		return this.zahlweiseGebuehr;
	}
	public void setZahlweiseGebuehr(double zahlweiseGebuehr){
		this.zahlweiseGebuehr=zahlweiseGebuehr;
	}
	public String getZahlweiseGebuehrart(){
		return this.zahlweiseGebuehrart;
	}
	public void setZahlweiseGebuehrart(String zahlweiseGebuehrart){
		this.zahlweiseGebuehrart=zahlweiseGebuehrart;
	}
}
