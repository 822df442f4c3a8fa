/*
 * Lets the user pick a saved delivery address or type a new one, then stores the chosen address in
 * the shared application object and closes. On each resume it reads the login from the preferences
 * file, falling back to the application object. With a login it runs a background task that posts
 * the credentials, plus any session id, to the profile URL, parses the XML reply into a feed, and
 * lists the feed's addresses with a footer row for manual entry. Without a login it lists two
 * fixed rows, "Login" and "Adresse eingeben". Rows are told apart by the text of a hidden
 * TextView, and the manual-entry form is the ViewFlipper's next page.
 */
package de.evtatra.lieferadressenActivity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.evtatra.AdressItem;
import de.evtatra.GlobalSettings;
import de.evtatra.ProfileFeed;
import de.evtatra.ProfileHandler;
import de.evtatra.ProfileItem;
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

public class LieferadressenActivity extends ListActivity {

	private GlobalSettings globalSettings;
	/**
	 * Written by readProfile on the worker thread and read by displayProfile, onListItemClick and
	 * MyAdressAdapter; stays null until a parse succeeds, and a failed load leaves the previous
	 * feed in place.
	 */
	private ProfileFeed myProfileFeed = null;
	ProgressDialog dialog;
	private MyAdressAdapter adressAdapter;
	private MyLoginAdapter loginAdapter;
	private SharedPreferences prefs;
	private String user, pass;
	private ViewFlipper viewflipper;
	/**
	 * Collects exception texts from readProfile; startReadProfile resets it, and onPostExecute
	 * treats any non-empty value as a failed load.
	 */
	private String error = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lieferadressen);
		globalSettings = (GlobalSettings) getApplicationContext();
		viewflipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Same preferences file that LieferadressenLoginActivity writes username and password into
		// when its checkbox is ticked.
		prefs = getSharedPreferences("de.evtatra_preferences", Context.MODE_PRIVATE);
		TextView plzView = (TextView) findViewById(R.id.Plz);
		plzView.setText(String.valueOf(globalSettings.getPlz()));
		user = prefs.getString("username", "");
		pass = prefs.getString("password", "");
		// An empty saved username means nothing was stored, so the credentials held by the
		// application object for the current session are used instead.
		if (user.equals("")) {
			user = globalSettings.getUsername();
			pass = globalSettings.getPassword();
		}
	}

	/**
	 * Runs on the AsyncTask worker thread: posts the form fields, reads the whole body as a UTF-8
	 * string, SAX-parses it through ProfileHandler and keeps the resulting feed; each caught
	 * exception is appended to error rather than thrown.
	 */
	private void readProfile() {
		HttpClient httpClient = new DefaultHttpClient();
		final HttpPost postMethod = new HttpPost(getString(R.string.profile_URL));

		try {
			String sid = globalSettings.getSID();
			List<NameValuePair> nameValuePairs;
			// Without a session id only username and password are sent; with one, "sid" goes
			// first, followed by the same credentials. The capacity of 2 is only an initial size,
			// and the list grows to three entries.
			if (sid == null) {
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", user));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
			} else {
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("sid", sid));
				nameValuePairs.add(new BasicNameValuePair("username", user));
				nameValuePairs.add(new BasicNameValuePair("password", pass));
			}

			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			final HttpResponse response = httpClient.execute(postMethod);

			final String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
			// Create a SAX Parser
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// Create a ProfileHandler
			final ProfileHandler myProfileHandler = new ProfileHandler();
			// Assign the handler to the XMLReader
			myXMLReader.setContentHandler(myProfileHandler);
			// Finally, begin parsing the XML document
			InputSource myInputSource = new InputSource(baisStream);
			myInputSource.setEncoding("UTF-8");
			myXMLReader.parse(myInputSource);
			myProfileFeed = myProfileHandler.getFeed();
			// Copies the parsed user id into the shared application object.
			globalSettings.setUserID(myProfileFeed.getUserid());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			error = error + e.toString();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			error = error + e.toString();
		} catch (SAXException e) {
			e.printStackTrace();
			error = error + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			error = error + e.toString();
		} finally {
			// Runs on success and on failure; a new client is built on every call, so its
			// connections are released here each time.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Clears error before each run so that an earlier failure is not reported again; the task then
	 * calls preReadProfile, readProfile and onPostExecute in that order.
	 */
	private void startReadProfile() {
		error = "";
		new ProfileLoadingTask().execute();
	}

	/**
	 * Because onResume can start a load repeatedly, any earlier dialog is dismissed before the
	 * reference is replaced. The dialog cannot be cancelled, so it blocks the screen until
	 * onPostExecute dismisses it.
	 */
	private void preReadProfile() {
		// check if the dialog have been started, if so stop it.
		if (dialog != null)
			dialog.dismiss();

		// Start the ProgressDialog
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void displayProfile() {
		if (myProfileFeed != null) {
			// add footer row for entering a new address
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.lieferadressen_footer_row, null);

			// Added once: the profile is loaded again on every resume.
			if (getListView().getFooterViewsCount() == 0)
				this.getListView().addFooterView(ll);

			TextView textview = (TextView) ll.findViewById(R.id.name);
			TextView hiddenID = (TextView) ll.findViewById(R.id.hiddenID);

			textview.setText("Adresse eingeben");
			// This hidden text is the key onListItemClick matches to flip to the entry form.
			hiddenID.setText("Adresse eingeben");

			// The footer is not part of the adapter, so address rows take positions 0 to size-1
			// and the footer follows them. The layout id passed here is not the one getView
			// inflates for address rows.
			adressAdapter = new MyAdressAdapter(this, R.layout.lieferadressen_footer_row, myProfileFeed.getList());

			setListAdapter(adressAdapter);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The Login row opens the login screen and the entry row flips to the form. Any other row
		// is an address, selectable only when its disabled label is GONE. Position indexes the
		// feed list directly, which holds because address rows come before the footer.
		TextView hiddenId = (TextView) v.findViewById(R.id.hiddenID);
		TextView disabled = (TextView) v.findViewById(R.id.disabled);
		if (hiddenId.getText().equals("Login")) {
			Intent intent = new Intent(this, LieferadressenLoginActivity.class);
			startActivity(intent);
		} else if (hiddenId.getText().equals("Adresse eingeben")) {
			viewflipper.showNext();
		} else if (disabled.getVisibility() == View.GONE) {
			// Copies the address fields into a fresh AdressItem, hands it to the application
			// object and closes the screen; no newsletter value is set on this path.
			AdressItem adress = new AdressItem();
			adress.setAnrede(myProfileFeed.getList().get(position).getAnrede());
			adress.setVorname(myProfileFeed.getList().get(position).getVorname());
			adress.setNachname(myProfileFeed.getList().get(position).getNachname());
			adress.setFirma(myProfileFeed.getList().get(position).getFirma());
			adress.setStrasse(myProfileFeed.getList().get(position).getStrasse());
			adress.setHausnr(myProfileFeed.getList().get(position).getHausnr());
			adress.setLage(myProfileFeed.getList().get(position).getLage());
			adress.setPlz(myProfileFeed.getList().get(position).getPlz());
			adress.setOrt(myProfileFeed.getList().get(position).getOrt());
			adress.setVorwahl(myProfileFeed.getList().get(position).getVorwahl());
			adress.setRufnummer(myProfileFeed.getList().get(position).getRufnummer());
			adress.setEmail(myProfileFeed.getList().get(position).getEmail());
			globalSettings.setAdress(adress);
			finish();

		}
	}

	/**
	 * Public with a View parameter, the form a layout onClick attribute can refer to.
	 */
	public void back_clicked(View view) {
		finish();
	}

	/**
	 * Also runs on return from LieferadressenLoginActivity, which may have just saved or set
	 * credentials, so they are read again before deciding what to list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		user = prefs.getString("username", "");
		pass = prefs.getString("password", "");
		if (user.equals("")) {
			Log.d("test", "Lieferadresseen user.equals");
			user = globalSettings.getUsername();
			pass = globalSettings.getPassword();
		}

		if (!user.equals("")) {
			Log.d("test", "load lieferadressen " + user);
			startReadProfile();
		} else {
			// Without credentials the list holds these two fixed entries; MyLoginAdapter puts each
			// text into both the visible and the hidden view, and onListItemClick matches on the
			// hidden one.
			ArrayList<String> loginArray = new ArrayList<String>();
			loginArray.add("Login");
			loginArray.add("Adresse eingeben");
			Log.d("test", loginArray.get(0));
			loginAdapter = new MyLoginAdapter(this, R.layout.lieferadressen_footer_row, loginArray);

			this.setListAdapter(loginAdapter);
		}
	}

	/**
	 * Returns from the entry form to the list page of the flipper.
	 */
	public void zurück_clicked(View view) {
		viewflipper.showPrevious();
	}

	/**
	 * Builds an address from the form. The salutation is "Herr" when radio1 is checked and "Frau"
	 * otherwise. The postcode is not typed in but comes from the application object, and the
	 * newsletter flag is stored as "1" or "0".
	 */
	public void fertig_clicked(View view) {
		RadioButton herr = (RadioButton) findViewById(R.id.radio1);

		EditText vorname = (EditText) findViewById(R.id.Vorname);
		EditText nachname = (EditText) findViewById(R.id.Nachname);
		EditText firma = (EditText) findViewById(R.id.Firma);
		EditText strasse = (EditText) findViewById(R.id.Strasse);
		EditText hausnummer = (EditText) findViewById(R.id.Hausnummer);
		EditText lage = (EditText) findViewById(R.id.Lage);
		EditText ort = (EditText) findViewById(R.id.Ort);
		EditText vorwahl = (EditText) findViewById(R.id.Vorwahl);
		EditText rufnummer = (EditText) findViewById(R.id.Rufnummer);
		EditText email = (EditText) findViewById(R.id.Email);

		RadioButton newsletterJa = (RadioButton) findViewById(R.id.newsletter_radio1);

		AdressItem adress = new AdressItem();
		if (herr.isChecked()) {
			adress.setAnrede("Herr");
		} else {
			adress.setAnrede("Frau");
		}
		adress.setVorname(vorname.getText().toString());
		adress.setNachname(nachname.getText().toString());
		adress.setFirma(firma.getText().toString());
		adress.setStrasse(strasse.getText().toString());
		adress.setHausnr(hausnummer.getText().toString());
		adress.setLage(lage.getText().toString());
		adress.setPlz(String.valueOf(globalSettings.getPlz()));
		adress.setOrt(ort.getText().toString());
		adress.setVorwahl(vorwahl.getText().toString());
		adress.setRufnummer(rufnummer.getText().toString());
		adress.setEmail(email.getText().toString());
		if (newsletterJa.isChecked()) {
			adress.setNewsletter("1");
		} else {
			adress.setNewsletter("0");
		}
		// Every field listed here is required, while Firma and Lage may be left empty. On a
		// missing field the dialog's button only closes it, and the form stays open with its input
		// intact.
		if (adress.getVorname().equals("") || adress.getNachname().equals("") || adress.getStrasse().equals("") || adress.getHausnr().equals("") || adress.getPlz().equals("") || adress.getOrt().equals("") || adress.getVorwahl().equals("")
				|| adress.getRufnummer().equals("") || adress.getEmail().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie müssen alle Pflichtfelder ausfüllen!");
			builder.setCancelable(false);
			builder.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		} else {
			globalSettings.setAdress(adress);
			finish();
		}
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground performs the network
	 * load, and onPostExecute either reports an error or fills the list. All three share error,
	 * dialog and myProfileFeed with the activity.
	 */
	public class ProfileLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// On failure the list keeps whatever adapter it had before, and only a toast is shown.
			if (error.length() != 0) {
				dialog.dismiss();
				Toast.makeText(LieferadressenActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
			} else {
				displayProfile();
				if (dialog != null)
					dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			preReadProfile();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			readProfile();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Shows one footer-style row per string, with the same text in both the name and the hidden
	 * id, and reuses convertView when one is supplied.
	 */
	public class MyLoginAdapter extends ArrayAdapter<String> {

		private ArrayList<String> list;

		public MyLoginAdapter(Context context, int textViewResourceId, ArrayList<String> list) {
			super(context, textViewResourceId, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {

				row = getLayoutInflater().inflate(R.layout.lieferadressen_footer_row, parent, false);
			}

			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(list.get(position));
			TextView hiddenID = (TextView) row.findViewById(R.id.hiddenID);
			hiddenID.setText(list.get(position));

			return row;
		}
	}

	/**
	 * Reads row data from myProfileFeed rather than from the adapter's own items; these match
	 * because displayProfile passes myProfileFeed.getList() to the constructor.
	 */
	public class MyAdressAdapter extends ArrayAdapter<ProfileItem> {

		public MyAdressAdapter(Context context, int textViewResourceId, List<ProfileItem> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {

				row = getLayoutInflater().inflate(R.layout.lieferadressen_row, parent, false);
			}

			TextView name = (TextView) row.findViewById(R.id.name);
			TextView road = (TextView) row.findViewById(R.id.road);
			TextView zip = (TextView) row.findViewById(R.id.zip);
			TextView disabled = (TextView) row.findViewById(R.id.disabled);

			name.setText(myProfileFeed.getList().get(position).getAnrede() + " " + myProfileFeed.getList().get(position).getVorname() + " " + myProfileFeed.getList().get(position).getNachname());
			road.setText(myProfileFeed.getList().get(position).getStrasse() + " " + myProfileFeed.getList().get(position).getHausnr());
			zip.setText(myProfileFeed.getList().get(position).getPlz() + " " + myProfileFeed.getList().get(position).getOrt());
			// The label appears when the address postcode does not equal the selected one and the
			// delivery type is not "Abholung". For example, under delivery an address with another
			// postcode shows "Nicht auswählbar für " plus the selected postcode, and
			// onListItemClick ignores taps on it. Under "Abholung" every address stays selectable.
			if (!(myProfileFeed.getList().get(position).getPlz().equals(globalSettings.getPlz())) && !globalSettings.getLieferart().equals("Abholung")) {
				disabled.setVisibility(View.VISIBLE);
				disabled.setText("Nicht auswählbar für " + globalSettings.getPlz());
			} else {
				disabled.setVisibility(View.GONE);
			}

			return row;
		}
	}

}
