/*
 * Turns the ingredient XML into a ZutatenFeed in one pass. startDocument creates the feed, start
 * tags open new group, price group and item objects or choose a state, characters writes text into
 * whichever object is open, and end tags attach each finished object to its parent: item to price
 * group, price group to group, group to feed. Three flags gate the writes, so group fields are set
 * only inside zutatengruppe, the surcharge only inside a preisgruppe as well, and item titles only
 * inside belaege too.
 */
package de.evtatra.produktdialogSize;

import android.text.Html;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a ZutatenFeed from zutatengruppe > preisgruppe > belaege > item.
 * startElement picks a state, and the characters calls up to the closing tag store the text into
 * the field that state names.
 */
public class ProduktDialogHandler extends DefaultHandler{
	
	   /**
	    * State codes for currentState; each names the field the next text goes into.
	    */
	   final int state_unknown = 0;
	   final int state_min = 1;
	   final int state_max =2;
	   final int state_kostenlos = 3;
	   final int state_erfordert = 4;
	   final int state_titel = 5;
	   final int state_beschreibung = 6;
	   final int state_aufpreis = 7;
	   final int state_item = 8;
    /**
     * Reset by every closing tag, so whitespace after it cannot fill a field.
     */
    int currentState = 0;
    // The text of the current element so far: SAX may deliver it in several chunks.
    private StringBuilder text = new StringBuilder();
    
    /**
     * Set by opening tags and cleared by closing ones; characters checks them in nesting order.
     */
    private boolean inZutatengruppe = false;
    private boolean inPreisgruppe = false;
    private boolean inBelaege = false;
    
	/**
	 * Objects under construction; each opening tag replaces the previous one, and the matching end
	 * tag adds it to its parent.
	 */
	ZutatenFeed zutatenFeed;
	ZutatenGruppe zutatenGruppe;
	Zutaten_Preisgruppe preisGruppe;
	Zutaten_Preisgruppe_Belaege belag;
	
	public ProduktDialogHandler() {}
	/**
	 * Null until a parse has reached startDocument.
	 */
	public ZutatenFeed getZutatenFeed(){
        return zutatenFeed;
    }
	
	@Override
    public void startDocument() throws SAXException {
        zutatenFeed = new ZutatenFeed();
    }
    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    } 
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Cleared at each opening tag so an element's text never carries text from the element
        // before it.
        text.setLength(0);
        if (localName.equalsIgnoreCase("zutatengruppe")) {
        	inZutatengruppe = true;
     		zutatenGruppe = new ZutatenGruppe();
    		currentState = state_unknown;
        }else if (localName.equalsIgnoreCase("min")) {
        	currentState = state_min;
        }else if (localName.equalsIgnoreCase("max")) {
        	currentState = state_max;
        }else if (localName.equalsIgnoreCase("kostenlos")) {
        	currentState = state_kostenlos;
        }else if (localName.equalsIgnoreCase("erfordert")) {
        	currentState = state_erfordert;
        }else if (localName.equalsIgnoreCase("titel")) {
        	currentState = state_titel;
        }else if (localName.equalsIgnoreCase("beschreibung")) {
        	currentState = state_beschreibung;
        }else if (localName.equalsIgnoreCase("preisgruppe")) {
        	inPreisgruppe = true;
     		preisGruppe = new Zutaten_Preisgruppe();
        }else if (localName.equalsIgnoreCase("aufpreis")) {
        	currentState = state_aufpreis;
        }else if (localName.equalsIgnoreCase("belaege")) {
        	inBelaege = true;
        }else if (localName.equalsIgnoreCase("item")) {
     		belag = new Zutaten_Preisgruppe_Belaege();
     		// The id attribute is stored as read; SAX getValue returns null when it is absent.
     		belag.setID(attributes.getValue("id"));
     		currentState = state_item;
        }else{
        	currentState = state_unknown;
        }  
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currentState = state_unknown;
        if (localName.equals("zutatengruppe")){
        	inZutatengruppe = false;
  			// Adding on the close means a group joins the feed only after all its content has been
  			// filled in.
  			zutatenFeed.addItem(zutatenGruppe);
        }
        if (localName.equals("preisgruppe")){
        	inPreisgruppe = false;
  			zutatenGruppe.addItem(preisGruppe);
        }
        if (localName.equals("belaege")){
        	inBelaege = false;
        }
        if (localName.equals("item")){
  			preisGruppe.addItem(belag);
      }
    }
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    	// Each chunk stores the element's whole text so far.
    	String strCharacters = text.append(ch, start, length).toString();
    	
    	// A state counts only when its flag is set; e.g. a titel outside any zutatengruppe is
    	// ignored.
    	if(inZutatengruppe){
    	// in Zutatengruppe
    	 switch (currentState) {
         case state_kostenlos:
        	 // Surrounding whitespace is trimmed; non-digits throw NumberFormatException, which
        	 // ends the parse.
        	 zutatenGruppe.setKostenlos(Integer.parseInt(strCharacters.trim()));
             break;
         case state_erfordert:
        	 zutatenGruppe.setErfordert(strCharacters.trim().toString());
             break;
         case state_titel:
        	 // Html.fromHtml renders the text as HTML and keeps only its plain characters,
        	 // dropping any tags.
        	 zutatenGruppe.setTitel(Html.fromHtml(strCharacters).toString());
             break;
         case state_beschreibung:
        	 zutatenGruppe.setBeschreibung(Html.fromHtml(strCharacters).toString());
             break;
         case state_min:
        	 zutatenGruppe.setMin(Integer.parseInt(strCharacters.trim()));
             break;
         case state_max:
        	 zutatenGruppe.setMax(Integer.parseInt(strCharacters.trim()));
             break;
          }
    	 if(inPreisgruppe){
    	// in Preisgruppe  
         switch (currentState) {
         case state_aufpreis:
        	 Log.d("test","aufpreise "+strCharacters.toString());
        	 // Blank text is skipped, so a price group without a value keeps its default surcharge
        	 // of 0.
        	 if(!strCharacters.trim().equals(""))
        	 preisGruppe.setAufpreis(Double.parseDouble(strCharacters));
             break;
          }
         if(inBelaege){
        // in Belaegen
        switch (currentState) {
        case state_item:
        	belag.setTitle(Html.fromHtml(strCharacters).toString());
            break;
         }
      }
    	}	
    	}
	}
}
