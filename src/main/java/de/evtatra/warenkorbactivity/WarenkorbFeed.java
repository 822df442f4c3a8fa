/*
 * Holds a parsed cart: order total, minimum order value, delivery charge, the amount above which
 * delivery is free, an extra note and the list of products. Setters are package-private, so
 * WarenkorbHandler fills it while parsing and other code only reads it.
 */
package de.evtatra.warenkorbactivity;

import java.util.List;
import java.util.Vector;

public class WarenkorbFeed {
	
	private double summe;
	private double mindestbestellwert;
	private double anfahrt;
	private double anfahrt_frei_ab;
	private String zusatz;
	private List<WarenkorbItem> itemList;
	
	WarenkorbFeed(){
		summe = 0.0;
		mindestbestellwert = 0.0;
		anfahrt = 0.0;
		anfahrt_frei_ab = 0.0;
		zusatz = null;
		itemList = new Vector<WarenkorbItem>(0);
	}
	
	void addItem(WarenkorbItem item){
		itemList.add(item);
	}
	
	public WarenkorbItem getItem(int location){
		return itemList.get(location);
	}
	
	/**
	 * Returns the internal list itself, not a copy, so changes made through it show in the feed.
	 */
	public List<WarenkorbItem> getList(){
		return itemList;
	}
	
	public double getSumme(){
		return summe;
	}
	
	void setSumme(double summe){
		this.summe = summe;
	}
	
	public double getMindestbestellwert(){
		return mindestbestellwert;
	}
	
	void setMindestbestellwert(double mindestbestellwert){
		this.mindestbestellwert = mindestbestellwert;
	}
	
	public double getAnfahrt(){
		return anfahrt;
	}
	
	void setAnfahrt(double anfahrt){
		this.anfahrt = anfahrt;
	}
	
	public double getAnfahrt_frei_ab(){
		return anfahrt_frei_ab;
	}
	
	void setAnfahrt_frei_ab(double anfahrt_frei_ab){
		this.anfahrt_frei_ab = anfahrt_frei_ab;
	}
	
	public String getZusatz(){
		return zusatz;
	}
	
	void setZusatz(String zusatz){
		this.zusatz = zusatz;
	}
	
}
