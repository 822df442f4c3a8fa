package de.evtatra;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest die Antwort auf "Nochmal bestellen": <shopid> ist der Shop, in dessen Warenkorb die
 * Bestellung übernommen wurde (0, wenn nichts übernommen wurde).
 */
public class BestellungNeuLadenHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_shopid = 1;

	int currentState = state_unknown;

	private int shopId = 0;

	public int getItem() {
		return shopId;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentState = localName.equalsIgnoreCase("shopid") ? state_shopid : state_unknown;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentState == state_shopid)
			shopId = Integer.parseInt(new String(ch, start, length).trim());
		currentState = state_unknown;
	}
}
