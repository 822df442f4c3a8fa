/*
 * Lets the user pick a postal code and opens the delivery-service list for it, by typed entry, by
 * choosing from suggestions, or by locating the device. Each text change starts a PLZLoadingTask,
 * which shows a progress dialog and then, on the UI thread, refills the items list shared with
 * PLZ_ListBaseAdapter with up to 50 codes from a bundled XML resource. Pressing Enter with at
 * least five characters, or tapping a suggestion, passes the code to the parent TabGroupActivity.
 * The location button checks which providers are enabled, may offer the system location settings,
 * then listens on both network and GPS. The first fix is reverse-geocoded and its postal code is
 * written into the field, which starts a new suggestion search. Dialogs and child activities are
 * built on getParent(), so this activity must run inside a TabGroupActivity.
 */
package de.evtatra;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.evtatra.lieferdienstactivity.LieferdienstListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class HomeActivity extends Activity implements View.OnClickListener
{
    /**
     * Context passed to getCurrentLongLat, kept so getLocationFromLatLong can build its Geocoder
     * later.
     */
    private Context baseContext;
    private EditText textView;
    private ListView completePLZList;
    private Button abbrechen_btn;
    /**
     * The same list object is handed to the adapter in onCreate. read() clears and refills it in
     * place, so the list view shows new content only after notifyDataSetChanged.
     */
    private ArrayList<String> items = new ArrayList<String>();

    ProgressDialog dialog;
    ProgressDialog gpsdialog;

    /**
     * Both stay null until the first locating run, which is why onDestroy checks before removing
     * updates.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;
    private PLZ_ListBaseAdapter adapter;
    private AsyncTask<Void, Void, Void> task;
    /**
     * Last postal code found by geocoding; it is written into the text field.
     */
    private String address;
    /**
     * Stays true until the field is tapped once, so the focus the field gets when the screen opens
     * does not yet show the suggestion list.
     */
    private Boolean firstRun = true;

    public void onStop()
    {
        super.onStop();
        // Clearing fires afterTextChanged, but with length 0, so no XML read starts.
        textView.setText("");
    }
    
    /** Locating ends with the screen. */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        textView = (EditText) findViewById(R.id.complete_plz);
        completePLZList = ((ListView) findViewById(R.id.complete_list));
        abbrechen_btn = ((Button) findViewById(R.id.abbrechen_btn));

        adapter = new PLZ_ListBaseAdapter(this, items);
        completePLZList.setAdapter(adapter);

        textView
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener()
                {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (hasFocus && !firstRun)
                        {
                            Log.d("test", "onfocus");
                            completePLZList.setVisibility(View.VISIBLE);
                            abbrechen_btn.setVisibility(View.VISIBLE);
                        }
                    }
                });

        textView.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.d("test", "onClick");
                completePLZList.setVisibility(View.VISIBLE);
                abbrechen_btn.setVisibility(View.VISIBLE);
                firstRun = false;
            }
        });

        textView
                .setOnEditorActionListener(new TextView.OnEditorActionListener()
                {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event)
                    {
                        boolean handled = false;
                        Log.d("test", "onEditorAction");

                        // Only an Enter key event is handled here. A null event or any other key
                        // returns false, so the default editor handling still runs.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        {
                            InputMethodManager in =
                                    (InputMethodManager) HomeActivity.this
                                            .getSystemService(INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(
                                    textView.getApplicationWindowToken(), 0);
                            Log.d("test", "setOnEditorActionListener");
                            // Shorter input only hides the keyboard and consumes the key. For
                            // example, "8033" opens nothing.
                            if (textView.getText().length() >= 5)
                            {
                                openLieferdienstListActivity(textView.getText()
                                        .toString());
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });

        // Button for Locating Coordinates
        ImageButton button = (ImageButton) findViewById(R.id.mypostal);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("test", "get GPSdata");
                LocationManager locManager =
                        (LocationManager) HomeActivity.this
                                .getSystemService(Context.LOCATION_SERVICE);
                // There are three cases: no provider at all, network only (the user is warned that
                // it is imprecise), or GPS enabled, which locates straight away.
                if (!locManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && !locManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    // no Network and no gps available
                    createGpsDisabledAlert();
                }
                else if (!locManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)
                        && locManager
                                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                {
                    // only Network available
                    createNetworkGPSDisabledAlert();

                }
                else
                {
                    // gps available
                    getCurrentLongLat(HomeActivity.this);
                }

            }
        });

        abbrechen_btn.setOnClickListener(this);
        textView.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable s)
            {
                Log.d("test", textView.getText().toString());
                // Every non-empty change starts a new task. Deleting the text to empty leaves the
                // previous suggestions in place.
                if (textView.getText().length() >= 1)
                {
                    startReadXML();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
        });

        completePLZList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Log.d("test", "onItemClick");
                InputMethodManager in =
                        (InputMethodManager) HomeActivity.this
                                .getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(
                        textView.getApplicationWindowToken(), 0);
                TextView name = (TextView) view.findViewById(R.id.itemname);
                // The first five characters of the row text are taken as the postal code, so every
                // row text must be at least five characters long or substring throws.
                Log.d("test", name.getText().toString().substring(0, 5));
                openLieferdienstListActivity(name.getText().toString()
                        .substring(0, 5));
            }
        });

    }

    /**
     * Handles the cancel button, the only view registered with this listener. It hides the
     * keyboard and the list, and requests focus on the button before hiding it, which takes focus
     * away from the field so a later focus change there shows the list again.
     */
    @Override
    public void onClick(View v)
    {
        Log.d("test", "abbrechen");
        InputMethodManager in =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
        completePLZList.setVisibility(View.GONE);
        abbrechen_btn.requestFocus();
        abbrechen_btn.setVisibility(View.GONE);
    }

    private void createGpsDisabledAlert()
    {
        // The parent activity is used as the dialog context because this activity is hosted inside
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setMessage(
                "GPS und auch die WLAN Ortung ist ausgeschaltet, wollen Sie diese aktivieren?")
                .setCancelable(false)
                .setPositiveButton("Ja, GPS aktivieren",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                HomeActivity.this.showGpsOptions();
                            }
                        });
        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void createNetworkGPSDisabledAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setMessage(
                "Es ist nur die WLAN Ortung aktiviert, "
                        + "diese ist ungenau. Wollen Sie GPS aktivieren?")
                .setCancelable(false)
                .setPositiveButton("Ja, GPS aktivieren",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                HomeActivity.this.showGpsOptions();
                            }
                        });
        builder.setNegativeButton("Nein, nur WLAN Ortung",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        // Declining GPS still locates. getCurrentLongLat registers with both
                        // providers, and only the network one is on.
                        getCurrentLongLat(HomeActivity.this);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showGpsOptions()
    {
        Intent gpsOptionsIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    private void openLieferdienstListActivity(String plz)
    {
        // The "plz" extra carries the five-or-more-character code to the list screen. The cast
        // below requires the parent to be a TabGroupActivity.
        Intent myIntent = new Intent(getParent(), LieferdienstListActivity.class);
        myIntent.putExtra("plz", plz);

        ((TabGroupActivity) getParent()).startChildActivity(
                "LieferdienstListActivity", myIntent);
    }

    /**
     * Shows a cancelable progress dialog and registers one new listener with both providers, at
     * zero minimum time and distance. The first fix handled removes that listener from both, so
     * each call geocodes one position unless cancelled first.
     */
    private void getCurrentLongLat(Context context)
    {
        Log.d("test", "HomeActivity_getLongLat");
        gpsdialog = new ProgressDialog(this.getParent());
        gpsdialog.setMessage("Ihre Position wird ermittelt...");
        gpsdialog.setIndeterminate(true);
        gpsdialog.setCancelable(true);
        // Cancelling the dialog stops locating.
        gpsdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // Cancelling the dialog unregisters the listener created by the same call.
                locationManager.removeUpdates(locationListener);
            }
        });
        gpsdialog.show();

        baseContext = context;
        locationManager =
                (LocationManager) baseContext
                        .getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener()
        {
            public void onLocationChanged(Location location)
            {
                // Called when a new location is found.
                getLocationFromLatLong(location);
                // Removal comes after geocoding, so the retry dialog's new call has already
                // replaced locationListener and registered its own listener when this line runs.
                locationManager.removeUpdates(locationListener);
            }

            public void onStatusChanged(String provider, int status,
                    Bundle extras)
            {
            }

            public void onProviderEnabled(String provider)
            {
            }

            public void onProviderDisabled(String provider)
            {
            }
        };

        // Register the listener with the Location Manager to receive location
        // updates
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
                0, locationListener);
    }

    // ermittelt durch Long und LatValue den postalcode mit Geocoder
    private void getLocationFromLatLong(Location location)
    {
        // Asks for at most one address for the fix's coordinates.
        Geocoder geoCoder = new Geocoder(baseContext, Locale.getDefault());
        String postal = "";
        try
        {
            List<Address> addresses =
                    geoCoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
            if (addresses.size() > 0)
            {
                Log.d("test", addresses.get(0).toString());
                postal = addresses.get(0).getPostalCode();
            }

            // postal stays empty when no address comes back, and getPostalCode() may itself return
            // null. Both lead to the retry dialog.
            if (postal == null || postal.length() == 0)
            {
                Log.d("test", "postal null");
                gpsdialog.dismiss();
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getParent());
                builder.setMessage(
                        "Die Ortung hat leider keine Ergebnisse ergeben, versuchen sie es noch einmal.")
                        .setCancelable(false)
                        .setPositiveButton("Ja, nochmal Orten",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                            int id)
                                    {
                                        // A retry runs the whole locating sequence again,
                                        // including a new progress dialog.
                                        getCurrentLongLat(HomeActivity.this);
                                    }
                                });
                builder.setNegativeButton("Nein",
                        new DialogInterface.OnClickListener()
                        {
                            // Left empty: the dialog closes on its own when either button is
                            // pressed.
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                Log.d("test", "postal " + postal);

                gpsdialog.dismiss();

                // set Edittext with result Postalcode
                address = postal;
                InputMethodManager mgr =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard and list are shown before setText, which fires the TextWatcher, so
                // the suggestions for the found code are loaded and shown straight away.
                mgr.showSoftInput(textView, InputMethodManager.SHOW_FORCED);
                completePLZList.setVisibility(View.VISIBLE);
                abbrechen_btn.setVisibility(View.VISIBLE);
                textView.setText(address);
            }

        }
        catch (IOException e)
        {
            // No address service: the dialog closes and the user is told.
            e.printStackTrace();
            // The progress dialog still closes when geocoding fails, so the screen is not left
            // blocked.
            gpsdialog.dismiss();
            Toast.makeText(this, "Die Ortung hat leider keine Ergebnisse ergeben, versuchen sie es noch einmal.", Toast.LENGTH_LONG).show();
        }
    }

    // Dialog for Reading XML
    private void preRead()
    {
        // Shown once per text change. The dialog is replaced on each call and dismissed in
        // onPostExecute.
        dialog = new ProgressDialog(this.getParent());
        dialog.setMessage(getResources().getString(R.string.progress_loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    // reads up to 50 postal codes starting with the input from the XML resource
    private void read()
    {
        // The first typed character picks which resource file to scan: for example, "803" reads
        // plz_array_8. A non-digit first character makes parseInt throw before items.clear(), so
        // the catch below leaves the previous suggestions unchanged.
        String plz = textView.getText().toString();
        try
        {

            XmlPullParser xpp = getResources().getXml(R.xml.plz_array_0);
            switch (Integer.parseInt(plz.substring(0, 1)))
            {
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
            default:
                break;

            }

            items.clear();
            int count = 0;

            // read the xml
            while (count != 50)
            {
                if (xpp.getEventType() == XmlPullParser.START_TAG
                        && xpp.getName().equals("item"))
                {

                    // nextText() returns the element's text and leaves the parser on its END_TAG,
                    // which the xpp.next() below steps past.
                    String item = xpp.nextText();
                    // Prefix match against the typed text: "803" matches any item beginning with
                    // "803". An item shorter than the input throws, and the catch keeps the
                    // matches collected so far.
                    if (item.substring(0, plz.length()).equals(plz))
                    {
                        items.add(item);
                        count++;
                    }

                }
                if (xpp.getEventType() == XmlPullParser.END_DOCUMENT)
                {

                    break;
                }
                xpp.next();

            }

        }
        catch (Throwable t)
        {
            Log.d("test", t.toString());
        }
    }

    // Task for reading XML
    private void startReadXML()
    {
        // A new task is needed on each call because an AsyncTask instance can be executed only
        // once.
        task = new PLZLoadingTask();
        task.execute();
    }

    // read in background
    public class PLZLoadingTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            preRead();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Nothing runs off the UI thread. All reading happens in onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Fills items on the UI thread, where the list reads them, then closes the dialog
            // opened in preRead().
            read();
            adapter.notifyDataSetChanged();
            dialog.dismiss();

        }

    }

}
