/*
 * Builds a WarengruppeFeed and a WarengruppeProduktvariantenFeed from one SAX parse of an XML
 * document. startElement picks a state from the tag name and opens new item, variant and price
 * objects. characters writes the element text into whichever object the state and the flags
 * select. endElement files finished objects into their parents. Both result feeds are created in
 * startDocument, so the getters return null or throw NullPointerException until a parse has
 * started.
 */
package de.evtatra.warengruppeactivity;

import android.text.Html;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// Hier wird das XML ausgelesen

public class WarengruppeHandler extends DefaultHandler {

    final int state_unknown = 0; 
    final int state_name = 1;
    final int state_untertitel = 2;
    final int state_zusatzstoffe = 3;
    final int state_dialog = 4;
    final int state_sessionid = 5;
    final int state_warengruppen_name = 6;
    final int state_color_text = 7;
    final int state_color_link = 8;
    final int state_color_bgcolor = 9;
    final int state_color_row_even = 10;
    final int state_color_row_odd = 11;
    final int state_header_img = 12;
    final int state_logo = 13;
    final int state_typ = 14;
    final int state_preis_variante = 16;
    
    /**
     * Reset by every closing tag, so whitespace between tags never overwrites a value.
     */
    int currentState = state_unknown;
    // The text of the current element so far: SAX may deliver it in several chunks.
    private StringBuilder text = new StringBuilder();

    /**
     * Set between the start and end tags of produktvarianten, variante and preise; together with
     * itemFound they decide which object characters writes to.
     */
    private boolean inProduktVarianten = false;
    private boolean inVariante = false;
    private boolean inPreise = false;
    
    WarengruppeItem item; 
    WarengruppeProduktVarianteItem produktVarianteItem;
    WarengruppeProduktvariantenFeed produktVariantenFeed;
    WarengruppeItemPreisItem preisItem;
    WarengruppeFeed feed;

    /**
     * True from an item's start tag to its end tag; while it is set, text goes to the item and the
     * variant branch in characters is skipped.
     */
    boolean itemFound = false;

    WarengruppeHandler() {
    }

    WarengruppeFeed getFeed() {
        return feed;
    }

    List<WarengruppeItem> getFeedItemList() {
        return feed.getList();
    }
    
    WarengruppeProduktvariantenFeed getProduktFeed(){
    	return produktVariantenFeed; 
    }
    
    List<WarengruppeProduktVarianteItem> getProduktFeedItemList(){
    	return produktVariantenFeed.getList();
    }

    @Override
    public void startDocument() throws SAXException {
        feed = new WarengruppeFeed();
        produktVariantenFeed = new WarengruppeProduktvariantenFeed();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    /** Gets be called on opening tags like:
     * <tag>
     * Can provide attribute(s), when xml was like:
     * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		 // Clears the buffer at every start tag, so text from an earlier element never leaks into
		 // the next one.
		 text.setLength(0);
		 if (localName.equalsIgnoreCase("item")) {
	         itemFound = true; 
	         item = new WarengruppeItem();
	         // The id attribute is required: a missing or non-numeric value makes parseInt throw
	         // NumberFormatException, which aborts the parse.
	         item.setId(Integer.parseInt(attributes.getValue("id")));
	         currentState = state_unknown;
	     } 	         
		 else if(localName.equalsIgnoreCase("produktvarianten"))
		 {
		     inProduktVarianten = true;
		 }

		 else if(localName.equalsIgnoreCase("variante"))
		 {
		     inVariante = true;
		     // A new variant object is made at each variante tag and is added to the shared
		     // variants feed only when its end tag arrives.
		     produktVarianteItem = new WarengruppeProduktVarianteItem();
		     produktVarianteItem.setID(Integer.parseInt(attributes.getValue("id")));
		 }
		 
		 else if(localName.equalsIgnoreCase("name"))
	     {
	         currentState = state_name;
	     }
		 
		 else if(localName.equalsIgnoreCase("untertitel"))
	     {
	         currentState = state_untertitel;
	     }

		 else if(localName.equalsIgnoreCase("typ"))
	     {
	         currentState = state_typ;
	     }
		 
		 else if(localName.equalsIgnoreCase("zusatzstoffe"))
	     {
	         currentState = state_zusatzstoffe;
	     }
		 
		 else if(localName.equalsIgnoreCase("dialog"))
	     {
	         currentState = state_dialog;
	     }
		 
		 else if(localName.equalsIgnoreCase("preise"))
	     {
	         inPreise = true;
	     }

		 else if(localName.equalsIgnoreCase("preis_variante"))
	     {
			 preisItem = new WarengruppeItemPreisItem();
			 // Unlike item and variante, the id is optional here; a price without one gets -1.
			 if(attributes.getValue("id") != null){
				 preisItem.setID(Integer.parseInt(attributes.getValue("id")));
			 }else{
				 preisItem.setID(-1);
			 }
			 
		     // parseBoolean gives true only for "true" in any letter case, so a missing aktiv
		     // attribute sets false rather than the class default of true.
		     preisItem.setTyp(Boolean.parseBoolean(attributes.getValue("aktiv")));
	          currentState = state_preis_variante;
	     }
				 
		 else if(localName.equalsIgnoreCase("header_img"))
	     {
	         currentState = state_header_img;
	     }
		 
		 else if(localName.equalsIgnoreCase("color_text"))
	     {
	         currentState = state_color_text;
	     }
		 
		 else if(localName.equalsIgnoreCase("color_link"))
	     {
	         currentState = state_color_link;
	     }
		 
		 else if(localName.equalsIgnoreCase("color_bgcolor"))
	     {
	         currentState = state_color_bgcolor;
	     }
		 
		 else if(localName.equalsIgnoreCase("color_row_even"))
	     {
	         currentState = state_color_row_even;
	     }
		 
		 else if(localName.equalsIgnoreCase("color_row_odd"))
	     {
	         currentState = state_color_row_odd;
	     }
		 
		 else if(localName.equalsIgnoreCase("logo"))
	     {
	         currentState = state_logo;
	     }	

		 else if(localName.equalsIgnoreCase("warengruppen_name"))
	     {
	         currentState = state_warengruppen_name;
	     }		
		 
		 else if(localName.equalsIgnoreCase("sessionid"))
	     {
	         currentState = state_sessionid;
	     }
		 
		 else {
		       // Unrecognised tags clear the state, so their text is ignored.
		       currentState = state_unknown;
		 }
		
	}
	
	 /** Gets be called on closing tags like:
     * </tag> */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentState = state_unknown;
		// These checks compare tag names case-sensitively, while startElement and the item check
		// below ignore case.
		if(localName.equals("produktvarianten"))
		 {
		     inProduktVarianten = false;
		 } 
		
		if(localName.equals("variante"))
		 {
		     inVariante = false;
		     // Variants from every item go into the single feed created in startDocument.
		     produktVariantenFeed.addItem(produktVarianteItem);
		 }
		
		if(localName.equals("preise"))
		 {
		     inPreise = false;
		 } 
		
		if(localName.equals("preis_variante"))
		 {
		     // Attaches the price to the item currently open.
		     item.addItem(preisItem);
		 }
		
		if (localName.equalsIgnoreCase("item")){
	         itemFound = false;
	         // An item reaches the feed only at its end tag.
	         feed.addItem(item);
	     }
	}
	
