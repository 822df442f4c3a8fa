/*
 * A SAX handler for the order-submission reply. startDocument creates a new feed for each parse,
 * and an id element sets the state. characters then parses the first text chunk of that element as
 * an integer into the feed.
 */
package de.evtatra.warenkorbactivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest die Antwort auf das Absenden der Bestellung: <id> ist die Bestellnummer (0 = nicht
 * angenommen).
 */
public class SubmitHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_id = 1;

	int currentState = state_unknown;

	private SubmitFeed feed;

	public SubmitFeed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new SubmitFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentState = localName.equalsIgnoreCase("id") ? state_id : state_unknown;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentState == state_id)
			feed.setID(Integer.parseInt(new String(ch, start, length).trim()));
		currentState = state_unknown;
	}
}
