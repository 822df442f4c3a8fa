/*
 * One product line of the cart with its cart id, product id, name, quantity, size, price and a
 * list of ingredient entries. WarenkorbHandler creates it at each produkt element, sets fields
 * through the package-private setters and appends it to the feed when the element closes.
 */
package de.evtatra.warenkorbactivity;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class WarenkorbItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int id_cart;
	private int produkt_id;
	private String name;
	private int menge;
	private int size;
	private double preis;
	private List<WarenkorbItemZutaten> itemList;

	
	/**
	 * Fields absent from the XML keep these defaults, e.g. a product without a preis element has
	 * price 0.0.
	 */
	WarenkorbItem(){
		id_cart = 0;
		produkt_id = 0;
		name = "";
		menge = 0;
		size = 0;
		preis = 0.0;
		itemList = new Vector<WarenkorbItemZutaten>(0);
	}
	
	void addItem(WarenkorbItemZutaten item){
		itemList.add(item);
	}
	
	public WarenkorbItemZutaten getItem(int location){
		return itemList.get(location);
	}
	
	public List<WarenkorbItemZutaten> getList(){
		return itemList;
	}
	
	public int getId_cart(){
		return id_cart;
	}
	
	void setId_cart(int id_cart){
		this.id_cart = id_cart;
	}
	
	public int getProdukt_id(){
		return produkt_id;
	}
	
	void setProdukt_id(int produkt_id){
		this.produkt_id = produkt_id;
	}
	
	public String getName(){
		return name;
	}
	
	void setName(String name){
		this.name = name;
	}
	
	public int getMenge(){
		return menge;
	}
	
	void setMenge(int menge){
		this.menge = menge;
	}
	
	public int getSize(){
		return size;
	}
	
	void setSize(int size){
		this.size = size;
	}
	
	public double getPreis(){
		return preis;
	}
	
	void setPreis(double preis){
		this.preis = preis;
	}
	
	/**
	 * Gives the product name, so string conversion of an item shows its name.
	 */
	public String toString() {
		return name;
	}
	
}