	/** Gets be called on the following structure:
     * <tag>characters</tag> */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Each chunk stores the element's whole text so far.
		String strCharacters = text.append(ch,start,length).toString();
		// Item fields come first; variant fields are read only outside an item, and feed-level
		// values only outside both.
		if(itemFound == true){
			
			switch(currentState){
	        case state_name:
	            // Html.fromHtml decodes entities, so an encoded "&lt;strong&gt;Tee" becomes
	            // "<strong>Tee" and then "<b>Tee"; because the buffer accumulates, the last call
	            // holds the whole text.
	            item.setName(Html.fromHtml(strCharacters).toString().replace("<strong>", "<b>").replace("</strong>", "</b>").trim());
	            break;
	        case state_untertitel:
	            item.setUntertitel(Html.fromHtml(strCharacters).toString().replace("<strong>", "<b>").replace("</strong>", "</b>").trim());
	            break;
	        case state_zusatzstoffe:
	        	item.setZusatzstoffe(Html.fromHtml(strCharacters).toString());
	            break;
	        case state_dialog:
	        	// Takes the raw text, so surrounding whitespace such as " true" yields false.
	        	item.setDialog(Boolean.parseBoolean(strCharacters));
	            break;
	        case state_typ:
	        	item.setTyp(strCharacters);
	            break;

	            
	        }
			
			// The price is read only inside preise; "2.50" gives 2.5, while "2,50" throws
			// NumberFormatException and ends the parse.
			if (inPreise == true){
				switch(currentState){						
					case state_preis_variante:	
						preisItem.setPreis(Double.parseDouble(strCharacters));
						break;
		
		        }
			}
			
			
		}
		else if(inProduktVarianten == true){
			 // Only names and subtitles inside a variante element are kept; unlike item fields
			 // they are decoded but neither tag-replaced nor trimmed.
			 if(inVariante == true) {
				 switch(currentState){
		  	        case state_name:
		  	        	produktVarianteItem.setName(Html.fromHtml(strCharacters).toString());
		  	            break;
		  	        case state_untertitel:
		  	        	produktVarianteItem.setUntertitel(Html.fromHtml(strCharacters).toString());
		  	            break;
		  	        }
			 }
		}
		else
			{
			// Feed-level values are stored as raw text, with no trimming or decoding except for
			// the group name.
			switch(currentState){
		       
		        case state_sessionid:		 	
		            feed.setSessionid(strCharacters);
		            break;
		        case state_color_text:		 	
		            feed.setColor_text(strCharacters);
		            break;
		        case state_color_link:		 	
		            feed.setColor_link(strCharacters);
		            break;
		        case state_color_bgcolor:		 	
		            feed.setColor_bgcolor(strCharacters);
		            break;
		        case state_color_row_even:		 	
		            feed.setColor_row_even(strCharacters);
		            break;
		        case state_color_row_odd:		 	
		            feed.setColor_row_odd(strCharacters);
		            break;
		        case state_header_img:		 	
		            feed.setHeader_img(strCharacters);
		            break;
		        case state_logo:		 	
		            feed.setLogo(strCharacters);
		            break;
		        case state_warengruppen_name:		 	
		            // Entities are decoded, e.g. "&amp;" becomes "&".
		            feed.setWarengruppen_name(Html.fromHtml(strCharacters).toString());
		            break;		 	           			 	            
		    }
			}
	}
}
