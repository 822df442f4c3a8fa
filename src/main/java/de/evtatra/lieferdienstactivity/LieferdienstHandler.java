package de.evtatra.lieferdienstactivity;

import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// This section defines a LieferdienstHandler class that extends the SAX DefaultHandler
// It is responsible for fetching data out of the XML or any other structured data format

public class LieferdienstHandler extends DefaultHandler 
{
	// Used to reference the file being built while parsing the XML data
	LieferdienstFeed feed;
	
	// Reference to the LieferdienstItem currently being parsed
	LieferdienstItem item;	
	final int state_unknown=0;
	final int state_name=1;
	final int state_strasse=2;
	final int state_linkVar=3;
	final int state_plz=4;
	final int state_logo=5;
	final int state_logo2=6;
	final int state_ort=7;
	final int state_status=8;
	final int state_zeitAnfang1=9;
	final int state_zeitEnde1=10;
	final int state_zeitAnfang2=11;
	final int state_zeitEnde2=12;
	final int state_bewertung=13;
	final int state_bewertungsStatus=14;
	final int state_angebot=15;	
	final int state_sessionID=16;		
	final int state_lieferung=17;	
	/**
	 * Set by startElement and reset by endElement, so the text after a closing tag is not stored.
	 */
	int currentState=state_unknown;
	// The text of the current element so far: SAX may deliver it in several chunks.
	StringBuilder text=new StringBuilder();
	/**
	 * Becomes true at the first item and is never cleared, so sessionID is only read when it comes
	 * before every item.
	 */
	boolean itemFound=false;
		
	// getFeed - returns the fully parsed data stored in the feed object
	LieferdienstFeed getFeed()
	{
		return feed;
	}	
	

	// This is called when the XML document first opens
	@Override
	public void startDocument() throws SAXException
	{
		// Create our lieferdienst feed container to hold the data
		feed = new LieferdienstFeed();
		// Start a new item
		item = new LieferdienstItem();
		
	}
	
	// This is called when the XML document closes
	@Override
	public void endDocument() throws SAXException
	{
		// Nothing to do
	}
	
	// This gets called at the start of each element in the XML
	// The name of the XML tag is stored in localName
	// The localName field is what we use to test for the expected tags in the XML
	// The Attributes parameter holds any attributes assigned to the tag
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		text.setLength(0);
		// Tags are matched by local name, ignoring case.
		if (localName.equalsIgnoreCase("item"))
		{
			itemFound=true;
			// Create a new item
			item = new LieferdienstItem();
			
			// Check for attribute with a key of id, if found store into 
			// the LieferdienstID field of the currently parsed item

			String attrValue = attributes.getValue("id");
			// getValue returns null when the id attribute is absent, and that replaces the item's
			// "" default.
			item.setLieferdienstID(attrValue);
			// Clears any state left from an element before the item tag.
			currentState=state_unknown;
		}		
		else if(localName.equalsIgnoreCase("name")) 
		{

			currentState=state_name;
		}
		else if(localName.equalsIgnoreCase("strasse")) 
		{

			currentState=state_strasse;
			
		}
		else if(localName.equalsIgnoreCase("linkVar")) 
		{

			currentState=state_linkVar;
		}
		else if(localName.equalsIgnoreCase("plz")) 
		{

			currentState=state_plz;
		}
		else if(localName.equalsIgnoreCase("logo")) 
		{

			currentState=state_logo;
		}
		else if(localName.equalsIgnoreCase("ort")) 
		{

			currentState=state_ort;
		}
		else if(localName.equalsIgnoreCase("status")) 
		{

			currentState=state_status;
		}
		else if(localName.equalsIgnoreCase("zeit_anfang1")) 
		{

			currentState=state_zeitAnfang1;
		}
		else if(localName.equalsIgnoreCase("zeit_ende1")) 
		{

			currentState=state_zeitEnde1;
		}
		else if(localName.equalsIgnoreCase("zeit_anfang2")) 
		{

			currentState=state_zeitAnfang2;
		}
		else if(localName.equalsIgnoreCase("zeit_ende2")) 
		{

			currentState=state_zeitEnde2;
		}
		else if(localName.equalsIgnoreCase("bewertung")) 
		{

			currentState=state_bewertung;
		}
		else if(localName.equalsIgnoreCase("bewertungsStatus")) 
		{

			currentState=state_bewertungsStatus;
		}
		else if(localName.equalsIgnoreCase("angebot")) 
		{

			currentState=state_angebot;
		}
		else if(localName.equalsIgnoreCase("logo2")) 
		{

			currentState=state_logo2;
		}
		else if(localName.equalsIgnoreCase("lieferung")) 
		{

			currentState=state_lieferung;
		}
		else if(localName.equalsIgnoreCase("sessionID")) 
		{

			currentState=state_sessionID;
		}
		else
		{
			currentState=state_unknown;
		}
		return;
	}
	
	// This gets called at the end of each element in the XML
	// The name of the XML tag is stored in localName
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		currentState=state_unknown;
		// If ending an item element of the xml then add the item to the feed
		if (localName.equalsIgnoreCase("item"))
		{
			// Add the currently parsed item to the feed object
			feed.addItem(item);
		}
	}
	
	// This receives the character data for the current element
	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may split one element's text over several calls. Each call stores the whole text so far.
		String strCharacters = text.append(ch, start, length).toString();
		if(itemFound)
		{
			switch(currentState)
			{
			case state_name:
				// Name, strasse and ort have HTML entities and markup decoded. All other fields
				// are stored as raw text.
				item.setName(Html.fromHtml(strCharacters).toString());	
				break;
			case state_strasse:
				item.setStrasse(Html.fromHtml(strCharacters).toString());					
				break;
			case state_linkVar:
				item.setLinkVar(strCharacters);
				break;
			case state_plz:
				item.setPlz(strCharacters);
				break;
			case state_logo:
				item.setLogo(strCharacters);
				break;
			case state_ort:
				item.setOrt(Html.fromHtml(strCharacters).toString());	
				break;
			case state_status:
				item.setStatus(strCharacters);
				break;							
			case state_zeitAnfang1:
				item.setZeitAnfang1(strCharacters);
				break;	
			case state_zeitEnde1:
				item.setZeitEnde1(strCharacters);
				break;			
			case state_zeitAnfang2:
				item.setZeitAnfang2(strCharacters);
				break;	
			case state_zeitEnde2:
				item.setZeitEnde2(strCharacters);
				break;	
			case state_bewertung:
				item.setBewertung(strCharacters);
				break;		
			case state_bewertungsStatus:
				item.setBewertungsStatus(strCharacters);
				break;	
			case state_angebot:
				item.setAngebot(strCharacters);
				break;		
			case state_logo2:
				item.setLogo2(strCharacters);
				break;		
			case state_lieferung:
				// Empty or blank lieferung text becomes 0. Any other non-numeric text throws
				// NumberFormatException.
				if(strCharacters.trim().equals(""))
				{
					item.setLieferung(0);
				}else
					item.setLieferung(Integer.parseInt(strCharacters.trim()));
				
				break;			
			}
		}else
		{
			switch(currentState)
			{
			case state_sessionID:
				feed.setSessionid(strCharacters);
				break;
			}
		}
	}

}
