/*
 * Serializable record of one order: order and shop ids, shop name, address and two logo strings, a
 * time string, an integer rating, a repeatable flag kept as a string, and the ordered products.
 * The constructor and all setters are package-private, so only de.evtatra code fills it in, while
 * the scalar getters are public. Unset ints read 0 and unset strings read null, except
 * wiederholbar, which starts as "0". The sub-item accessors are package-private too, and
 * getSubItemList returns the internal list, not a copy.
 */
package de.evtatra;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileBestellItem implements Serializable {
    /**
     * Fixed so serialized orders stay readable while this class's serialized form is unchanged.
     */
    private static final long serialVersionUID = 1L;
    // Bestellungs Daten
    private int bestellungs_ID = 0;
    private int shop_ID = 0;
    private String shop_Name = null;
    private String shop_strasse = null;
    private String shop_plz = null;
    private String shop_ort = null;
    private String shop_logo = null;
    private String shop_logo2 = null;
    private String zeit = null;
    private int bewertung = 0;
    /**
     * Stored as a string; "0" is the value until setWiederholbar is called.
     */
    private String wiederholbar = "0";

    /**
     * Products are kept in the order addSubItem is called.
     */
    private ArrayList<ProfileBestellItem_Produkt> subitemList = new ArrayList<ProfileBestellItem_Produkt>();

    ProfileBestellItem() {
    }

    void addSubItem(ProfileBestellItem_Produkt item) {
        subitemList.add(item);
    }

    ProfileBestellItem_Produkt getSubItem(int location) {
        // Throws for an index outside 0 to size minus one.
        return subitemList.get(location);
    }

    ArrayList<ProfileBestellItem_Produkt> getSubItemList() {
        return subitemList;
    }

    public int getBestellungs_ID() {
        return bestellungs_ID;
    }

    void setBestellungs_ID(int bestellungs_ID) {
        this.bestellungs_ID = bestellungs_ID;
    }

    public int getShop_ID() {
        return shop_ID;
    }

    void setShop_ID(int shop_ID) {
        this.shop_ID = shop_ID;
    }

    public String getShop_Name() {
        return shop_Name;
    }

    void setShop_Name(String shop_Name) {
        this.shop_Name = shop_Name;
    }

    public String getShop_strasse() {
        return shop_strasse;
    }

    void setShop_strasse(String shop_strasse) {
        this.shop_strasse = shop_strasse;
    }

    public String getShop_plz() {
        return shop_plz;
    }

    void setShop_plz(String shop_plz) {
        this.shop_plz = shop_plz;
    }

    public String getShop_ort() {
        return shop_ort;
    }

    void setShop_ort(String shop_ort) {
        this.shop_ort = shop_ort;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getShop_logo2() {
        return shop_logo2;
    }

    void setShop_logo2(String shop_logo2) {
        this.shop_logo2 = shop_logo2;
    }

    public String getZeit() {
        return zeit;
    }

    void setZeit(String zeit) {
        this.zeit = zeit;
    }

    public int getBewertung() {
        return bewertung;
    }

    void setBewertung(int bewertung) {
        this.bewertung = bewertung;
    }

    public String getWiederholbar() {
        return wiederholbar;
    }

    void setWiederholbar(String wiederholbar) {
        this.wiederholbar = wiederholbar;
    }

}
