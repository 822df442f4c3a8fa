/*
 * Reads a profile XML document with SAX, collecting delivery addresses into a ProfileFeed and
 * orders with their products into a ProfileBestellFeed. startDocument creates both feeds.
 * startElement clears the text buffer, picks a state from the element name, and creates a new
 * ProfileItem, ProfileBestellItem or product at that element's opening tag. characters writes the
 * accumulated text into the field chosen by the state and the section flags, and endElement resets
 * the state and adds finished objects to their feeds. The getters return what the most recent
 * parse built.
 */
package de.evtatra;

import android.text.Html;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProfileHandler extends DefaultHandler {
	/**
	 * Selects the field that the next text chunk belongs to; holds one of the state_ constants and
	 * returns to state_unknown (0) at every closing tag.
	 */
	int currentState = 0;
	// The text of the current element so far: SAX may deliver it in several chunks.
	StringBuilder text = new StringBuilder();
	
	/**
	 * Section flags, set by the section's opening tag and cleared by its closing tag. characters
	 * tests inLieferadressen before inBestellungen, so text seen while both are set goes to the
	 * address.
	 */
	boolean inLieferadressen = false;
	boolean inBestellungen = false;
	boolean inProdukte = false;
	
	final int state_unknown = 0;

	// userdata
	final int state_userid = 1;
	final int state_sessionid = 2;

	// lieferadressen
	final int state_lieferadressen = 20;
	
	final int state_standard = 3;
	final int state_adressID = 20;
	
	/**
	 * States 4 to 17 serve address fields, but inside an order the strasse, plz and ort states
	 * fill the shop's fields instead.
	 */
	final int state_adresstitel = 4;
	final int state_anrede = 5;
	final int state_vorname = 6;
	final int state_nachname = 7;
	final int state_firma = 8;
	final int state_abteilung = 9;
	final int state_strasse = 10;
	final int state_hausnr = 11;
	final int state_lage = 12;
	final int state_plz = 13;
	final int state_ort = 14;
	final int state_vorwahl = 15;
	final int state_rufnummer = 16;
	final int state_email = 17;

	// bestellungen
	final int state_bestellungs_ID = 30;

	// shop
	final int state_shopid = 31;
	final int state_shopname = 32;
	final int state_shoplogo = 36;
	final int state_shoplogo2 = 37;
	
	final int state_zeit = 38;
	final int state_bewertung = 39;
	final int state_wiederholbar = 40;
	
	// produkte
	final int state_produkt = 41;
	
	/**
	 * feed holds userid, sessionid and the addresses. item, bestellung and produkt are the objects
	 * being filled now, each replaced when its opening tag arrives.
	 */
	ProfileFeed feed;
	
	ProfileBestellFeed bestellungsFeed;
	ProfileBestellItem bestellung;
	
	ProfileBestellItem_Produkt produkt;
	
	ProfileItem item;
	/**
	 * Null until startDocument has run once.
	 */
	public ProfileFeed getFeed(){
		return feed;
	}
	
	public ProfileBestellFeed getBestellFeed(){
		return bestellungsFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		// Created per document, so every parse starts with empty feeds and a reused handler drops
		// earlier results.
		feed = new ProfileFeed();
		bestellungsFeed = new ProfileBestellFeed();
		
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every opening tag starts a fresh buffer, so text from the previous element never
		// prefixes this one.
		text.setLength(0);
		if (localName.equalsIgnoreCase("lieferadressen")) {
			inLieferadressen = true;
			this.currentState = state_unknown;
		} else if (localName.equalsIgnoreCase("adresse")) {
			item = new ProfileItem();
			// getValue gives null for a missing attribute, and parseInt then throws
			// NumberFormatException, as it does for non-numeric text; either one aborts the parse.
			item.setStandard(Integer.parseInt(attributes.getValue("standard")));
			item.setAdressID(Integer.parseInt(attributes.getValue("id")));
			this.currentState = state_unknown;
		} else if(localName.equalsIgnoreCase("userid")){
			this.currentState = state_userid;
		} else if(localName.equalsIgnoreCase("sessionID")){
			this.currentState = state_sessionid;
		} else if(localName.equalsIgnoreCase("adresstitel")){
			this.currentState = state_adresstitel;
		} else if(localName.equalsIgnoreCase("anrede")){
			this.currentState = state_anrede;
		} else if(localName.equalsIgnoreCase("vorname")){
			this.currentState = state_vorname;
		} else if(localName.equalsIgnoreCase("nachname")){
			this.currentState = state_nachname;
		} else if(localName.equalsIgnoreCase("firma")){
			this.currentState = state_firma;
		} else if(localName.equalsIgnoreCase("abteilung")){
			this.currentState = state_abteilung;
		} else if(localName.equalsIgnoreCase("strasse")){
			this.currentState = state_strasse;
		} else if(localName.equalsIgnoreCase("hausnr")){
			this.currentState = state_hausnr;
		} else if(localName.equalsIgnoreCase("lage")){
			this.currentState = state_lage;
		} else if(localName.equalsIgnoreCase("plz")){
			this.currentState = state_plz;
		} else if(localName.equalsIgnoreCase("ort")){
			this.currentState = state_ort;
		} else if(localName.equalsIgnoreCase("vorwahl")){
			this.currentState = state_vorwahl;
		} else if(localName.equalsIgnoreCase("rufnummer")){
			this.currentState = state_rufnummer;
		} else if(localName.equalsIgnoreCase("email")){
			this.currentState = state_email;
		} else if (localName.equalsIgnoreCase("bestellungen")) {
			inBestellungen = true;
			this.currentState = state_unknown;
		} else if (localName.equalsIgnoreCase("bestellung")) {
			bestellung = new ProfileBestellItem();
			bestellung.setBestellungs_ID(Integer.parseInt(attributes.getValue("id")));
			this.currentState = state_unknown;
		} else if(localName.equalsIgnoreCase("id")){
			this.currentState = state_shopid;
		} else if(localName.equalsIgnoreCase("name")){
			this.currentState = state_shopname;
		} else if(localName.equalsIgnoreCase("logo")){
			this.currentState = state_shoplogo;
		} else if(localName.equalsIgnoreCase("logo2")){
			this.currentState = state_shoplogo2;
		} else if(localName.equalsIgnoreCase("zeit")){
			this.currentState = state_zeit;
		} else if(localName.equalsIgnoreCase("bewertung")){
			this.currentState = state_bewertung;
		} else if(localName.equalsIgnoreCase("wiederholbar")){
			this.currentState = state_wiederholbar;
		
		} else if(localName.equalsIgnoreCase("produkte")){
			// Sets only the flag and leaves currentState as it was.
			inProdukte = true;
		} else if (localName.equalsIgnoreCase("product")) {
			produkt = new ProfileBestellItem_Produkt();
			this.currentState = state_produkt;
		} else {
			// Any other element, such as a wrapper, gets state_unknown, so its text is ignored.
			this.currentState = state_unknown;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The closing tag ends the element's text, so whitespace after it cannot overwrite a field.
		currentState = state_unknown;
		if (localName.equalsIgnoreCase("lieferadressen")) {
			inLieferadressen = false;
		} else if (localName.equalsIgnoreCase("adresse")) {
			// Adds the item created by the most recent adresse opening tag.
			feed.addItem(item);
		} else if (localName.equalsIgnoreCase("bestellungen")) {
			inBestellungen = false;
		} else if (localName.equalsIgnoreCase("bestellung")) {
			bestellungsFeed.addItem(bestellung);
		} else if(localName.equalsIgnoreCase("produkte")){
			inProdukte = false;
		} else if (localName.equalsIgnoreCase("product")) {
			// Attaches the product to the order opened most recently.
			bestellung.addSubItem(produkt);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Each chunk stores the element's whole text so far.
		String strCharacters = text.append(ch, start, length).toString();

		// SAX may split one element's text. For example, "Haupt" then "str." calls setStrasse with
		// "Haupt" and then with "Hauptstr.", and the last call wins.
		if (inLieferadressen) {
			switch (currentState) {
			case state_adresstitel:
				item.setAdresstitel(strCharacters);
				break;
			case state_anrede:
				item.setAnrede(strCharacters);
				break;
			case state_vorname:
				// Html.fromHtml reads the text as HTML, so markup and entities become plain text.
				// Fields passed through raw keep them as written.
				item.setVorname(Html.fromHtml(strCharacters).toString());
				break;
			case state_nachname:
				item.setNachname(Html.fromHtml(strCharacters).toString());
				break;
			case state_firma:
				item.setFirma(Html.fromHtml(strCharacters).toString());
				break;
			case state_abteilung:
				item.setAbteilung(Html.fromHtml(strCharacters).toString());
				break;
			case state_strasse:
				item.setStrasse(Html.fromHtml(strCharacters).toString());
				break;
			case state_hausnr:
				item.setHausnr(strCharacters);
				break;
			case state_lage:
				item.setLage(Html.fromHtml(strCharacters).toString());
				break;
			case state_plz:
				item.setPlz(strCharacters);
				break;
			case state_ort:
				item.setOrt(Html.fromHtml(strCharacters).toString());
				break;
			case state_vorwahl:
				item.setVorwahl(strCharacters);
				break;
			case state_rufnummer:
				item.setRufnummer(strCharacters);
				break;
			case state_email:
				item.setEmail(strCharacters);
				break;
			}
		} else if (inBestellungen) {
			
			switch(currentState){
			case state_bestellungs_ID:
				// Blank text leaves the earlier value. Other text is trimmed first, so " 42 "
				// gives 42; non-numeric text throws NumberFormatException.
				if(!strCharacters.trim().equals("")){
					bestellung.setBestellungs_ID(Integer.valueOf(strCharacters.trim()));
				}
				break;
			case state_shopid:
				if(!strCharacters.trim().equals("")){
					bestellung.setShop_ID(Integer.valueOf(strCharacters.trim()));
				}
				break;
			case state_shopname:
				bestellung.setShop_Name(Html.fromHtml(strCharacters).toString());
				break;
			// Reuses the address-block states for the shop's street, postcode and town.
			case state_strasse:
				bestellung.setShop_strasse(Html.fromHtml(strCharacters).toString());
				break;
			case state_plz:
				bestellung.setShop_plz(strCharacters);
				break;
			case state_ort:
				bestellung.setShop_ort(strCharacters);
				break;
			case state_shoplogo:
				bestellung.setShop_logo(strCharacters);
				break;
			case state_shoplogo2:
				bestellung.setShop_logo2(strCharacters);
				break;
			case state_zeit:
				bestellung.setZeit(strCharacters);
				break;
			case state_bewertung:
				if(!strCharacters.trim().equals("")){
					bestellung.setBewertung(Integer.parseInt(strCharacters.trim()));
				}
				break;
			case state_wiederholbar:
				bestellung.setWiederholbar(strCharacters);
				break;
			default:
				break;
			
			}

			// Runs after the order switch, which has no case for state_produkt, so a product's
			// text changes only the product: its name.
			if (inProdukte) {
				// Logs every text chunk inside produkte under the tag testInProdukte.
				Log.d("testInProdukte", strCharacters);
				switch (currentState) {
				case state_produkt:
					produkt.setProdukt_Name(Html.fromHtml(strCharacters).toString());
					break;
				
				}

			}
				

		}else{
			// Outside both sections, only userid and sessionid are stored on the feed.
			switch (currentState) {
			case state_userid:
				feed.setUserid(strCharacters);
				break;
			case state_sessionid:
				feed.setSessionid(strCharacters);
				break;
			}
		}
	}
}
