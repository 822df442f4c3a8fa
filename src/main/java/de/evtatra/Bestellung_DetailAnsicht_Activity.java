/*
 * Shows one past order, passed in the intent as a serialized ProfileBestellItem, and lets the user
 * rate it or order it again. The ViewFlipper holds the detail view and, next to it, the rating
 * form: bewertenClicked flips forward, and a successful rating flips back. Rating and reordering
 * follow the same chain. A click handler resets error and starts an AsyncTask. Its onPreExecute
 * shows the shared ProgressDialog, doInBackground posts form data to a URL from string resources
 * and parses the XML reply, and onPostExecute checks error and the parsed result on the UI thread.
 */
package de.evtatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.evtatra.detailactivity.DetailActivity;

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
import org.xml.sax.XMLReader;

public class Bestellung_DetailAnsicht_Activity extends Activity{
	
	/**
	 * Order shown on this screen, taken from the intent in onCreate; both background requests read
	 * its order ID.
	 */
	private ProfileBestellItem bestellFeed;
	
	/**
	 * Application object cast in onCreate; supplies the session ID sent with both requests and, in
	 * displayBestellung, the test flag.
	 */
	private GlobalSettings globalSettings;
	
	/**
	 * Shop ID parsed from the reorder reply; stays 0 until readBestellung stores a value, and is
	 * passed on to DetailActivity.
	 */
	private int shopId = 0;	
	/**
	 * Parsed reply of the rating request; set on the worker thread and read only in
	 * BewertungLoadingTask.onPostExecute.
	 */
	private BestellungBewertenItem bewertenResponseItem;
	/**
	 * Collects exception text from the background methods, which only append to it; an empty
	 * string means the last request raised no exception, so each start method must reset it first.
	 */
	private String error ="";
	/**
	 * Holds the detail view and the rating form; the flip calls assume the form is the child right
	 * after the detail view.
	 */
	private ViewFlipper vf;
	
