/*
 * A SAX handler for an order-status reply. startDocument creates a new feed, and startElement
 * picks statusid or time as the target. characters writes the trimmed first text chunk there and
 * resets the state.
 */
package de.evtatra.warenkorbactivity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest den Status einer Bestellung: <statusid> und <time> (voraussichtliche Lieferzeit).
 */
public class SubmitTrackingHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_statusid = 1;
	final int state_time = 2;

	int currentState = state_unknown;

	private SubmitTrackingFeed feed;

	public SubmitTrackingFeed getFeed() {
		return feed;
	}

	@Override
	public void startDocument() throws SAXException {
		feed = new SubmitTrackingFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("statusid")) {
			currentState = state_statusid;
		} else if (localName.equalsIgnoreCase("time")) {
			currentState = state_time;
		} else {
			currentState = state_unknown;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String strCharacters = new String(ch, start, length).trim();
		switch (currentState) {
		case state_statusid:
			// statusid goes through Integer.parseInt, so non-numeric text throws, while time is
			// stored as plain text.
			feed.setStatusid(Integer.parseInt(strCharacters));
			break;
		case state_time:
			feed.setTime(strCharacters);
			break;
		}
		// With the state reset here, later chunks of the same element and text between elements
		// are ignored.
		currentState = state_unknown;
	}
}
