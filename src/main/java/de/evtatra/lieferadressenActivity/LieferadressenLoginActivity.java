/*
 * Login screen for the address list. It posts username, password and any session id to the profile
 * URL on a background task and parses the XML reply. When a feed comes back, it puts the session
 * id, user id and credentials into the application object, also saves them to preferences when the
 * checkbox is ticked, and finishes. Saved credentials prefill the fields and start an automatic
 * login in onCreate. Enter in the username field moves focus to the password field, and Enter
 * there clicks the submit button.
 */
package de.evtatra.lieferadressenActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import de.evtatra.GlobalSettings;
import de.evtatra.ProfileFeed;
import de.evtatra.ProfileHandler;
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

public class LieferadressenLoginActivity extends Activity implements View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

	private EditText user, pass;
	private Button button;
	private CheckBox myCheckbox;
	/**
	 * Taken once in onCreate and reused by onCheckedChanged; displayProfile replaces it with a
	 * fresh editor before saving.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private String userData, passData;
	ProgressDialog dialog;
	private ProfileFeed myProfileFeed = null;
	private GlobalSettings globalSettings;
	private String error = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lieferadressen_login);
		globalSettings = (GlobalSettings) getApplicationContext();
		user = (EditText) findViewById(R.id.username);
		pass = (EditText) findViewById(R.id.password);
		myCheckbox = (CheckBox) findViewById(R.id.checkbox);
		button = (Button) findViewById(R.id.submit);
		user.setOnKeyListener(this);
		pass.setOnKeyListener(this);
		myCheckbox.setOnCheckedChangeListener(this);
		prefs = getSharedPreferences("de.evtatra_preferences", Context.MODE_PRIVATE);
		editor = prefs.edit();
		userData = prefs.getString("username", "");
		passData = prefs.getString("password", "");
		user.setText(userData);
		pass.setText(passData);
		// An empty saved username puts the screen in the logged-out state. Otherwise the stored
		// login is treated as remembered, so the checkbox starts ticked.
		if (userData.equals("")) {
			button.setText("Einloggen");
			myCheckbox.setChecked(false);
			globalSettings.setLogged_in(false);
		} else {
			button.setText("Ausloggen");
			myCheckbox.setChecked(true);
			// The saved login is sent to the server, which starts the session.
			startReadProfile();
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true only for an Enter key-down in one of the two fields, which consumes it;
		// every other key returns false so normal typing goes through.
		boolean handled = true;
		if (v.getId() == R.id.username) {

			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

				pass.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(pass, InputMethodManager.SHOW_IMPLICIT);
				return handled;
			}
		} else if (v.getId() == R.id.password) {

			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

				// Fires the submit button's click handling, the same as tapping it.
				button.performClick();
				return handled;
			}
		} else {
			Log.d("test", "nix");
		}
		return false;
	}

	/**
	 * Starts a new profile request with the current field texts, whatever the button's label.
	 */
	public void loginBtnPressed(View v) {
		Log.d("test", "loginBtnPressed");
		startReadProfile();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unticking removes every key in the shared preferences file, including "userid", not just
		// the credentials. LieferadressenActivity reads the same file and will then fall back to
		// the application object.
		if (!isChecked) {
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Same request and parse as in LieferadressenActivity, but the credentials are read from the
	 * text fields at the moment the task runs. Nothing is copied into the application object here;
	 * displayProfile does that.
	 */
	private void readProfile() {
		HttpClient httpClient = new DefaultHttpClient();
		final HttpPost postMethod = new HttpPost(getString(R.string.profile_URL));

		try {
			String sid = globalSettings.getSID();
			List<NameValuePair> nameValuePairs;
			if (sid == null) {
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("username", user.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", pass.getText().toString()));
			} else {
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("sid", sid));
				nameValuePairs.add(new BasicNameValuePair("username", user.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("password", pass.getText().toString()));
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
			// Any reply that parses counts as a login here; displayProfile then checks only
			// whether a feed was returned.
			myProfileFeed = myProfileHandler.getFeed();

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
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Clears error so that only failures from this run reach onPostExecute.
	 */
	private void startReadProfile() {
		error = "";
		new ProfileLoadingTask().execute();
	}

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

	/**
	 * The credentials are written to preferences only when the checkbox is ticked, so the next
	 * onCreate logs in automatically. They always go into the application object, so the address
	 * list works for the rest of the session even if they were not saved.
	 */
	private void displayProfile() {
		if (myProfileFeed != null) {
			Log.d("test", "eingeloggt " + myProfileFeed.getUserid().toString());
			if (myCheckbox.isChecked()) {
				Log.d("test", "myCheckbox.isChecked() " + user.getText().toString());
				editor = prefs.edit();
				editor.putString("userid", myProfileFeed.getUserid());
				editor.putString("username", user.getText().toString());
				editor.putString("password", pass.getText().toString());
				editor.commit();
			}
			// Once stored, later readProfile calls in both activities send this value as "sid".
			globalSettings.setSID(myProfileFeed.getSessionid());
			globalSettings.setUserID(myProfileFeed.getUserid());
			globalSettings.setUsername(user.getText().toString());
			globalSettings.setPassword(pass.getText().toString());
			globalSettings.setLogged_in(true);
			button.setText("Ausloggen");
			Toast.makeText(this, "Sie sind nun angemeldet!", Toast.LENGTH_SHORT).show();
			// Closing returns to LieferadressenActivity, whose onResume picks up the new
			// credentials and loads the addresses.
			login();
		} else {
			Log.d("test", "nicht eingeloggt");
			// With no feed, both fields are emptied and the screen stays open for another try.
			user.setText("");
			pass.setText("");
			button.setText("Einloggen");
			Toast.makeText(this, "Der Anmeldedaten waren falsch!", Toast.LENGTH_SHORT).show();
		}
	}

	public void login() {
		Log.d("test", "info_btn_clicked");
		this.finish();
	}

	public void back_clicked(View view) {
		finish();
	}

	public class ProfileLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// On a network or parse error the fields are left as typed, and only a toast is shown.
			if (error.length() != 0) {
				dialog.dismiss();
				Toast.makeText(LieferadressenLoginActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
			} else {
				displayProfile();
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

}
