package de.evtatra.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stand-in for the device's SAX parser factory: on Android, SAXParserFactory.newInstance()
 * processes namespaces, so handlers get the tag name as localName; the JDK's default does not. This
 * factory is namespace-aware by default and hands the work on to the JDK's parser.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	private final Map<String, Boolean> features = new LinkedHashMap<String, Boolean>();

	public NamespaceAwareSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();
		jdk.setNamespaceAware(isNamespaceAware());
		jdk.setValidating(isValidating());
		for (Map.Entry<String, Boolean> feature : features.entrySet())
			jdk.setFeature(feature.getKey(), feature.getValue());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		features.put(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		return Boolean.TRUE.equals(features.get(name));
	}
}
