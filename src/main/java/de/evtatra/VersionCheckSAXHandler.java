package de.evtatra;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Liest die Antwort der Versionsabfrage: <current> ist die aktuelle, <minimum> die kleinste noch
 * erlaubte Version, jeweils "major.minor".
 */
public class VersionCheckSAXHandler extends DefaultHandler {

	final int state_unknown = 0;
	final int state_current = 1;
	final int state_minimum = 2;

	/**
	 * Reset after every characters() call, so only the first text chunk after a tag is stored.
	 */
	int currentState = state_unknown;

	private String currentVersion = "";
	private String minimumVersion = "";

	/**
	 * false gives the current version, true the minimum one.
	 */
	public String getVersionString(boolean minimum) {
		return minimum ? minimumVersion : currentVersion;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("current")) {
			currentState = state_current;
		} else if (localName.equalsIgnoreCase("minimum")) {
			currentState = state_minimum;
		} else {
			currentState = state_unknown;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String strCharacters = new String(ch, start, length).trim();
		switch (currentState) {
		case state_current:
			currentVersion = strCharacters;
			break;
		case state_minimum:
			minimumVersion = strCharacters;
			break;
		}
		currentState = state_unknown;
	}
}
