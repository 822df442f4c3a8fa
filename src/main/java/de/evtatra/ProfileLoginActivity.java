/*
 * Shows a login form for a customer profile and, once a login succeeds, the profile's delivery
 * addresses and past orders on later pages of a ViewFlipper. A login or reload runs
 * ProfileLoadingTask. preReadProfile shows a progress dialog on the UI thread, readProfile posts
 * the credentials and any session id on a worker thread and parses the XML reply into two feeds,
 * and onPostExecute either reports the error text or calls displayProfile. displayProfile copies
 * the session into the shared GlobalSettings, may store the credentials in shared preferences, and
 * binds both list adapters. onResume reads the stored credentials back and logs in again when they
 * exist, and the two logoff handlers clear both stores.
 */
package de.evtatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

/**
 * Acts as its own key, checkbox and order-list listener. It has to run inside a TabGroupActivity,
 * since the progress dialog, the failure toast and the registration screen all go through
 * getParent().
 */
public class ProfileLoginActivity extends Activity implements View.OnKeyListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	
	private EditText user;
	private EditText pass;
	private CheckBox myCheckbox;
	private Button anmeldenButton;
	private ListView adressList;
	private ListView bestellList;
	/**
	 * Read once in onCreate; readProfile asks GlobalSettings again for the current session id on
	 * every read.
	 */
	private String sid;
	private GlobalSettings globalSettings;
	
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    
    private String userData;
    private String passData;
    /**
     * Collects the text of every failure in the current read. startReadProfile resets it to empty,
     * and onPostExecute treats any non-empty value as a failed login.
     */
    private String error ="";
    /**
     * Both feeds are set by readProfile from the parser handler and read by displayProfile, both
     * adapters and onItemClick. A reply of 0 leaves them holding their previous values.
     */
    private ProfileFeed myProfileFeed = null;
    private ProfileBestellFeed myBestellFeed = null;
    
    /**
     * Makes the first successful display after a login show the welcome toast and flip pages.
     * After that it stays false until the login button is pressed again.
     */
    private boolean firstRun = true;
    
    private ViewFlipper vf;
    ProgressDialog dialog;
    Bundle instanceState;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		instanceState=savedInstanceState;
    	
        setContentView(R.layout.profile_login);
        
        vf = (ViewFlipper)findViewById(R.id.viewFlipper);

        // The application object must be a GlobalSettings, or this cast throws.
        globalSettings = (GlobalSettings) getApplicationContext();
        sid = globalSettings.getSID();
		
		user=(EditText)findViewById(R.id.username);
		pass=(EditText)findViewById(R.id.password);
		myCheckbox=(CheckBox)findViewById(R.id.checkbox);
		anmeldenButton=(Button)findViewById(R.id.submit);
		
        user.setOnKeyListener(this);
        pass.setOnKeyListener(this);
        
        myCheckbox.setOnCheckedChangeListener(this);
        // The same preference file is read by onResume and wiped by the checkbox and logoff
        // handlers.
        prefs = this.getSharedPreferences("de.evtatra_preferences",Context.MODE_PRIVATE);
        editor = prefs.edit();
        
        adressList=(ListView)findViewById(R.id.adress_list);
        bestellList=(ListView)findViewById(R.id.bestell_list);
        bestellList.setOnItemClickListener(this);
        
        
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter in the username field is consumed and does nothing, and Enter in the password
        // field submits the form. Every other key or view returns false, so normal typing still
        // reaches the field.
        boolean handled=true;

        if (v.getId()==R.id.username) {
        	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
        		return handled;
        	}
        }
        else if (v.getId()==R.id.password) {
        	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){

        		anmeldenButton.performClick(); //die enter-taste ersetzt den klick auf den anmelden button

        		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		in.hideSoftInputFromWindow(pass.getApplicationWindowToken(), 0); //blendet den ime aus nach dem enter
        		return handled;
        	}
        }
        	else {
        		Log.d("test","nix");
        		}
        
        
        
        return false;
	}

	public void loginBtnPressed(View v){
		Log.d("test","loginBtnPressed");
		
		// Marks this as an explicit login, so displayProfile shows the welcome toast and flips to
		// the second page once the read succeeds.
		firstRun=true;
		
		// The background read sends these, so they are set before it starts.
		globalSettings.setUsername(user.getText().toString());
		globalSettings.setPassword(pass.getText().toString());

		startReadProfile();
		

	}
	
	public void registerBtnPressed(View v){
		Log.d("vor","childs -> "+vf.getChildCount());
		Log.d("test","loginBtnPressed");
		Toast.makeText(this,"Neus Konto anlegen", Toast.LENGTH_SHORT).show();

  
		// getParent() must be a TabGroupActivity. A failed cast or start is only logged, and the
		// registration screen then does not open.
		try {
			((TabGroupActivity) getParent()).startChildActivity("registrierungActivity",new Intent(getParent(), RegisterActivity.class));
		}
		catch(Exception e)
		{
		  Log.d("ex",e.toString());
		}   
		

		Log.d("vor","Childs --> "+vf.getChildCount());
	
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking wipes the whole preference file. SharedPreferences applies clear() before the
		// puts at commit, whatever the call order, so the three keys end up stored as empty
		// strings, which onResume reads as no saved login.
		if (!isChecked){
			Log.d("test","unchecked");
	        editor = prefs.edit();
	        editor.putString("userid", "");
            editor.putString("username", "");
            editor.putString("password", "");
            editor.clear();
            editor.commit();
            
            
		}
		
	}
	
	/**
	 * Runs on the AsyncTask worker thread and touches no views. It reports problems only by
	 * appending to error.
	 */
	private void readProfile(){
		  
		  HttpClient httpClient = new DefaultHttpClient();

		    
		    HttpPost postMethod = new HttpPost(this.getString(R.string.profile_URL));
		    
		    String sID;
		    
		    
		    try {
		    	
		    	sID=globalSettings.getSID();

		    	List<NameValuePair> nameValuePairs;
		    	
		    	// Without a session id only the two credentials are sent. With one, sid goes
		    	// first, followed by the same two credentials.
		    	if(sID==null){
		    		nameValuePairs = new ArrayList<NameValuePair>(2);
			        nameValuePairs.add(new BasicNameValuePair("username", globalSettings.getUsername()));
			        nameValuePairs.add(new BasicNameValuePair("password", globalSettings.getPassword()));
			            
		    	}
		    	else {
		    		nameValuePairs = new ArrayList<NameValuePair>(2);
		    		nameValuePairs.add(new BasicNameValuePair("sid", sID));
		    		nameValuePairs.add(new BasicNameValuePair("username", globalSettings.getUsername()));
			        nameValuePairs.add(new BasicNameValuePair("password", globalSettings.getPassword()));
		    	}
		    	
		    	
		        
		        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		        // Anfrage absenden und Ergebnis (XML) zurückbekommen
		        HttpResponse response = httpClient.execute(postMethod);
				String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			        
				Log.d("profils",String.valueOf(xmlString.length()));
			
				// A bare 0, ignoring surrounding whitespace, is taken as rejected credentials. Any
				// other reply is parsed as the profile XML.
				if(!xmlString.trim().equals("0")){
		
					 // Erzeugen eines ByteArrayInputStream zum Handling des Input XML-Files
		            ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
		            // Erzeugen des SAX-Parsers (Simple-API for XML, Parser arbeit event-based)
		            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
		            SAXParser mySAXParser = mySAXParserFactory.newSAXParser(); //instanz
		            XMLReader myXMLReader = mySAXParser.getXMLReader(); //instanz
		            // keine externen Entitäten auflösen
		            try{
		            	// Turns off resolution of external general and parameter entities. If the
		            	// parser rejects a feature, the exception is logged and parsing still goes
		            	// ahead.
		            	myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		            	myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		            } catch (SAXException e) {Log.d("error","error (feature): "+e.toString());}
		            // Hier wird beschrieben, wie auf Parsing-Ereignisse reagiert werden soll. 
		            // Der ProfileHandler implementiert das Interface ContentHandler (BEGIN,ENDE...)  
		            ProfileHandler myProfileHandler = new ProfileHandler();//handler, nicht instanz
		            myXMLReader.setContentHandler(myProfileHandler);
		            // Adding Input Stream to the Reader
		            InputSource myInputSource = new InputSource(baisStream);
		            myInputSource.setEncoding("UTF-8");
		            // Parsen des XML-Streams (liest XML stream --> triggert Handler)
		            
		            try{
		            	// A parse failure is added to error, but the handler's feeds are still
		            	// assigned below.
		            	myXMLReader.parse(myInputSource);	
		            } catch (Exception e) {Log.d("error","error (int): "+e.toString()); error += e.toString();}
		            Log.d("error",myXMLReader.toString());
		            
		            myProfileFeed=myProfileHandler.getFeed();	
		            myBestellFeed=myProfileHandler.getBestellFeed();
				}
				else{
					error += "Anmeldedaten falsch";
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
		    } finally {
		        // Runs on every path, success or exception, so the client's connections are
		        // released each time.
		        httpClient.getConnectionManager().shutdown();
		    }
	    
	}
	
	 private void startReadProfile() {
		  // Clearing error here keeps a failure from an earlier read from marking this one as
		  // failed.
		  error = "";
		  new ProfileLoadingTask().execute();
	  }
	
   public class ProfileLoadingTask extends AsyncTask<Void, Void, Void> {

	   
	    @Override
	    protected void onPreExecute() {
	    	// Runs on the UI thread before the worker starts, so the dialog is visible during the
	    	// whole request.
	    	preReadProfile();
	      }
	    
	    @Override
	    protected Void doInBackground(Void... params) {
	      readProfile();
	      
	      return null;
	    }
	    
	    
	    
	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	      // Any recorded error, including a parse failure after a non-zero reply, shows the
	      // wrong-credentials toast and skips displayProfile.
	      if (error.length() != 0) {
	    	  dialog.dismiss();
	    	  Toast myToast = Toast.makeText(getParent(), "Die Anmeldedaten waren falsch!", Toast.LENGTH_SHORT);
	 	      myToast.show();
	      } else {
	        // displayProfile runs before the dialog closes. If myProfileFeed is null it shows its
	        // own failure toast.
	        displayProfile();
	        dialog.dismiss();
	      }
	      
	    }
	}
	private void preReadProfile(){
		// A dialog left from an earlier read is dismissed first, so repeated reloads do not stack
		// dialogs.
		if (dialog!=null){
			dialog.dismiss();
		}
		dialog = new ProgressDialog(this.getParent());
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		// The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();
    }
	
  private void displayProfile() {
  
	  if(myProfileFeed!=null){
		  	Log.d("test","eingeloggt "+myProfileFeed.getUserid().toString());
		  	// The credentials are written only while the checkbox is checked. onResume later uses
		  	// them to log in automatically.
		  	if(myCheckbox.isChecked()){
		  		
		  		Log.d("test","myCheckbox.isChecked()");
		  		editor = prefs.edit();
		  		editor.putString("userid", myProfileFeed.getUserid());
		  		editor.putString("username", user.getText().toString());
		  		editor.putString("password", pass.getText().toString());
		  		
		  		editor.commit();
		  	}
		  	
		  	
	  		// The session id from the reply is sent as sid by every later readProfile call.
	  		globalSettings.setSID(myProfileFeed.getSessionid());
	  		globalSettings.setUserID(myProfileFeed.getUserid());
	  		globalSettings.setUsername(user.getText().toString());
	  		globalSettings.setPassword(pass.getText().toString());

	  		anmeldenButton.setText("Ausloggen");
	  		
		    // Create custom Adapter

	  		MyAdressAdapter entries = new MyAdressAdapter(this, R.layout.profil_lieferadressen_row, myProfileFeed.getList());
	  		adressList.setAdapter(entries);
	  		
	  		// myBestellFeed is taken from the same handler as myProfileFeed, so the order list is
	  		// bound together with the addresses.
	  		MyBestellAdapter bestellEntries = new MyBestellAdapter(this, R.layout.profil_bestellungs_row, myBestellFeed.getList());
	  		bestellList.setAdapter(bestellEntries);
	  		
	  		// Set true by loginBtnPressed and at creation. Reloads after the first success
	  		// therefore refresh the lists without flipping pages or showing the toast again.
	  		if (firstRun){
	  			firstRun=false;
	  			Toast.makeText(this,"Sie sind nun angemeldet!", Toast.LENGTH_SHORT).show();
	  			login();
	  		}
		  	
	  }
	  else{
		  // A null feed means no profile was parsed, so the fields are emptied for the user to
		  // retype.
		  Log.d("test","nicht eingeloggt");
		  user.setText("");
		  pass.setText("");
		  anmeldenButton.setText("Einloggen");
		  Toast.makeText(this,"Die Anmeldedaten waren falsch!", Toast.LENGTH_SHORT).show();
	  }
	  
	  
	  
  }
  
  /**
   * Shows one order per row. Each row's hiddenID text holds the order id that onItemClick matches.
   */
  public class MyBestellAdapter extends ArrayAdapter<ProfileBestellItem> {

	  public MyBestellAdapter(Context context, int textViewResourceId, List<ProfileBestellItem> list) {
	    super(context, textViewResourceId, list);
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // Reuses a recycled row when the list supplies one and inflates a new row otherwise.
	    View view = convertView;
	    if (view == null) {
	      view = getLayoutInflater().inflate(R.layout.profil_bestellungs_row, parent, false);
	    }

	    TextView name = (TextView) view.findViewById(R.id.name);
	    TextView road = (TextView) view.findViewById(R.id.road);
	    TextView zip = (TextView) view.findViewById(R.id.zip);
	    TextView id = (TextView) view.findViewById(R.id.hiddenID);

	    
	    // Rows read from the activity's myBestellFeed by position, not from the adapter's own
	    // list. This matches only because displayProfile builds the adapter from
	    // myBestellFeed.getList().
	    name.setText(myBestellFeed.getItem(position).getShop_Name()+"\n"+myBestellFeed.getItem(position).getZeit());
	    road.setText(myBestellFeed.getItem(position).getShop_strasse()+", "+myBestellFeed.getItem(position).getShop_plz()+" "+myBestellFeed.getItem(position).getShop_ort());
	    // Each product name is followed by a newline, so products A and B give A, newline, B,
	    // newline in the zip field. With no products the field is empty.
	    String produktString="";
	    for(int i=0; i<myBestellFeed.getItem(position).getSubItemList().size(); i++){
	    	
	    	produktString +=myBestellFeed.getItem(position).getSubItem(i).getProdukt_Name()+"\n";
	    }
	    
	    zip.setText(produktString);
	    
	    
	    
	    // Stores the string form of the order id, which is exactly what onItemClick compares
	    // against.
	    id.setText(String.valueOf(myBestellFeed.getItem(position).getBestellungs_ID()));
	    	
	    return view;
	  }
	  
	}
  
  
  
  /**
   * Shows one delivery address per row, taken from myProfileFeed's list by position.
   */
  public class MyAdressAdapter extends ArrayAdapter<ProfileItem> {

	    public MyAdressAdapter(Context context, int textViewResourceId, List<ProfileItem> list) {
	      super(context, textViewResourceId, list);
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      View view = convertView;
	      if (view == null) {
	        view = getLayoutInflater().inflate(R.layout.profil_lieferadressen_row, parent, false);
	      }
	      
	      TextView name = (TextView) view.findViewById(R.id.name);
	      TextView road = (TextView) view.findViewById(R.id.road);
	      TextView zip = (TextView) view.findViewById(R.id.zip);
		  

	      // The first row joins getAnrede, getVorname and getNachname with single spaces. The next
	      // rows show street plus house number, then postcode plus town.
	      name.setText(myProfileFeed.getList().get(position).getAnrede()+" "+myProfileFeed.getList().get(position).getVorname()+" "+myProfileFeed.getList().get(position).getNachname());
	      road.setText(myProfileFeed.getList().get(position).getStrasse()+" "+myProfileFeed.getList().get(position).getHausnr());
	      zip.setText(myProfileFeed.getList().get(position).getPlz()+" "+myProfileFeed.getList().get(position).getOrt());
		
	      return view;
	    }
	    
	  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  Log.d("test","onListItemClick");
	  
	  // The order is found by the clicked row's hidden id, not by its position.
	  TextView hiddenID = (TextView)view.findViewById(R.id.hiddenID);
	  Log.d("test",hiddenID.getText().toString());
	  
	  Intent myIntent = new Intent(this,Bestellung_DetailAnsicht_Activity.class);

	 
	  // Every item is compared, so if several share the id the last one wins. With no match, the
	  // detail activity starts without the bestellFeed extra.
	  for (int i=0; i<myBestellFeed.getList().size(); i++){
		  Log.d("test", String.valueOf(myBestellFeed.getItem(i).getBestellungs_ID())+" "+hiddenID.getText().toString());
		  if(String.valueOf(myBestellFeed.getItem(i).getBestellungs_ID()).equals(hiddenID.getText().toString())){
			  Log.d("test","Bestellung gefunden");
			  myIntent.putExtra("bestellFeed", myBestellFeed.getItem(i));
		  }
	  }
	   startActivity(myIntent);
  }
  
  public void login(){
  		
		Log.d("test","info_btn_clicked");
		// Shows the flipper's second child. onResume calls this before its reload has finished.
		vf.setDisplayedChild(1);

	}
  
  
  
  public void viewFlipper_next(View view){
	    Log.d("test","info_flipped_btn_clicked");
	    // ViewFlipper wraps around at either end, so next from the last child returns to the
	    // first.
	    vf.showNext();
	  }
	  public void viewFlipper_Previous(View view){
	    Log.d("test","info_flipped_btn_clicked");
	    vf.showPrevious();
	  }
	  
	  public void reload_bestellungen(View view){
		    Log.d("test","reload_bestellungen");
		    // Both reload handlers repeat the full login read with the credentials already in
		    // GlobalSettings.
		    startReadProfile();
		  }

	  public void reload_adressen(View view){
		    Log.d("test","reload_adressen");
		    startReadProfile();
		  }
	  
	  public void logoff_bestellungen(View view){
		    Log.d("test","logoff_bestellungen");
		    
		    // Same wipe as unchecking the checkbox: clear() runs first at commit, leaving the
		    // three keys as empty strings.
		    editor = prefs.edit();
	  		editor.putString("userid", "");
	  		editor.putString("username", "");
	  		editor.putString("password", "");
	  		
	  		editor.clear();
	  		editor.commit();
	  		
	  		globalSettings.setLogged_in(false);
	  		globalSettings.setUserID("");
  			globalSettings.setUsername("");
  			globalSettings.setPassword("");
  			user.setText("");
  			pass.setText("");
  			// Checking the box again does not reach the clearing branch of onCheckedChanged, which
  			// acts only when unchecked.
  			myCheckbox.setChecked(true);
  			anmeldenButton.setText("Einloggen");
		    
	  		Toast.makeText(this,"Sie sind jetzt abgemeldet!", Toast.LENGTH_SHORT).show();
		    // The two logoff handlers differ only here: this one steps back a page, and
		    // logoff_adressen steps forward.
		    vf.showPrevious();

		
		  
		  }
	  
	  public void logoff_adressen(View view){
		    Log.d("test","logoff_adressen");
		    editor = prefs.edit();
	  		editor.putString("userid", "");
	  		editor.putString("username", "");
	  		editor.putString("password", "");
	  		
	  		editor.clear();
	  		editor.commit();
	  		
	  		globalSettings.setLogged_in(false);
	  		globalSettings.setUserID("");
  			globalSettings.setUsername("");
  			globalSettings.setPassword("");
  			user.setText("");
  			pass.setText("");
  			myCheckbox.setChecked(true);
  			anmeldenButton.setText("Einloggen");
		    
	  		Toast.makeText(this,"Sie sind jetzt abgemeldet!", Toast.LENGTH_SHORT).show();
		    vf.showNext();
		  
		  }
  

	@Override
	protected void onResume() {

		super.onResume();
		Log.d("test","profilLogin Resume");
		// Both values default to empty when nothing was stored.
		userData=prefs.getString("username", "");
		passData=prefs.getString("password", "");

			
		// Without a remembered login the fields keep what was typed, which a reload sends again.
		if(userData.equals("")){
			anmeldenButton.setText("Einloggen");
			myCheckbox.setChecked(false);
			globalSettings.setLogged_in(false);
		}
		else{

			// With stored credentials the form is refilled, copied into GlobalSettings for the
			// read, and the flipper moves to its second child before the reload starts.
			user.setText(userData);
			pass.setText(passData);
			anmeldenButton.setText("Ausloggen");
			myCheckbox.setChecked(true);
			globalSettings.setLogged_in(true);
			
			globalSettings.setUsername(user.getText().toString());
	  		globalSettings.setPassword(pass.getText().toString());
			
	  		login();
			// firstRun is still true on the first resume after onCreate, so the first successful
			// read also shows the welcome toast and calls login again.
			startReadProfile();
		}

	}
  
  
}
