/*
 * One zahlweisen entry: artnr, the mbw and gebuehr amounts, a gebuehrart symbol, and a name taken
 * from the item text. The handler stores the symbol as % for gebuehrart prozent and € for anything
 * else. The strings default to empty rather than null.
 */
package de.evtatra.detailactivity;

public class DetailShopZahlweisenItem {
	private String artnr = "";
	private double mbw = 0;
	private double gebuehr = 0;
	private String gebuehrart = "";
	private String name = "";

	public String getArtnr() {
		return artnr;
	}

	public void setArtnr(String artnummer) {
		this.artnr = artnummer;
	}

	public double getMbw() {
		return mbw;
	}

	public void setMbw(double mbw) {
		this.mbw = mbw;
	}

	public double getGebuehr() {
		return gebuehr;
	}

	public void setGebuehr(double gebuehr) {
		this.gebuehr = gebuehr;
	}

	public String getGebuehrart() {
		return gebuehrart;
	}

	public void setGebuehrart(String gebuehrart) {
		this.gebuehrart = gebuehrart;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
