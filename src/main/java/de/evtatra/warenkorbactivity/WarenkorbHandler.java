/*
 * Turns the cart XML returned by the server into a WarenkorbFeed. The SAX parser calls
 * startDocument, then startElement, characters and endElement for each element. startElement picks
 * the state, characters converts the text by state onto the feed, the current item or the current
 * ingredient, and endElement links finished items and ingredients into their parents. Text outside
 * produkt fills the feed's totals.
 */
package de.evtatra.warenkorbactivity;

import android.text.Html;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a WarenkorbFeed. currentState records which element's text the
 * characters() calls up to its closing tag belong to.
 */
public class WarenkorbHandler extends DefaultHandler {

	/**
	 * The feed being built; null until startDocument runs, so getFeed before parsing returns null.
	 */
	WarenkorbFeed feed;
	WarenkorbItem item;
	WarenkorbItemZutaten zutatenItem;
	
	final int state_unknown = 0;
	
	final int state_summe = 1;
	final int state_mindestbestellwert = 2;
	final int state_anfahrt = 3;
	final int state_anfahrt_frei_ab = 4;
	final int state_zusatz = 5;

	final int state_id_cart = 6;
	final int state_produkt_id = 7;
	final int state_name = 8;
	final int state_menge = 9;
	final int state_size = 10;
	final int state_preis = 11;
	
	final int state_zutat = 12;
	
	int currentState = state_unknown;
	// The text of the current element so far: SAX may deliver it in several chunks.
	private StringBuilder text = new StringBuilder();
	
	/**
	 * True between the opening and closing produkt tag; decides whether text goes to the item or
	 * to the feed totals.
	 */
	private boolean inProdukt = false;
	/**
	 * Set by zutaten; zutat text is only read while both this and inProdukt are true.
	 */
	private boolean inZutaten = false;
	
	public WarenkorbFeed getFeed(){
		return feed;
	}
	
	@Override
	public void startDocument() throws SAXException{
		feed = new WarenkorbFeed();
	}
	
	@Override
	public void endDocument() throws SAXException{
		//Nothing to do
	}
	
	@Override
	public void startElement(String namespaceURI, String localname, String qName, Attributes atts) throws SAXException {
		// Clears the previous element's text, so each element's buffer starts empty.
		text.setLength(0);
	    if (localname.equalsIgnoreCase("produkt")) {
	    	inProdukt = true;
	    	item = new WarenkorbItem();
	    	// The produkt element's own text, such as whitespace before its children, matches no
	    	// field.
	    	currentState = state_unknown;

	    } else if (localname.equalsIgnoreCase("id_cart")) {
	    	currentState = state_id_cart;
	    } else if (localname.equalsIgnoreCase("produkt_id")) {
	    	currentState = state_produkt_id;
	    } else if (localname.equalsIgnoreCase("name")) {
	    	currentState = state_name;
	    } else if (localname.equalsIgnoreCase("menge")) {
	    	currentState = state_menge;
	    } else if (localname.equalsIgnoreCase("size")) {
	    	currentState = state_size;
	    } else if (localname.equalsIgnoreCase("preis")) {
	    	currentState = state_preis;
	    } else if (localname.equalsIgnoreCase("zutaten")) {
	    	inZutaten = true;
	    } else if (localname.equalsIgnoreCase("zutat")) {
	    	zutatenItem = new WarenkorbItemZutaten();
	    	zutatenItem.setId(atts.getValue("id"));
	    	// A missing or non-numeric anzahl attribute makes parseInt throw
	    	// NumberFormatException, which ends the parse.
	    	zutatenItem.setAnzahl(Integer.parseInt(atts.getValue("anzahl")));
	    	currentState = state_zutat;
		    	
	    } else if (localname.equalsIgnoreCase("summe")) {
	    	currentState = state_summe;
	    } else if (localname.equalsIgnoreCase("mindestbestellwert")) {
	    	currentState = state_mindestbestellwert;
	    } else if (localname.equalsIgnoreCase("anfahrt")) {
	    	currentState = state_anfahrt;
	    } else if (localname.equalsIgnoreCase("anfahrt_frei_ab")) {
	    	currentState = state_anfahrt_frei_ab;
	    } else if (localname.equalsIgnoreCase("zusatz")) {
	    	currentState = state_zusatz;
	    } else {
	    	currentState = state_unknown;
	    }

	}
	
	@Override
	public void endElement(String namespaceURI, String localname, String qName)
						throws SAXException
	{		
		// Whitespace after a closing tag belongs to no field.
		currentState = state_unknown;
		if (localname.equals("produkt")) {
			inProdukt = false;
			// Adds the finished item, once per closing produkt tag.
			feed.addItem(item);
		}
		
		if (localname.equals("zutaten")){
			inZutaten = false;
		}
		if (localname.equals("zutat")){
			// Attaches the ingredient to the item still open, so zutat must sit inside produkt.
			item.addItem(zutatenItem);
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
						   throws SAXException
	{
		// Each chunk stores the element's whole text so far.
		String strCharacters = text.append(ch, start, length).toString();
		
		if (inProdukt) {
			// Setters run on every chunk with the text so far and overwrite each other; e.g. menge
			// 12 delivered as 1 and 2 sets 1, then 12.
			switch (currentState){
				// Non-integer text throws NumberFormatException and stops the parse, unlike size
				// below, which falls back to 0.
				case state_produkt_id: item.setProdukt_id(Integer.parseInt(strCharacters));break;
				case state_id_cart: item.setId_cart(Integer.parseInt(strCharacters));break;
				// Html.fromHtml resolves markup and entities, so the stored name is plain text,
				// e.g. &amp; becomes &.
				case state_name: Log.d("TEST_name", strCharacters);item.setName(Html.fromHtml(strCharacters).toString());break;
				case state_menge: item.setMenge(Integer.parseInt(strCharacters));break;
				case state_size: try {item.setSize(Integer.parseInt(strCharacters));}catch (Exception e) {item.setSize(0);};break;
				case state_preis: item.setPreis(Double.parseDouble(strCharacters));break;
			}
			if (inZutaten){
				switch (currentState){
					case state_zutat: zutatenItem.setName(Html.fromHtml(strCharacters).toString());break;
				}
			}
		} else {
			switch (currentState){
				// Empty or non-numeric totals become 0 instead of failing, e.g. text abc in summe
				// gives 0.0.
				case state_summe: try {feed.setSumme(Double.parseDouble(strCharacters));}catch (Exception e) {feed.setSumme(0);};break;
				case state_mindestbestellwert: try {feed.setMindestbestellwert(Double.parseDouble(strCharacters));}catch (Exception e) {feed.setMindestbestellwert(0);};break;
				case state_anfahrt: try {feed.setAnfahrt(Double.parseDouble(strCharacters));}catch (Exception e) {feed.setAnfahrt(0);};break;
				case state_anfahrt_frei_ab: try {feed.setAnfahrt_frei_ab(Double.parseDouble(strCharacters));}catch (Exception e) {feed.setAnfahrt_frei_ab(0);};break;
				case state_zusatz: feed.setZusatz(Html.fromHtml(strCharacters).toString());break;
			}
		}
	}
	
	
}
