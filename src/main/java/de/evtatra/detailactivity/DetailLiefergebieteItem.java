/*
 * One entry from an item inside liefergebiete: plzid, the plz string, the mbw and anfahrt amounts,
 * and the item's text as orte. item_plz is a String, so 01067 keeps its leading zero, unlike the
 * shop's own plz.
 */
package de.evtatra.detailactivity;

public class DetailLiefergebieteItem {
	private String item_orte = null;
	private int item_id = 0;
	private String item_plz = "0";
	private double item_mbw = 0;
	private double item_anfahrt = 0;

	// methods
	String getItem_orte() {
		return item_orte;
	}

	void setItem_orte(String item_orte) {
		this.item_orte = item_orte;
	}

	int getItem_id() {
		return item_id;
	}

	void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	String getItem_plz() {
		return item_plz;
	}

	void setItem_plz(String item_plz) {
		this.item_plz = item_plz;
	}

	double getItem_mbw() {
		return item_mbw;
	}

	void setItem_mbw(double item_mbw) {
		this.item_mbw = item_mbw;
	}

	double getItem_anfahrt() {
		return item_anfahrt;
	}

	void setItem_anfahrt(double item_anfahrt) {
		this.item_anfahrt = item_anfahrt;
	}
}
