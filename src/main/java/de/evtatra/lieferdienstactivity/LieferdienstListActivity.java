/*
 * Shows delivery shops for a postal code and lets the user pick another code by typing it, tapping
 * a suggestion or locating the device. onCreate starts LieferdiensteLoadingTask with the code from
 * the intent extras. That task posts the code, plus any stored session id, to the shop list URL in
 * the background, parses the XML reply into myLieferdienstFeed, and on the UI thread shows it
 * through adapter. Tapping the field switches the list to plzAdapter, and each edit refills items
 * from a bundled XML file through PLZLoadingTask; the cancel button switches back. Tapping a shop
 * opens DetailActivity, either at once or after its opening times are checked.
 */
package de.evtatra.lieferdienstactivity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evtatra.GlobalSettings;
import de.evtatra.PLZ_ListBaseAdapter;
import de.evtatra.R;
import de.evtatra.detailactivity.DetailActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lists delivery services for a postal code. Two adapters alternate on the list: adapter holds
 * shops from the server feed, and plzAdapter holds postal code suggestions from the XML resources,
 * filled into items.
 */
public class LieferdienstListActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Parsed server reply; null until a load succeeds. displayLieferdienste, onListItemClick and
	 * startDetailActivity read it, and the last two index its list by list position.
	 */
	private LieferdienstFeed myLieferdienstFeed = null;
	private LieferdienstList_ImageAdapter adapter;
	/**
	 * Collects exception text from readLieferdienste. startReadLieferdienste resets it to empty,
	 * and any non-empty value makes the task's onPostExecute show a toast instead of the list.
	 */
	private String error = "";
	/**
	 * Code currently searched: taken from the extras, from the field on Enter, or from a tapped
	 * suggestion. The cancel button writes it back into the field.
	 */
	private String plz;
	private GlobalSettings globalSettings;
	private AsyncTask<Void, Void, Void> task;
	private AsyncTask<Void, Void, Void> plzTask;
	/**
	 * dialog is shared by both loading tasks, and each task's onPostExecute dismisses whatever
	 * dialog holds at that moment; gpsdialog belongs only to locating.
	 */
	ProgressDialog dialog, gpsdialog;
	/**
	 * Suggestion strings shared with plzAdapter. read() clears and refills this same list object,
	 * and notifyDataSetChanged then redraws the adapter.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private PLZ_ListBaseAdapter plzAdapter;
	private EditText autoCompleteTextView;
	private Button abbrechen_btn;
	/**
	 * Set just before a tapped suggestion's code is written into the field, so afterTextChanged
	 * skips one suggestion search; afterTextChanged clears it after every change.
	 */
	private Boolean listClicked = false;
	private String address;
	/**
	 * locationManager and locationListener are set by getCurrentLongLat; locationManager stays
	 * null until the first locating, which onDestroy checks.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;
	private Context baseContext;
	

	private void preReadLieferdienste() {

		// A previous progress dialog is dismissed before the reference is replaced, so it does not
		// stay on screen unreachable.
		if (dialog != null)dialog.dismiss();
		// Dialogs here are built on getParent(), the embedding activity, rather than on this one.
		dialog = new ProgressDialog(getParent());
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Runs on the background thread from doInBackground. Each caught exception is appended to
	 * error instead of thrown, and myLieferdienstFeed then keeps its earlier value.
	 */
	private void readLieferdienste() {
		// Create a new HttpClient and Post Header
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(getString(R.string.getShopList_URL));

		try {
			
			// send the stored session_id along, if there is one
			String sid;
			List<NameValuePair> nameValuePairs;
			
			// Without a stored session id only plz is sent; with one, sid goes first and plz
			// second.
			if(globalSettings.getSID() == null){
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("plz",String.valueOf(plz)));
			}else{
				sid = globalSettings.getSID();
				nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("sid", sid));
				nameValuePairs.add(new BasicNameValuePair("plz",String.valueOf(plz)));
			}
			//execute HttpPost
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(postMethod);

			// Server-Response as String
			String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The whole body is held in memory before parsing; the parser reads it from these
			// bytes with UTF-8 declared as the encoding below.
			ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());

			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			LieferdienstHandler myLieferdienstHandler = new LieferdienstHandler();
			myXMLReader.setContentHandler(myLieferdienstHandler);
			InputSource myInputSource = new InputSource(baisStream);
			myInputSource.setEncoding(HTTP.UTF_8);
			myXMLReader.parse(myInputSource);
			// The feed is replaced only after the parse finishes without an exception.
			myLieferdienstFeed = myLieferdienstHandler.getFeed();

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
		}
	}

	/**
	 * Runs on the UI thread after a load without errors. It stores the server's session id for the
	 * next request and replaces adapter. An empty result still replaces the adapter and also shows
	 * a notice. With a null feed nothing changes.
	 */
	private void displayLieferdienste() {

		if (myLieferdienstFeed != null) {

			// save SessionIid
			globalSettings.setSID(myLieferdienstFeed.getSessionid());
			adapter = new LieferdienstList_ImageAdapter(this, myLieferdienstFeed.getList());
			setListAdapter(adapter);
			
			
			if(myLieferdienstFeed.getList().isEmpty()){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage("Die suche ergab leider keine Treffer, für diese Postleitzahl.");
				builder.setCancelable(false);
				// The button needs no action, because an AlertDialog closes when one of its
				// buttons is clicked.
				builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Every shop search goes through here. Clearing error first keeps failures of an earlier run
	 * from counting. A new task is created each time because an AsyncTask can be executed only
	 * once.
	 */
	private void startReadLieferdienste() {
		Log.d("test", "startReadLieferdienste");
		error = "";
		task = new LieferdiensteLoadingTask();
		task.execute();
}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lieferdienste_list);

		// globalSettings
		globalSettings = (GlobalSettings) getApplicationContext();

		// get intent-extras
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry a "plz" extra.
		plz = extras.getString("plz");

		// Built over the still empty items list, which read() fills later.
		plzAdapter = new PLZ_ListBaseAdapter(this, items);

		autoCompleteTextView = (EditText) findViewById(R.id.complete_plz);
		// The text watcher is attached further down, so this setText starts no suggestion search.
		autoCompleteTextView.setText(plz);

		abbrechen_btn = (Button) findViewById(R.id.abbrechen_btn);
		abbrechen_btn.requestFocus();

		startReadLieferdienste();
		

		// Tapping the field begins a new entry. Clearing the text fires afterTextChanged with
		// length 0, which starts no search.
		autoCompleteTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("test", "autoCompleteTextView_onClick");

				// Keyboard einblenden
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.showSoftInput(autoCompleteTextView, InputMethodManager.RESULT_SHOWN);

				autoCompleteTextView.setText("");
				autoCompleteTextView.setCursorVisible(true);
				abbrechen_btn.setVisibility(View.VISIBLE);
				setListAdapter(plzAdapter);
			}
		});

		autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("test", "autoCompleteTextView_onEditorAction");
				// Only key events with ENTER count; a call with a null event, as sent for some
				// editor actions, is ignored.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

						// Virtuelles Keyboard verschwinden lassen
						InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(autoCompleteTextView.getApplicationWindowToken(), 0);

						Log.d("test", "setOnEditorActionListener");

						// Needs at least five characters: "8033" does nothing, while "80331"
						// starts a shop search. Returning false below lets the default handling
						// run as well.
						if (autoCompleteTextView.getText().length() >= 5) {

							restartLieferdienstList(autoCompleteTextView);
							getListView().requestFocus();
							autoCompleteTextView.setCursorVisible(false);
						}
					}
				}
				return false;
			}

		});

		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				Log.d("test", "textview: " + autoCompleteTextView.getText().toString());

				// Any non-empty text reruns the suggestion search unless listClicked is set. The
				// flag is then cleared, so only the next change is skipped.
				if (autoCompleteTextView.getText().length() >= 1&&listClicked==false)startReadXML();

				listClicked = false;

			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.mypostal);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("test", "get GPSdata");
				final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				
				// Both providers off: offer the settings. Only the network provider on: warn and
				// offer GPS. Otherwise GPS is on and locating starts directly.
				if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && ! manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					//if both gps and network provider are disabled
					createGpsDisabledAlert();
				}else if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
					createNetworkGPSDisabledAlert();
				}else{
					// gps provider is enabled
					getCurrentLongLat(LieferdienstListActivity.this);
				}
			}
		});

		abbrechen_btn.setOnClickListener(this);

	}

	/**
	 * Handles the cancel button: it hides the keyboard and itself, restores the shop list and
	 * writes plz back. That setText fires the text watcher with listClicked false, so a suggestion
	 * search runs. setSelection(5) requires plz to have at least five characters.
	 */
	public void onClick(View v) {
		Log.d("test", "abbrechen");
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(autoCompleteTextView.getApplicationWindowToken(), 0);

		abbrechen_btn.requestFocus();
		abbrechen_btn.setVisibility(View.GONE);
		setListAdapter(adapter);
		autoCompleteTextView.setText(plz);
		autoCompleteTextView.setSelection(5);
	}
	
	/**
	 * Both providers are off; "Yes" opens the location settings, and no locating starts from this
	 * dialog.
	 */
	private void createGpsDisabledAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setMessage("GPS und auch die WLAN Ortung ist ausgeschaltet, wollen Sie diese aktivieren?").setCancelable(false).setPositiveButton("Ja, GPS aktivieren", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {

				// it calls the location management in android, where you can
				// enable gps
				showGpsOptions();

			}
		});
		builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only network location is on; "No" still starts locating, so the network provider alone
	 * produces the fix.
	 */
	private void createNetworkGPSDisabledAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage("Es ist nur die WLAN Ortung aktiviert, diese ist ungenau. Wollen Sie GPS aktivieren?").setCancelable(false).setPositiveButton("Ja, GPS aktivieren", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {

				// it calls the location management in android, where you can
				// enable gps
				showGpsOptions();

			}
		});
		builder.setNegativeButton("Nein, nur WLAN Ortung", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
				getCurrentLongLat(LieferdienstListActivity.this);
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Takes the new code from the field and reuses the normal search path.
	 */
	private void restartLieferdienstList(EditText textView_arg) {

		Log.d("test", "restartLieferdienstList");

		plz = textView_arg.getText().toString();

		startReadLieferdienste();
	}

	// List_OnItemClickListener
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {

		abbrechen_btn.requestFocus();
		

		// Suggestion rows contain an R.id.itemname view and shop rows do not. Only the shop branch
		// uses position as an index into myLieferdienstFeed.
		if (v.findViewById(R.id.itemname) == null) {

			// A status of "open" goes straight to the details; any other status leads to the
			// opening-time check below.
			if (myLieferdienstFeed.getItem(position).getStatus().equals("open")) {

				startDetailActivity(position);

			} else {

				Date dt_now = new Date();
				Calendar calnow = Calendar.getInstance();
				calnow.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), dt_now.getHours(), dt_now.getMinutes());

				// dt_my carries no seconds, because this Date constructor sets them to zero;
				// nowTime is its value in milliseconds.
				Date dt_my = new Date(calnow.get(Calendar.YEAR), calnow.get(Calendar.MONTH), calnow.get(Calendar.DAY_OF_MONTH), calnow.get(Calendar.HOUR_OF_DAY), calnow.get(Calendar.MINUTE));
				long nowTime = dt_my.getTime();

				// get now hour and minute
				int hours, minutes;
				hours = dt_my.getHours();
				minutes = dt_my.getMinutes();
				Log.d("test", hours + " " + minutes);

				// check time close of today; a second closing time, if set, replaces the first
				long closeTime = 0;

				// Times are expected as "HH:MM", for example "22:30" gives 22 and 30. An empty
				// value splits into a single "", so the first part is checked before parsing.
				String[] ende1 = myLieferdienstFeed.getItem(position).getZeitEnde1().trim().split(":");
				int hour_ende1, minute_ende1;

				if (!ende1[0].equals("")){

					hour_ende1 = Integer.parseInt(ende1[0]);
					minute_ende1 = Integer.parseInt(ende1[1]);

					// Start and close times are built from the same dt_now fields, giving
					// millisecond values comparable with each other.
					Date dt_close1 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_ende1,minute_ende1);
					closeTime = dt_close1.getTime();
				}

				Log.d("test", "Paso el primer ende 1: " + closeTime);

				// Example: end 1 at 14:00 and end 2 at 22:00 leave closeTime at 22:00. If both are
				// empty, closeTime stays 0.
				Date dt_close2 = new Date();
				String ende = myLieferdienstFeed.getItem(position).getZeitEnde2().trim();
				
				if (!ende.equals("")) {
					String[] ende2 = myLieferdienstFeed.getItem(position).getZeitEnde2().trim().split(":");
					int hour_ende2, minute_ende2;

					hour_ende2 = Integer.parseInt(ende2[0]);
					minute_ende2 = Integer.parseInt(ende2[1]);

					dt_close2 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_ende2, minute_ende2);
					closeTime = dt_close2.getTime();
				}

				// check time start of today
				long start_time1 = 0, start_time2 = 0;
				// Becomes true if either start time still lies after nowTime.
				boolean start_today = false;
				String start = myLieferdienstFeed.getItem(position).getZeitAnfang1().trim();
				if (!start.equals("")) {
					String[] start1 = myLieferdienstFeed.getItem(position).getZeitAnfang1().trim().split(":");

					int hour_start1, minute_start1;

					hour_start1 = Integer.parseInt(start1[0]);
					minute_start1 = Integer.parseInt(start1[1]);

					Date dt_start1 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_start1, minute_start1);
					start_time1 = dt_start1.getTime();
					if (nowTime < start_time1)
						start_today = true;
				}

				Date dt_start2 = new Date();
				start = myLieferdienstFeed.getItem(position).getZeitAnfang2().trim();
				if (!start.equals("")) {
					
					String[] start2 = myLieferdienstFeed.getItem(position).getZeitAnfang2().trim().split(":");

					int hour_start2, minute_start2;

					hour_start2 = Integer.parseInt(start2[0]);
					minute_start2 = Integer.parseInt(start2[1]);

					dt_start2 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_start2, minute_start2);
					start_time2 = dt_start2.getTime();
					
					if (nowTime < start_time2)
						start_today = true;
				}

				Log.d("test", "-------------------------");
				Log.d("test", "" + nowTime);
				Log.d("test", "" + closeTime);
				Log.d("test", "-------------------------");

				// && binds tighter than ||. With closeTime 0 the shop counts as closed
				// indefinitely. With a close time already passed and no start still ahead, it is
				// closed for the rest of the day. For example, at 23:30 with a close at 23:00 and
				// starts at 11:00 and 17:00, that second message shows. At 15:00 with a start at
				// 17:00 and a close at 23:00, pre-ordering is offered instead.
				if (closeTime < nowTime && !start_today || closeTime == 0) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					String meldung;
					
					if(closeTime == 0){
						meldung = "Der Shop ist leider auf unbestimmte Zeit geschlossen.";
					}else{
						meldung = "Der Shop hat leider den restlichen Tag geschlossen, versuchen Sie es morgen wieder!";
					}
					
					builder.setMessage(meldung);
					builder.setCancelable(false);
					builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
					builder.setMessage("Der Shop hat zurzeit geschlossen, möchten Sie vorbestellen?");
					builder.setCancelable(false);
					builder.setPositiveButton("Ja, vorbestellen", new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int id) {
							startDetailActivity(position);
						}
					});
					builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}

		} else {

			// Virtuelles Keyboard verschwinden lassen
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(autoCompleteTextView.getApplicationWindowToken(), 0);

			abbrechen_btn.setVisibility(View.GONE);

			// The first five characters of the suggestion's text become the new code, so every
			// suggestion must be at least five characters long. listClicked keeps the following
			// setText from starting a suggestion search.
			plz = ((TextView) v.findViewById(R.id.itemname)).getText().toString().substring(0, 5);
			Log.d("test", "new plz " + plz);

			listClicked = true;
			autoCompleteTextView.setText(plz);
			autoCompleteTextView.setSelection(5);
			startReadLieferdienste();

		}
	}

	/**
	 * Copies the tapped shop's fields, the feed's session id and the current plz into the extras.
	 * In test mode the shop id is a fixed value rather than the shop's own.
	 */
	private void startDetailActivity(int position) {
		Intent intent = new Intent(this, DetailActivity.class);

		// Erzeuge Bundle-Object, um die Daten an die DetailActivity zu uebergeben
		Bundle bundle = new Bundle();
		bundle.putString("keyName", myLieferdienstFeed.getItem(position).getName());
		bundle.putString("keyStrasse", myLieferdienstFeed.getItem(position).getStrasse());
		bundle.putString("keyLinkvar", myLieferdienstFeed.getItem(position).getLinkVar());
		bundle.putString("keyPlz", myLieferdienstFeed.getItem(position).getPlz());
		bundle.putString("keyLogo", myLieferdienstFeed.getItem(position).getLogo());

		// Add current sessionid to bundle
		bundle.putString("sessionid", myLieferdienstFeed.getSessionid());

		// Add Lieferdienst-ShopID to bundle, a fixed shop in test mode
		if (!globalSettings.testModus)bundle.putString("shopid", myLieferdienstFeed.getItem(position).getLieferdienstID());
		else bundle.putString("shopid", "2279");

		Log.d("test", "plz " + plz);
		bundle.putString("plz", plz);		
		

		// Fuege Bundle-Object als Extra hinzu
		intent.putExtras(bundle);

		// Starte DetailActivity
		startActivity(intent);
	}

	/**
	 * The same listener is registered for network and GPS with zero minimum time and distance. The
	 * first fix from either provider ends locating, because the listener removes itself after
	 * geocoding. The context is kept in baseContext for the Geocoder.
	 */
	private void getCurrentLongLat(Context context) {

		Log.d("test", "Lieferdienst_getLongLat");

		gpsdialog = new ProgressDialog(getParent());
		gpsdialog.setMessage("Ihre Position wird ermittelt...");
		gpsdialog.setIndeterminate(true);
		gpsdialog.setCancelable(true);
		// Cancelling the dialog stops locating.
		gpsdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				locationManager.removeUpdates(locationListener);
			}
		});
		gpsdialog.show();

		baseContext = context;

		// Aquire a reference to the system Location Manager
		locationManager = (LocationManager) baseContext.getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {

				getLocationFromLatLong(location);

				locationManager.removeUpdates(locationListener);
			}
		};

		// Register the listener with the Location Manager to receive location updates
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

	}

	/**
	 * Reverse-geocodes the fix with at most one result. postalcode stays "" when no address comes
	 * back, and becomes null when the address has no postal code. Only null takes the retry
	 * branch.
	 */
	private void getLocationFromLatLong(Location location) {

		Geocoder geoCoder = new Geocoder(baseContext, Locale.getDefault());
		try {

			List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

			String postalcode = "";
			if (addresses.size() > 0) {

				Log.d("test", addresses.get(0).toString());

				postalcode = addresses.get(0).getPostalCode();
			}

			if(postalcode == null){
				
				gpsdialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage("Die Ortung hat leider keine Ergebnisse ergeben, versuchen sie es noch einmal.").setCancelable(false).setPositiveButton("Ja, nochmal Orten", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// A retry starts a whole new locating, with its own dialog and listener.
						getCurrentLongLat(LieferdienstListActivity.this);
					}
				});
				builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}else{
				
				Log.d("test", "adresse: " + postalcode);
				address = postalcode;
				// Setting the located code goes through the text watcher, which starts a
				// suggestion search. The field keeps the code and the suggestion list is shown.
				autoCompleteTextView.setText(address);
	
				// open keyboard
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(autoCompleteTextView, InputMethodManager.RESULT_SHOWN);
	
				autoCompleteTextView.setCursorVisible(true);
				abbrechen_btn.setVisibility(View.VISIBLE);
				abbrechen_btn.requestFocus();
				setListAdapter(plzAdapter);
				gpsdialog.dismiss();
			}

		} catch (IOException e) {
			// No address service: the dialog closes and the user is told.
			e.printStackTrace();
			gpsdialog.dismiss();
			Toast.makeText(this, "Die Ortung hat leider keine Ergebnisse ergeben, versuchen sie es noch einmal.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Like preReadLieferdienste, but it does not dismiss an earlier dialog before replacing the
	 * reference.
	 */
	private void preRead() {

		dialog = new ProgressDialog(getParent());
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Collects up to 30 codes that start with the typed text. For example, "803" reads plz_array_8
	 * and keeps items beginning with "803" until 30 are found or the document ends. Every
	 * exception is caught and logged: a non-digit first character fails before items is cleared,
	 * and an item shorter than the typed text ends the scan with the matches found so far.
	 */
	private void read() {

		String plz = autoCompleteTextView.getText().toString();
		int count = 0;
		try {

			// Assigned up front so xpp is definitely set; the switch then covers every digit from
			// 0 to 9.
			XmlPullParser xpp = getResources().getXml(R.xml.plz_array_0);

			// pick the postal code file by the first digit
			switch (Integer.parseInt(plz.substring(0, 1))) {
			case 0:
				xpp = getResources().getXml(R.xml.plz_array_0);
				break;
			case 1:
				xpp = getResources().getXml(R.xml.plz_array_1);
				break;
			case 2:
				xpp = getResources().getXml(R.xml.plz_array_2);
				break;
			case 3:
				xpp = getResources().getXml(R.xml.plz_array_3);
				break;
			case 4:
				xpp = getResources().getXml(R.xml.plz_array_4);
				break;
			case 5:
				xpp = getResources().getXml(R.xml.plz_array_5);
				break;
			case 6:
				xpp = getResources().getXml(R.xml.plz_array_6);
				break;
			case 7:
				xpp = getResources().getXml(R.xml.plz_array_7);
				break;
			case 8:
				xpp = getResources().getXml(R.xml.plz_array_8);
				break;
			case 9:
				xpp = getResources().getXml(R.xml.plz_array_9);
				break;
			}

			items.clear();

			while (count != 30) {
				// pull through the document
				if (xpp.getEventType() == XmlPullParser.START_TAG) {

					String name = xpp.getName();
					if (name.equals("item")) {

						String item = xpp.nextText();
						// Compares the item's prefix of the same length as the typed text, so
						// "80331 München" matches "803".
						if (item.substring(0, plz.length()).equals(plz)) {

							items.add(item);
							count++;
						}
					}
				}

				if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) return;

				// After nextText the parser sits on the item's end tag; next() moves on from
				// there.
				xpp.next();
			}

		} catch (Throwable t) {
			Log.d("test", t.toString());
		}
	}

	/**
	 * A new task is created on each call, since an AsyncTask can run only once.
	 */
	private void startReadXML() {
		Log.d("test", "startReadXML");

		plzTask = new PLZLoadingTask();
		plzTask.execute();
	}

	/**
	 * read() fills items on the UI thread, where the list reads them. The suggestion adapter is
	 * notified and the dialog dismissed afterwards on the UI thread.
	 */
	public class PLZLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			preRead();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Nothing runs off the UI thread, so onPostExecute follows the dialog from
			// onPreExecute and does all the reading.
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(Void result) {
			
			Log.d("test", "onPostExecute");
			
			read();
			plzAdapter.notifyDataSetChanged();
			dialog.dismiss();
		}

	}

	/**
	 * Shows the dialog before the request, does network and parsing in the background, and then
	 * either reports an error or shows the result. Both branches dismiss the dialog.
	 */
	public class LieferdiensteLoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {

			preReadLieferdienste();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			readLieferdienste();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void result) {

			// On an error the current list and adapter stay as they were.
			if (error.length() != 0) {
				dialog.dismiss();
				Toast.makeText(LieferdienstListActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
			} else {
				displayLieferdienste();
				dialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("test","onResume");
		// Each time the screen returns, focus moves to the postal code field.
		autoCompleteTextView.requestFocus();
	}

	/** Locating ends with the screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationManager is null if locating never started; otherwise any request still active is
		// stopped here.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

}
