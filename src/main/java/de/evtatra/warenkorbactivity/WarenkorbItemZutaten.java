/*
 * An ingredient entry of a product: its id and count come from the zutat element's attributes, its
 * name from the element's text, all set by WarenkorbHandler.
 */
package de.evtatra.warenkorbactivity;

import java.io.Serializable;

public class WarenkorbItemZutaten implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int anzahl;
	private String name;
	
	String getId(){
		return id;
	}
	
	void setId(String id){
		this.id = id;
	}
	
	int getAnzahl(){
		return anzahl;
	}
	
	void setAnzahl(int anzahl){
		this.anzahl = anzahl;
	}
	
	String getName(){
		return name;
	}
	
	void setName(String name){
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
	
	
	WarenkorbItemZutaten(){
		id = "";
		anzahl = 0;
		name = "";
	}
	
	
	
}
