/*
 * Sends a cart action as a form POST with the session id and, for some actions, a payload, then
 * parses the XML reply of product actions into a WarenkorbFeed through WarenkorbHandler. Other
 * actions only log the reply. Any exception is caught and turns into a null result.
 */
package de.evtatra.warenkorbactivity;

import android.util.Log;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Warenkorb_actions {
	private final String TAG = "warenkorb_actions";
	/**
	 * Holds the feed from the last successful parse; postStringObject also returns it.
	 */
	private WarenkorbFeed myWarenkorbFeed 			= null;
	
	public Warenkorb_actions(){
		
	}
	
	/**
	 * POST Methode, die bei Warenkorb-Aktionen den geparsten Warenkorb zurückgibt
	 * 
	 * @param url Ziel-URL
	 * @param sid Session-ID
	 * @param action auszuführende Aktion
	 * @param data zur Aktion gehörende Daten
	 * @return WarenkorbFeed, sonst null
	 */
	public WarenkorbFeed postStringObject(String url, String sid, String action, String data){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		try {
			// Add your data 
			

			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("sid", sid));
		    nameValuePairs.add(new BasicNameValuePair("action", action));
		    
		    // The payload's field name depends on the action: xml for addProduct and
		    // updateProduct, plzid for setPlzID, id_cart for removeProduct; any other action sends
		    // only sid and action.
		    if (action.equals("addProduct")){
		    	nameValuePairs.add(new BasicNameValuePair("xml", data));
		    } else if (action.equals("updateProduct")){
		    	nameValuePairs.add(new BasicNameValuePair("xml", data));
		    } else if (action.equals("setPlzID")){
		    	nameValuePairs.add(new BasicNameValuePair("plzid", data));
		    } else if (action.equals("removeProduct")){
		    	nameValuePairs.add(new BasicNameValuePair("id_cart", data));
		    } 
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			
			// Only the three product actions expect a cart back; setPlzID and unknown actions take
			// the else branch and end with null.
			if (action.equals("addProduct")||action.equals("removeProduct")||action.equals("updateProduct")){

				//Die gesamte Antwort zum String machen
				//Damit sie dann als inputstream übergeben werden kann zum XMLParser
				String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
				ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
			
				
				
				SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
				SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
				XMLReader myXMLReader = mySAXParser.getXMLReader();
				// Externe Entities nicht auflösen
				try {
					// The reader is told not to resolve external entities; a parser lacking these
					// features throws SAXException, which is ignored so parsing still goes ahead.
					myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// Parser unterstützt diese Features nicht
				}
				WarenkorbHandler myWarenkorbHandler = new WarenkorbHandler();
				myXMLReader.setContentHandler(myWarenkorbHandler);
				InputSource myInputSource = new InputSource(baisStream);
				
				//Antwort als UTF-8 lesen
				myInputSource.setEncoding("UTF-8");
				
				// parse drives WarenkorbHandler's callbacks synchronously, so the feed is complete
				// when getFeed is called next.
				myXMLReader.parse(myInputSource);
				myWarenkorbFeed = myWarenkorbHandler.getFeed();
				
				return myWarenkorbFeed;
			} else {
				Log.d(TAG, "Post request, data: " + nameValuePairs.toString());
				String responseBody= EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, responseBody);
			}
			
			
			
			
			return null;
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			// Runs on every path, including returns, and aborts the request to release its
			// connection.
			httppost.abort();
		}
	}
}
