/*
 * A SAX handler for the contact-form reply. startDocument creates a new feed for each parse, and
 * startElement marks whether the next text belongs to success. characters then parses that text as
 * an integer into the feed.
 */
package de.evtatra.infoActivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest die Antwort auf das Kontaktformular: <success> (1 = übermittelt).
 */
public class Info_SendKontaktHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_success = 1;

	int currentState = state_unknown;

	private Info_SendKontaktFeed feed;

	public Info_SendKontaktFeed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new Info_SendKontaktFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentState = localName.equalsIgnoreCase("success") ? state_success : state_unknown;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentState == state_success)
			feed.setSuccessID(Integer.parseInt(new String(ch, start, length).trim()));
		currentState = state_unknown;
	}
}
