/*
 * A SAX handler that fills one rating reply. startDocument creates the item with a refusal as its
 * default. startElement picks which field the next text fills, and characters writes that text and
 * resets the state, so only the first text chunk of an element counts. getItem returns null until
 * a parse has started.
 */
package de.evtatra;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest die Antwort auf eine Bewertung: <success> ("-1" = abgelehnt) und <reason>.
 */
public class BestellungBewertenHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_success = 1;
	final int state_reason = 2;

	int currentState = state_unknown;

	private BestellungBewertenItem item;

	public BestellungBewertenItem getItem() {
		return item;
	}

	@Override
	public void startDocument() throws SAXException {
		item = new BestellungBewertenItem();
		// Because of this "-1" default, a reply with no success element counts as refused.
		item.setSuccess("-1");
		item.setReason("");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("success")) {
			currentState = state_success;
		} else if (localName.equalsIgnoreCase("reason")) {
			currentState = state_reason;
		} else {
			currentState = state_unknown;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String strCharacters = new String(ch, start, length);
		switch (currentState) {
		case state_success:
			// Success is trimmed, but reason is stored as it comes, surrounding whitespace
			// included.
			item.setSuccess(strCharacters.trim());
			break;
		case state_reason:
			item.setReason(strCharacters);
			break;
		}
		currentState = state_unknown;
	}
}
