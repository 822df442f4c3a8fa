/*
 * Asks a server whether the installed app version is outdated. doVersionCheck builds a small XML
 * request and posts it as a form field to the URL held in a string resource. It parses the XML
 * reply with a SAX handler to get a current and a minimum version, then hands both to
 * doVersionCheckByStringComparison, which compares them with the package's own versionName through
 * getVersionAsInt. The HTTP call blocks, so TabWidget runs it on a worker thread.
 */
package de.evtatra;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/*
 * Diese Klasse überprüft, ob es sich um eine veraltete Version handelt
 */
public class VersionChecker 
{
	/*
	 * Activity, die uns aufgerufen hat
	 */
	Activity _callingActivity = null;
	
	/*
	 * Das Ergbnis der Versionsabfrage
	 */
	public enum VersionCheckResult
	{
		/**
		 * VersionIsALittleOld means the server's current version is newer than ours;
		 * VersionIsTooOldToBeUsed means ours is below the server's minimum, and it takes
		 * precedence over the former.
		 */
		VersionIsUpToDate, VersionIsALittleOld, VersionIsTooOldToBeUsed
	}
	
	/**
	 * The activity supplies the string resources and the PackageManager lookup used later, so it
	 * has to be non-null.
	 */
	VersionChecker (Activity callingActivity)
	{
		_callingActivity = callingActivity;
	}
	
	/*
	 * Baut uns den XML-Request, den wir an den Server schicken müssen
	 */
	private String buildVersionCheckXMLRequest ()
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?> "+
		               "<version> "+
		               "<system>Android</system> "+
		               "<appname>" + _callingActivity.getString(R.string.version_check_app_name_string)
		               + "</appname> "+
		               "</version>";
	}
	
	/**
	 * Splits at the first dot: the part before it is the major number and everything after it is
	 * the minor. For "2.10" major is 2 and minor is 10; for "1.2.3" the minor text "2.3" makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private int getVersionAsInt (String versionString,
			boolean getMajorNumber)
	{
		int returnValue = -1;
		
		// A string without a dot gives -1 for both parts.
		if (versionString.indexOf('.') == -1)
			return returnValue;
		String numberString;
		
		if (getMajorNumber){
			numberString = versionString.substring(0,versionString.indexOf('.'));			
			returnValue = Integer.valueOf( numberString );			
		}
		else  {
			numberString = versionString.substring(versionString.indexOf('.')+1);
			returnValue = Integer.valueOf( numberString );				
		}
		return returnValue;
	}
	
	/*
	 * 
	 * Macht einen Versionsvergleich
	 */
	private VersionCheckResult doVersionCheckByStringComparison (
			String serverCurrentVersionString, 
			String serverMinimumVersionString)
	{
		VersionCheckResult returnValue = VersionCheckResult.VersionIsUpToDate;
		String ourVersion = "";
		
		// If the package cannot be found, ourVersion stays empty and the result stays
		// VersionIsUpToDate.
		try {
			ourVersion = 
				_callingActivity.getPackageManager().
				getPackageInfo(_callingActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		/*
		 * Ohne eigene Versionsnummer findet kein Vergleich statt
		 */
		if (ourVersion.length() > 0)
		{
			// Comparing as int makes 1.10 newer than 1.9, which a plain string comparison would
			// not.
			int ourVersionMinor = getVersionAsInt(ourVersion, false);
			int ourVersionMajor = getVersionAsInt(ourVersion, true);
			int serverMinimumVersionMinor = getVersionAsInt(serverMinimumVersionString, false);
			int serverMinimumVersionMajor = getVersionAsInt(serverMinimumVersionString, true);			
			int serverCurrentVersionMinor = getVersionAsInt(serverCurrentVersionString, false);
			int serverCurrentVersionMajor = getVersionAsInt(serverCurrentVersionString, true);
			
			// Vergleiche Major- und Minor-Versionsnummer als int
			if (serverCurrentVersionMajor > ourVersionMajor)
				returnValue = VersionCheckResult.VersionIsALittleOld;
			else						
			if (serverCurrentVersionMajor == ourVersionMajor)
			{
				if (serverCurrentVersionMinor > ourVersionMinor)
					returnValue = VersionCheckResult.VersionIsALittleOld;
			}
			
			// The minimum check runs after the current check and overrides it: with ours 1.4,
			// current 1.6 and minimum 1.5, the first block sets VersionIsALittleOld and this one
			// replaces it with VersionIsTooOldToBeUsed.
			if (serverMinimumVersionMajor > ourVersionMajor)
				returnValue = VersionCheckResult.VersionIsTooOldToBeUsed;
			else						
			if (serverMinimumVersionMajor == ourVersionMajor)
			{
				if (serverMinimumVersionMinor > ourVersionMinor)
					returnValue = VersionCheckResult.VersionIsTooOldToBeUsed;
			}												
		}

		return returnValue;
	}
	
	/*
	 * Diese Methode fasst alles zusammen, um einen Versions-Check durchzuführen
	 */
	public VersionCheckResult doVersionCheck ()
	{	
		VersionCheckResult returnValue = VersionCheckResult.VersionIsUpToDate;
		
		String versionCheckXMLRequest = buildVersionCheckXMLRequest();
        // Lege los: Versionskontrolle: Hole die Server-Versionsdaten hier ab, und entscheide, ob wir 
        // auf den Markt gehen müssen oder nicht
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postMethod = new HttpPost(_callingActivity.getString(R.string.versionCheck_URL));
        try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The whole XML request travels URL-encoded as the single form field named xml.
                nameValuePairs.add(new BasicNameValuePair("xml", versionCheckXMLRequest));
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                                "UTF-8"));

                HttpResponse response = httpClient.execute(postMethod);
                String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
                
                // Starte einen SAX-Reader und hole' mir das Ergebnis
                ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes()); 
                SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                XMLReader myXMLReader = mySAXParser.getXMLReader();
                // Turning off external general and parameter entities keeps the parser from
                // loading outside resources referenced by the reply; if the first setFeature
                // throws SAXException the second is skipped, and parsing goes on either way.
                try {
                        // Externe Entities nicht auflösen
                        myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                        // Parser unterstützt die Einstellung nicht
                }
                VersionCheckSAXHandler theSAXVersionHandler = new VersionCheckSAXHandler();
                
                /*
                 * Ermittelt, was auf dem Server steht, und vergleicht es danach mit der lokalen Version
                 */
                myXMLReader.setContentHandler(theSAXVersionHandler);
                InputSource myInputSource = new InputSource(baisStream);
                myInputSource.setEncoding("UTF-8");
                myXMLReader.parse(myInputSource);

                // The handler's getVersionString(false) supplies the current version and
                // getVersionString(true) the minimum, matching the comparison's parameter order.
                returnValue = 
                doVersionCheckByStringComparison(theSAXVersionHandler.getVersionString(false), 
                		theSAXVersionHandler.getVersionString(true));                
        } catch (ClientProtocolException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                // Aborting in finally releases the request on every path, after a fully read
                // response as well as after an exception.
                postMethod.abort();
        }
        
        // Every caught exception, including a NumberFormatException from getVersionAsInt, leaves
        // VersionIsUpToDate, so an unreachable server or unreadable reply is reported as up to
        // date.
        return (returnValue);
	}	
}