	/**
	 * Star counts and comment are copied from the form in fertigClicked, so the worker thread
	 * reads plain fields instead of views.
	 */
	private int qualityStars =0;
	private int quickStars=0;
	private int kindlyStars=0;
	private String comments="";

	
	/**
	 * Shared by both tasks: each pre step replaces it and each post step dismisses it.
	 */
	ProgressDialog dialog;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bestellung_detailansicht);
        
        globalSettings = (GlobalSettings)getApplicationContext();
        
        vf = (ViewFlipper) findViewById(R.id.viewFlipper);
        
        // Requires the launching intent to carry a ProfileBestellItem under the key bestellFeed;
        // both getExtras and the cast depend on it.
        ProfileBestellItem feed = (ProfileBestellItem) this.getIntent().getExtras().getSerializable("bestellFeed");
        
        
        this.bestellFeed = feed;
        
        ImageLoader imageLoader = new ImageLoader(this.getApplicationContext());
        ImageView logoImage = (ImageView) this.findViewById(R.id.logo_image);
        logoImage.setTag(feed.getShop_logo());
        imageLoader.DisplayImage(feed.getShop_logo(), this, logoImage);
        
		TextView nameView=(TextView)this.findViewById(R.id.shopName);
		nameView.setText(feed.getShop_Name());
		
		TextView strassenView=(TextView)this.findViewById(R.id.shopStrasse);
		strassenView.setText(feed.getShop_strasse());
		
		TextView ortView=(TextView)this.findViewById(R.id.shopOrt);
		// Postcode and town share one line, separated by a space.
		ortView.setText(feed.getShop_plz()+" "+feed.getShop_ort());
		
		TextView zeitView=(TextView)this.findViewById(R.id.zeit);
		zeitView.setText(feed.getZeit());
		
		TextView produkteView=(TextView)this.findViewById(R.id.produkte);
		String produkteString = "";
		// Builds one product name per line, each with a trailing newline, e.g. items Pizza and
		// Salat give "Pizza\nSalat\n"; an empty list leaves the view empty.
		for(int i=0; i<feed.getSubItemList().size(); i++){
			produkteString = produkteString+feed.getSubItem(i).getProdukt_Name()+"\n";
		}
		produkteView.setText(produkteString);
		
		
		Button nochmalbutton=(Button)this.findViewById(R.id.nochmalBestellenBtn);
		// Reorder is offered only when the repeatable flag is exactly the string 1.
		if(feed.getWiederholbar().equals("1")){
			nochmalbutton.setVisibility(View.VISIBLE);
		}else{
			nochmalbutton.setVisibility(View.GONE);
		}
		
		Button bewertenbutton=(Button)this.findViewById(R.id.bewertenBtn);
		// Rating is offered only while getBewertung returns -1; after a successful rating the task
		// hides the button as well.
		if(feed.getBewertung()==-1){
			bewertenbutton.setVisibility(View.VISIBLE);
		}else{
			bewertenbutton.setVisibility(View.GONE);
		}
    }
    
    public void backClicked(View v){
    	finish();
    }
    public void bestellenClicked(View v){
		Log.d("test","bestellenClicked");
		// Runs the reorder request off the UI thread; on success DetailActivity opens with this
		// order's shop data.
		this.startReadBestellung();
    }
    
    /**
     * Flips forward to the rating form. backBewertenClicked and displayBewertung flip back, so the
     * form must be the child right after the detail view.
     */
    public void bewertenClicked(View v){
    	vf.showNext();
    }
    
    public void backBewertenClicked(View v){
    	vf.showPrevious();
    }
    
    /**
     * Checks the rating form and starts the upload; if a category is missing it only shows a
     * dialog, and the form stays open.
     */
    public void fertigClicked(View v){
    	
    	RatingBar quality=(RatingBar)this.findViewById(R.id.ratingBar1);
    	RatingBar quick=(RatingBar)this.findViewById(R.id.ratingBar2);
    	RatingBar kindly=(RatingBar)this.findViewById(R.id.ratingBar3);
    	EditText comment=(EditText)this.findViewById(R.id.commentsView);

	   	// A bar left at 0 counts as not rated; all three must be above 0 before anything is sent.
	   	if(quality.getRating()==0.0f || quick.getRating()==0.0f || kindly.getRating()==0.0f){
	   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie müssen jede Kategorie bewerten!");
			builder.setCancelable(false);
			builder.setPositiveButton("Okay",
					new DialogInterface.OnClickListener() {
		           // The button only closes the dialog; the form keeps its input.
		           public void onClick(DialogInterface dialog, int id) {
		           }
			});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
	   	} else {
	   		Log.d("test",String.valueOf(quality.getRating()));
		   	Log.d("test",String.valueOf(quick.getRating()));
		   	Log.d("test",String.valueOf(kindly.getRating()));
	   		// The casts truncate fractional ratings, e.g. 3.5 stars is sent as 3.
	   		qualityStars = (int)quality.getRating();
	   		quickStars=(int)quick.getRating();
	   		kindlyStars=(int)kindly.getRating();
	   		comments=comment.getText().toString();
	   		// The fields are set before the task starts because readBewertung reads them on the
	   		// worker thread.
	   		startReadBewertung();
	   	}
    }
	
	//*****XML-Funktionen****//
	
	//readBewertung XML
		private void readBewertung(){
			// Runs on the worker thread from BewertungLoadingTask. A new client per call posts the
			// session ID and an XML rating, and the parsed reply goes to bewertenResponseItem.
			HttpClient httpClient = new DefaultHttpClient();
		    HttpPost postMethod = new HttpPost(getString(R.string.addRating_URL));
		   
		    try{
		    	
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        nameValuePairs.add(new BasicNameValuePair("sid", globalSettings.getSID()));

		        // For order 17 with stars 5, 4 and 3 and comment gut, the body after the header is
		        // <rating><orderid>17</orderid><quality>5</quality><quick>4</quick><kindly>3</kindly><comment>gut</comment></rating>.
		        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rating><orderid>"; 
		        xml = xml + bestellFeed.getBestellungs_ID();
		        xml = xml + "</orderid><quality>";
		        xml = xml + qualityStars;
		        xml = xml + "</quality><quick>";
		        xml = xml + quickStars;
		        xml = xml + "</quick><kindly>";
		        xml = xml + kindlyStars;
		        xml = xml + "</kindly><comment>";
		        // the comment is user input and must not break the XML structure
		        xml = xml + TextUtils.htmlEncode(comments);
		        xml = xml + "</comment>";
		        xml = xml + "</rating>";
		       
		        Log.d("test",xml);
		        
		        // The whole XML travels as one form field next to sid, and the form is URL-encoded
		        // as UTF-8.
		        nameValuePairs.add(new BasicNameValuePair("xml", xml));

		        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		        HttpResponse response = httpClient.execute(postMethod);
		        
		        String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
		        Log.d("TEST", xmlString);
		        
				// The reply is parsed with SAX; BestellungBewertenHandler collects it and getItem
				// hands over the result.
				ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
		        
		        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
		        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
		        XMLReader myXMLReader = mySAXParser.getXMLReader();
		        BestellungBewertenHandler myHandler = new BestellungBewertenHandler();
		        myXMLReader.setContentHandler(myHandler);
		        myXMLReader.parse(new InputSource(baisStream));
				this.bewertenResponseItem = myHandler.getItem();

		       
		    } 
		    catch (ClientProtocolException e) {
		        e.printStackTrace();
		        this.error = this.error+e.toString();
		    } 
		    catch (IOException e) {
		        e.printStackTrace(); 
		        this.error = this.error+e.toString();
		    } 
		    catch (Exception e) {
		        // Any other failure, parser errors included, is recorded the same way, so
		        // onPostExecute sees one error string whatever the cause.
		        e.printStackTrace(); 
		        this.error = this.error+e.toString();
		    } 
		    finally{
		        // Aborting in finally releases the connection after success as well as failure.
		        postMethod.abort();
		    }
		}
		
	/**
	 * Takes no parameters and reports no progress; all data passes through the activity's fields,
	 * and only the post step touches views.
	 */
	public class BewertungLoadingTask extends AsyncTask<Void, Void, Void> {
	    	
	    	protected void onPostExecute(Void result) {
		    	   
	    		   // Any recorded error closes the activity after the toast, so the user goes back
	    		   // to the previous screen.
	    		   if(error.length() != 0){
				    	dialog.dismiss();
				        Toast.makeText(Bestellung_DetailAnsicht_Activity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
				        Bestellung_DetailAnsicht_Activity.this.finish();
	    		   }else{
	    			   // A success code other than -1 counts as accepted: the rating button is
	    			   // hidden and the detail view returns. With -1 the server's reason is shown
	    			   // and the form stays open for another try.
	    			   if(!bewertenResponseItem.getSuccess().equals("-1")){
	    				   Button bewertenbutton=(Button)findViewById(R.id.bewertenBtn);
	    				   bewertenbutton.setVisibility(View.GONE);
	    				   displayBewertung();
	    			   } else {
	    				   Toast.makeText(Bestellung_DetailAnsicht_Activity.this, bewertenResponseItem.getReason(), Toast.LENGTH_SHORT).show();
	    			   }
	    			   // Dismissed in both branches so the dialog does not outlive the request.
	    			   dialog.dismiss();
	    		   }
	     }
	
	     protected void onPreExecute() {
	    	 preReadBewertung();
	     }
	
	 	protected void onProgressUpdate(Void... values) {
	 	
	    }
	
	      protected Void doInBackground(Void... arg0) {
	    	  readBewertung();
		      return null;	
	      }
	}
	
	private void startReadBewertung() {
		// Reset first, because readBewertung only appends; a leftover message would make the next
		// rating look failed.
		this.error="";
		new BewertungLoadingTask().execute();
	}
    
    private void preReadBewertung() {
	   	  // Any dialog left from an earlier run is dismissed before its reference is replaced.
	   	  if(dialog != null) {
		    dialog.dismiss();
		  }
		  dialog = new ProgressDialog(this);
		  dialog.setMessage(getResources().getString(R.string.progress_loading));
		  dialog.setIndeterminate(true);
		  // Not cancelable, so the user cannot act on the screen while the request runs.
		  dialog.setCancelable(false);
		  dialog.show();
    }
    
    private void displayBewertung(){
    	// Flips back from the rating form to the detail view.
    	vf.showPrevious();
    }
    
    //readBestellung XML
  	private void readBestellung(){
  		// Background step for reordering. It sends the session ID and order ID and stores the shop
  		// ID the handler parses from the reply. Errors are appended to error, as in readBewertung.
  		HttpClient httpClient = new DefaultHttpClient();
  	    HttpPost postMethod = new HttpPost(getString(R.string.importOrder_URL));
  	   
  	    try{
  	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
  	        nameValuePairs.add(new BasicNameValuePair("sid", globalSettings.getSID()));  
  	        // The order ID is sent as its decimal string.
  	        nameValuePairs.add(new BasicNameValuePair("orderid", String.valueOf(this.bestellFeed.getBestellungs_ID())));

  	        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

  	        HttpResponse response = httpClient.execute(postMethod);
  	               
  	        String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
  	     
  			ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
  	        
  	        SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
  	        SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
  	        XMLReader myXMLReader = mySAXParser.getXMLReader();
  	        BestellungNeuLadenHandler myHandler = new BestellungNeuLadenHandler();
  	        myXMLReader.setContentHandler(myHandler);
  	        myXMLReader.parse(new InputSource(baisStream));
  			// Only a completed parse sets shopId; after an exception it keeps its previous value,
  			// which starts at 0.
  			this.shopId = myHandler.getItem();

  	       
  	    } 
  	    catch (ClientProtocolException e) {
  	        e.printStackTrace();
  	        this.error = this.error+e.toString();
  	    } 
  	    catch (IOException e) {
  	        e.printStackTrace(); 
  	        this.error = this.error+e.toString();
  	    } 
  	    catch (Exception e) {
  	        e.printStackTrace(); 
  	        this.error = this.error+e.toString();
  	    } 
  	    finally{
  	        postMethod.abort();
  	    }
   	}
      
  	public class BestellungLoadingTask extends AsyncTask<Void, Void, Void> {
  	    	
  	   protected void onPostExecute(Void result) {
  		  
  		   // Unlike the rating task, an error here keeps the activity open so the user can try the
  		   // reorder again.
  		   if(error.length() != 0){
  			    	dialog.dismiss();
  			        Toast.makeText(Bestellung_DetailAnsicht_Activity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
  		   }else{
  			   	    	
  			   // The new activity is started before the dialog is dismissed; both run on the UI
  			   // thread.
  			   displayBestellung();
  			   dialog.dismiss();
  		   }
  	   }
  	
  	   protected void onPreExecute() {
  		  preReadBestellung();
  	   }
  	
  	   protected void onProgressUpdate(Void... values) {
  	
  	   }
  	
  	   protected Void doInBackground(Void... arg0) {
  		    readBestellung();
  		 	return null;	
  	   }
  	}
  	
  	private void startReadBestellung() {
  		// Reset first for the same reason as in startReadBewertung.
  		this.error="";
  		new BestellungLoadingTask().execute();
  	}
      
    /**
     * Same dialog setup as preReadBewertung, reusing the shared dialog field.
     */
    private void preReadBestellung() {
  	   	  if(dialog != null) {
  		    dialog.dismiss();
  		  }
  		  dialog = new ProgressDialog(this);
  		  dialog.setMessage(getResources().getString(R.string.progress_loading));
  		  dialog.setIndeterminate(true);
  		  dialog.setCancelable(false);
  		  dialog.show();
  	 }
  	
  	 private void displayBestellung(){
  		 // Passes shop data, the session ID and the shop ID to DetailActivity as strings in one
  		 // bundle.
  		 Intent intent = new Intent(Bestellung_DetailAnsicht_Activity.this,DetailActivity.class);
  	     Bundle bundle = new Bundle();
  	     bundle.putString("keyName",bestellFeed.getShop_Name());
  	     bundle.putString("keyStrasse",bestellFeed.getShop_strasse());
  	     bundle.putString("keyLinkvar",bestellFeed.getShop_Name());
  	     bundle.putString("keyPlz",bestellFeed.getShop_plz());
  	     bundle.putString("keyLogo",bestellFeed.getShop_logo());
  	     bundle.putString("sessionid", globalSettings.getSID());
  	     
  	     // Outside test mode the parsed shopId is sent; in test mode a fixed ID replaces it.
  	     if(!globalSettings.testModus){
  	    	 bundle.putString("shopid", String.valueOf(this.shopId));
  	     }else{
  	    	 bundle.putString("shopid", "2279");
  	     }
  	     // The postcode is passed as the string 0, the same value GlobalSettings starts with.
  	     bundle.putString("plz", "0");
  	     
  	     intent.putExtras(bundle);
  	     
  		 startActivity(intent);
  	 }

}
