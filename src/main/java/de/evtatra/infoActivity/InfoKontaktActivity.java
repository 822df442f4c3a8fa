/*
 * Sends a contact message from a form to a server and reports the outcome. A tap on the done
 * button checks both fields, then starts a background task: it shows a blocking progress dialog,
 * posts the escaped input as XML, parses the XML reply, and back on the UI thread dismisses the
 * dialog and shows a success or failure toast. The field error carries any failure from the
 * background work to that final step.
 */
package de.evtatra.infoActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.evtatra.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InfoKontaktActivity extends Activity {

	private EditText emailAdresse;
	private EditText emailText;
	ProgressDialog dialog;

	/**
	 * Empty means success; sendContact appends text on any failure, and startSendContact clears it
	 * before each send so an earlier failure does not carry over.
	 */
	private String error = "";
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_kontaktformular);
		
	}
	
	public void abbrechenClicked(View v)
	{
		finish();
	}
	
	public void fertigClicked(View v)
	{
		// sendContact reads the text from these fields, so they must be assigned before the task
		// starts.
		emailAdresse = (EditText) findViewById(R.id.emailadresse);
		emailText = (EditText) findViewById(R.id.emailText);

		// If either field is empty, only a toast is shown and no request is sent.
		if((emailText.length() == 0) || (emailAdresse.length() == 0))
		{
			Toast.makeText(this, "Bitte E-Mail Adresse und Nachricht eingeben!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			startSendContact();
		}
	}
	
	private void sendContact()
	{
		HttpClient httpClient = new DefaultHttpClient();
		// The target address comes from a string resource.
		HttpPost postMethod = new HttpPost(this.getString(R.string.contact_URL));

		String sendXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		sendXML += "<contact>";

		// user input is escaped so it cannot break the XML structure
		sendXML += "<email>";
		sendXML += TextUtils.htmlEncode(emailAdresse.getText().toString());
		sendXML += "</email>";

		sendXML += "<text>";
		sendXML += TextUtils.htmlEncode(emailText.getText().toString());
		sendXML += "</text>";

		sendXML += "</contact>";
		
		Log.d("test", sendXML);

		try {
			// The whole XML document travels as a single URL-encoded form field named xml, encoded
			// as UTF-8.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("xml", sendXML));
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8") ); 
			HttpResponse response = httpClient.execute(postMethod);

			String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			ByteArrayInputStream baisStream = new ByteArrayInputStream (xmlString.getBytes()); 

			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// do not resolve external entities from the server response
			myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Info_SendKontaktHandler mySendKontaktHandler = new Info_SendKontaktHandler();
			myXMLReader.setContentHandler(mySendKontaktHandler);

			InputSource myInputSource = new InputSource(baisStream);
			myInputSource.setEncoding("UTF-8");
			myXMLReader.parse(myInputSource);

			// Any ID other than 1 counts as failure; the feed starts at 0, so a reply that never
			// sets the ID fails too.
			if (mySendKontaktHandler.getFeed().getSuccessID() != 1) {
				error += "Es ist ein Fehler aufgetreten.";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			error += e.toString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			error += e.toString();
		} catch (SAXException e) {
			e.printStackTrace();
			error += e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			error += e.toString();
		}
	}
	
	public class SendContactLoadingTask extends AsyncTask<Void, Void, Void> {
		@Override  
		protected void onPreExecute() {
			preSendContact();
		}
		@Override  
		protected void onProgressUpdate(Void... values) {
			
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread because the HTTP call blocks until the server answers.
			sendContact();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// On failure the activity stays open so the typed text is kept for another try; on
			// success it finishes.
			if(error.length() != 0)
			{
				dialog.dismiss();
				Toast.makeText(InfoKontaktActivity.this, "Es ist ein Fehler aufgetreten!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				dialog.dismiss();
				Toast.makeText(InfoKontaktActivity.this, "Ihre Nachricht wurde erfolgreich übermittelt!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	private void startSendContact()
	{
		// Reset before each run so the result reflects only this attempt.
		error = "";
		SendContactLoadingTask sendContactLoadingTask = new SendContactLoadingTask();
		sendContactLoadingTask.execute();
	}
	private void preSendContact()
	{
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		// Not cancelable, so the form cannot be used while the request runs; onPostExecute
		// dismisses it for both outcomes.
		dialog.setCancelable(false);
		dialog.show();
	}
}
