/*
 * Shows the shopping cart returned by the cart service, lets the user change line items and order
 * options, then sends the order and follows its status. onCreate starts WarenkorbLoadingTask:
 * readWarenkorb posts getCart and parses the reply into myWarenkorbFeed in the background, and
 * displayWarenkorb then fills the list, the order-option footers and the shop info page on the UI
 * thread. The order options live in the shared GlobalSettings object, which the child screens also
 * write and onResume reads back. Ordering runs SubmitTask (submitBooking) and then repeated
 * SubmitTrackingTask polls, 15 seconds apart on myTimer, until a final status ends them.
 * Background failures are collected as text in error, which each start method clears and each
 * onPostExecute checks.
 */
package de.evtatra.warenkorbactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.evtatra.GlobalSettings;
import de.evtatra.ImageLoader;
import de.evtatra.R;
import de.evtatra.TabWidget;
import de.evtatra.anmerkungenActivity.AnmerkungenActivity;
import de.evtatra.detailactivity.DetailLayoutConfig;
import de.evtatra.detailactivity.DetailShopZahlweisenItem;
import de.evtatra.detailactivity.DetailShopinfo;
import de.evtatra.lieferadressenActivity.LieferadressenActivity;
import de.evtatra.warengruppeactivity.ProduktDialogSaveFeed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

/**
 * Serves as the click listener for the footer rows, which is how onClick is reached. It is also
 * the positive-button listener of the delete confirmation, which is how onClick(DialogInterface,
 * int) is reached.
 */
public class WarenkorbActivity extends ListActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	
	/**
	 * Stays null until a getCart reply parses. The adapter, the quantity buttons and the total all
	 * read from it, and readWarenkorb replaces it only after a full parse.
	 */
	private WarenkorbFeed myWarenkorbFeed = null;
	private MyWarenkorbAdapter adapter ;
	/**
	 * Read from the intent extras on every load. The session id goes into every post, and both
	 * values are passed on to the child activities.
	 */
	private String sid, shopid;
	/**
	 * Progress dialog shared by the cart load and the order send. preReadWarenkorb replaces it,
	 * and the tasks' onPostExecute dismisses it.
	 */
	ProgressDialog dialog;
	private GlobalSettings globalSettings;
	/**
	 * Formats amounts with two decimals using the default locale's symbols, so 7.5 becomes "7.50",
	 * or "7,50" in a German locale.
	 */
	private DecimalFormat f = new DecimalFormat("#0.00");
	/**
	 * Guards the one-time creation of the header and footer rows. Reloads then only swap the
	 * adapter, so the footers are never added twice.
	 */
	private boolean adapterSet = false;
	private DetailLayoutConfig configlist;
	private DetailShopinfo shopInfoList;
	private ViewFlipper vf;
	/**
	 * Cart ID of the row awaiting delete confirmation. It is set in delete_item_clicked and read
	 * in the dialog callback.
	 */
	private String deleteCartID;
	/**
	 * Accumulated exception text from the background work. An empty string means success, and each
	 * start method resets it before a new task runs.
	 */
	private String error = "";
	/**
	 * onCreate already starts a load, so onResume reloads the cart only after the first display
	 * has cleared this flag.
	 */
	private boolean firstVisit = true;
	/**
	 * Saved in onClick before a footer action and restored after each displayWarenkorb, because
	 * replacing the adapter resets the list position.
	 */
	private int _lastScrollPosition = 0;
	

	
	  /**
	   * Last clicked list position. The list's positions count the header row as 0, so the first
	   * cart item is 1.
	   */
	  int _selectedItemId=0;
	  
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Log.d("test","onListItemClick");
		_selectedItemId=position;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.warenkorb);
		vf = (ViewFlipper) findViewById(R.id.detailViewFlipper);
		
		globalSettings = (GlobalSettings)getApplicationContext();	
		TextView mbwTextView = (TextView) this.findViewById(R.id.mindestbestellwert);
		DecimalFormat f = new DecimalFormat("#0.00");
		// Shows the Mbw value already stored in GlobalSettings before the cart arrives.
		// displayWarenkorb overwrites this text once the feed is known.
		mbwTextView.setText("Mindestbestellwert: "+f.format(this.globalSettings.getMbw())+"€");
		
		startReadWarenkorb();
	

		
	}
	
	public void warenkorb_close_clicked(View view){
		finish();
	}
	
	/**
	 * The ViewFlipper holds the cart page and the shop info page. showNext and showPrevious move
	 * between these two pages.
	 */
	public void info_btn_clicked(View view){
		Log.d("test","info_btn_clicked");
        vf.setInAnimation(this, android.R.anim.slide_in_left);
        vf.setOutAnimation(this, android.R.anim.slide_out_right);
        vf.showNext();
	}
	
	public void info_flipped_btn_clicked(View view){
		Log.d("test","info_flipped_btn_clicked");
        vf.setInAnimation(this, android.R.anim.slide_in_left);
        vf.setOutAnimation(this, android.R.anim.slide_out_right);
        vf.showPrevious();
	}
	
	/**
	 * Order id from the send reply. SubmitTask treats 0 as a failed send, and submitTracking sends
	 * this id as orderID on every poll.
	 */
	private int submitID = 0;
	private SubmitTrackingFeed mySubmitTrackingFeed = null;
	/**
	 * Last status reported by the tracking service, starting at 0. preSubmitTracking picks its
	 * message from it, and SubmitTrackingTask decides from it whether to poll again.
	 */
	private int statusID = 0;
	
	/**
	 * One poll cycle: show or update the progress text, query the status in the background, then
	 * either finish or schedule the next poll.
	 */
	public class SubmitTrackingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(final Void unused){
			// Statuses 0, 1, 2, 5 and 6 count as still pending and lead to another poll in the
			// else branch. Statuses 3, 4 and 7 end the polling with a message. Any other value
			// matches neither branch, so no further poll is scheduled and no dialog appears.
			if ((statusID != 0) && (statusID != 1) && (statusID != 2) && (statusID != 5) && (statusID != 6)){
				if (statusID==3||statusID==4||statusID==7) {	
					// The progress dialog is closed before the final message so that the two
					// dialogs do not overlap.
					submitdialog.dismiss();
					Log.d("test", "Submitstatus erreicht 3,4,7");
					AlertDialog.Builder builder = new AlertDialog.Builder(WarenkorbActivity.this);
					if (statusID==3) builder.setMessage("Bestellung ist zu Ihnen unterwegs");
					else if (statusID==4) builder.setMessage("Bestellung wurde erfolgreich übermittelt");
					else if (statusID==7) builder.setMessage("Ihre Bestellung wurde von FrischerGehts.net entgegengenommen. Der Lieferdienst hat leider geschlossen. Ihre Bestellung wird übermittelt, sobald der Lieferdienst öffnet.");
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {	public void onClick(DialogInterface dialog, int id) {
						Log.d("test", String.valueOf(statusID));
						// Runs when OK on the final message is pressed. This leaves the cart for
						// the tab screen once the order has a final status.
						Intent intent = new Intent(WarenkorbActivity.this, TabWidget.class);
						// Clear the activities above TabWidget
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

					}
					});
					AlertDialog alertdialog = builder.create();
					alertdialog.show();
				}
			}
			else {
				// status not final yet: poll again in 15 seconds, on the screen's one timer
				if (myTimer == null) myTimer = new Timer(); 
				// TimerTask.run executes on the Timer's own thread. timerMethod therefore hands
				// the next poll to the UI thread, where the AsyncTask has to be started.
				myTimer.schedule(new TimerTask() { 
					@Override 
					public void run() { 
					timerMethod();
					} 

			 }, 15000); 
			}
			

        }
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before each poll. The first call creates the submit dialog and
			// later calls reword it from the previous statusID.
			preSubmitTracking();
        	
        }
		@Override 
        protected void onProgressUpdate(Void... values) { 
        } 
		@Override
		protected Void doInBackground(Void... arg0) {
			submitTracking();
			return null;
		}
	}
	
    /**
     * Loads the cart. The network work runs in doInBackground, and the view work runs in
     * onPostExecute on the UI thread.
     */
    public class WarenkorbLoadingTask extends AsyncTask<Void, Void, Void> {
    	@Override
		protected void onPostExecute(final Void unused){
        	// A non-empty error means readWarenkorb failed. The screen then shows a toast and
        	// closes instead of drawing a cart that is stale or null.
        	if(error.length()!=0){
        		dialog.dismiss();
        		Toast.makeText(WarenkorbActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
        		finish();
        	}else{
        		// The list is filled before the progress dialog is dismissed, so the user never
        		// sees a half-built screen.
        		displayWarenkorb();
        		dialog.dismiss();
        	}
        }


		@Override
		protected void onPreExecute() {
			preReadWarenkorb();
        }
  
    	@Override 
    	protected void onProgressUpdate(Void... values) {       	
    	}
        	
    	@Override
    	protected Void doInBackground(Void... arg0) {
    	readWarenkorb();
    	return null;
    	}
    	
    }
    
    /**
     * Sends the order. On success it hands over to status polling, and on failure it closes the
     * cart screen.
     */
    public class SubmitTask extends AsyncTask<Void, Void, Void> {
    	@Override
		protected void onPostExecute(final Void unused){
    		// submitID stays 0 when the reply could not be parsed or carried no id. That counts as
    		// a service error even if no exception was recorded.
    		if (submitID==0){
    			error+="Der Dienst hatte einen Fehler!";
    		}
        	if(error.length()!=0){
        		dialog.dismiss();
        		Toast.makeText(WarenkorbActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
        		finish();
        	}else{
        		dialog.dismiss();
        		// The load dialog is dismissed here because polling shows its own submitdialog.
        		startSubmitTracking();
        	}
        }


		@Override
		protected void onPreExecute() {
			preSubmit();
        }
  
    	@Override 
    	protected void onProgressUpdate(Void... values) {       	
    	}
        	
    	@Override
    	protected Void doInBackground(Void... arg0) {
    	submitBooking();
    	return null;
    	}
    	
    }
    
    /**
     * Created by the first preSubmitTracking and reused by every later poll. It is dismissed when
     * a final status arrives.
     */
    ProgressDialog submitdialog;
    
    /**
     * Runs in the background. It posts sid and action=getCart to the cart URL, parses the XML
     * reply with WarenkorbHandler, and stores the result in myWarenkorbFeed. Every exception is
     * appended to error, in which case the previous feed is kept.
     */
    private void readWarenkorb(){
		// The starting intent must carry shopid, sessionid, LayoutConfigList and shopInfoList. A
		// null extras bundle would throw here, on the background thread.
		this.shopid=getIntent().getExtras().getString("shopid");
		this.sid=getIntent().getExtras().getString("sessionid");
		this.configlist = (DetailLayoutConfig)getIntent().getExtras().getSerializable("LayoutConfigList");
		this.shopInfoList = (DetailShopinfo)getIntent().getExtras().getSerializable("shopInfoList");
	   	HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(getResources().getString(R.string.cartActions_URL));
	    try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("sid", this.sid));
		    nameValuePairs.add(new BasicNameValuePair("action", "getCart"));
		    postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		    HttpResponse response = httpClient.execute(postMethod);

		    // The reply body is decoded as UTF-8 and logged before parsing.
		    String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
		    Log.d("TEST",xmlString);
		    
			// The text is re-encoded with the platform default charset so the SAX InputSource can
			// read it as a byte stream.
			ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
			
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			WarenkorbHandler myWarenkorbHandler = new WarenkorbHandler();
			myXMLReader.setContentHandler(myWarenkorbHandler);
			myXMLReader.parse(new InputSource(baisStream));
			// This is reached only when parse returns normally. A malformed reply therefore leaves
			// the old feed in place.
			this.myWarenkorbFeed = myWarenkorbHandler.getFeed();
	    } 
	    catch (ClientProtocolException e) {
	      e.printStackTrace();
	      this.error+=e.toString();
	    } 
	    catch (IOException e) {
	      e.printStackTrace();
	      this.error+=e.toString();
	    } catch (Exception e){
	    	e.printStackTrace();
	    	this.error+=e.toString();
	    }
	    finally {
	      // Runs on success and on failure, releasing the connection of this one-off client.
	      postMethod.abort();
	    }
    }
    
    /**
     * Clears error so that an earlier failure does not make this load fail too. The AsyncTask is
     * created and executed from the UI thread.
     */
    private void startReadWarenkorb(){
    	this.error="";
    	new WarenkorbLoadingTask().execute();		
	}
	   
    /**
     * Loads are started again from onResume and after each item change. Dismissing the previous
     * dialog first keeps dialogs from stacking up, and making it non-cancelable keeps the user on
     * the screen until the load ends.
     */
    private void preReadWarenkorb(){
    	if (this.dialog != null) this.dialog.dismiss();
        this.dialog = new ProgressDialog(WarenkorbActivity.this);
        this.dialog.setMessage(this.getResources().getString(R.string.progress_loading));
        this.dialog.setIndeterminate(true);
        this.dialog.setCancelable(false);
        this.dialog.show();

    }
 
 /**
  * Total shown under Summe: the item sum plus delivery cost plus the chosen payment fee. For
  * example, 12.50 + 2.00 + 0.50 gives 15.00, printed as "15.00€". It needs a loaded feed and is
  * called only inside the feed check in displayWarenkorb.
  */
 private double getGesamtBestellungsPreis() {
		return this.myWarenkorbFeed.getSumme()+this.myWarenkorbFeed.getAnfahrt()+globalSettings.getZahlweiseGebuehr();	
 }
   
    /**
     * Runs on the UI thread after each load. When a feed exists, it copies cart figures into
     * GlobalSettings, sets the price and Mbw texts, builds the footers once, and installs a new
     * adapter. It then fills the shop info page from configlist and shopInfoList whether or not a
     * feed exists.
     */
    private void displayWarenkorb(){

    	     
    	    // Turns "#RRGGBB" into an opaque ARGB int. Subtracting 2^24 sets the top byte to 0xFF:
    	    // "#FFFFFF" gives 16777215 − 16777216 = −1 = 0xFFFFFFFF, white. "#000000" gives
    	    // 0xFF000000, black. Eight hex digits would overflow parseInt and throw
    	    // NumberFormatException.
    	    Integer bgColor = Integer.parseInt(this.configlist.getColor_bgcolor().substring(1),16) - 16777216;
    	    Integer textColor = Integer.parseInt(this.configlist.getColor_text().substring(1),16) - 16777216;
    	    
    	// Without a feed, none of the cart views are touched, but the shop info page below is
    	// still filled.
    	if (this.myWarenkorbFeed!=null){
 
    		// Other screens read the item count, sum, Mbw and cart IDs from GlobalSettings, so
    		// they are refreshed on every load.
    		this.globalSettings.setArtikelAnzahl(myWarenkorbFeed.getList().size());
    		this.globalSettings.setArtikelPreis(myWarenkorbFeed.getSumme());
    		// The feed's Mbw is stored here and decided again below from the delivery mode.
    		this.globalSettings.setMbw(myWarenkorbFeed.getMindestbestellwert());
        	ArrayList<Integer> array = new ArrayList<Integer>();
        	for(int i=0;i<myWarenkorbFeed.getList().size();i++){
        		array.add(myWarenkorbFeed.getList().get(i).getId_cart());
        	}
        	this.globalSettings.setCardID_Array(array);
        		        	 
        	 LinearLayout warenkorbBackground = (LinearLayout) this.findViewById(R.id.warenkorb_background);
        	    warenkorbBackground.setBackgroundColor(bgColor);
        	    TextView preiseTextView = (TextView) this.findViewById(R.id.warenkorbPreise);
        	   	preiseTextView.setText(this.myWarenkorbFeed.getList().size()+" Artikel "+f.format(myWarenkorbFeed.getSumme())+"€");
        	   // With pickup ("Abholung"), Mbw becomes 0. That hides the minimum-order line and
        	   // lets warenkorb_bestellen_clicked pass its Mbw check, because any nonzero Mbw
        	   // blocks the order there.
        	   if (this.globalSettings.getLieferart().equals("Abholung")){
        		   this.globalSettings.setMbw(0.0);
        	   }else{
        		   this.globalSettings.setMbw(myWarenkorbFeed.getMindestbestellwert());

        	   }
	    	    TextView mbwTextView = (TextView) this.findViewById(R.id.mindestbestellwert);
        	   // This is an exact comparison with 0.0, the value set for pickup or sent by the
        	   // service.
        	   if (this.globalSettings.getMbw()==0){
        		   mbwTextView.setVisibility(View.GONE);
        		   mbwTextView.setText("");
        	   }else {
        		   mbwTextView.setVisibility(View.VISIBLE);
        		   mbwTextView.setText("Mindestbestellwert: "+f.format(this.globalSettings.getMbw())+"€");
        	   }

	    	   
        	   TextView summeTextView = (TextView) this.findViewById(R.id.warenkorbSumme);
        	   summeTextView.setText("Summe: "+f.format(getGesamtBestellungsPreis())+"€");
        	   
        	   // Header and footer rows are added only while adapterSet is false. Later loads skip
        	   // straight to the new adapter, so these rows keep the texts they got here.
        	   if (!this.adapterSet){

        		 
        		// All footer value rows use the even-row color. Item rows alternate in the
        		// adapter.
        		Integer color = Integer.parseInt(this.configlist.getColor_row_even().substring(1),16) - 16777216;
        		LinearLayout ll = null;

        
        		

        		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        		
        		// Header and footers are added before setListAdapter further down, which older
        		// Android versions require for addHeaderView and addFooterView.
        		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listheader, null);
        		this.getListView().addHeaderView(ll);
        		ll.setBackgroundColor(bgColor);
        		TextView warenkorbHeader = (TextView) ll.findViewById(R.id.textViewLayout);
         		warenkorbHeader.setTextColor(textColor);
        		
        		// Section titles reuse this layout. The delivery-cost title keeps the layout's own
        		// text, and the later sections set their own.
        		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
        		this.getListView().addFooterView(ll);
         		ll.setBackgroundColor(bgColor);
        		TextView anfahrtFooter= (TextView) ll.findViewById(R.id.textViewLayout);
        		anfahrtFooter.setTextColor(textColor);
        		
        		LinearLayout footerRowLL = null;
        		
        		// Each clickable footer row stores a routing key in its hidden TextView. onClick
        		// and onResume compare against these keys. The key "Anfahrtskosten" matches no
        		// branch there, so tapping this row does nothing.
        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row_anfahrt, null);
        		TextView anfahrtHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
        		anfahrtHiddenID.setText("Anfahrtskosten");
        		footerRowLL.setOnClickListener(this);
        		this.getListView().addFooterView(footerRowLL);
        		footerRowLL.setBackgroundColor(color);
        		
        		TextView anfahrtRow = (TextView) footerRowLL.findViewById(R.id.itemname);
        		anfahrtRow.setTextColor(textColor);
   
        		// The delivery cost is written only while footers are built, so later reloads do
        		// not change this row.
        		anfahrtRow.setText(f.format(myWarenkorbFeed.getAnfahrt())+"€");
        		
        		// The delivery-mode choice is offered only when getLieferung() is 0. For any other
        		// value the Lieferart row is absent, and onClick and onResume never find it.
        		if (this.globalSettings.getLieferung()==0){
	        		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
	        		this.getListView().addFooterView(ll);
	         		ll.setBackgroundColor(bgColor);
	        		TextView lieferartFooter= (TextView) ll.findViewById(R.id.textViewLayout);
					lieferartFooter.setTextColor(textColor);
	        		lieferartFooter.setText("Lieferart");
	        		
	
	        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row, null);
					footerRowLL.setBackgroundColor(color);
	        		TextView lieferartHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
	        		lieferartHiddenID.setText("Lieferart");
	        		footerRowLL.setOnClickListener(this);
	        		this.getListView().addFooterView(footerRowLL);
	        		TextView lieferartRow = (TextView) footerRowLL.findViewById(R.id.itemname);
	        		lieferartRow.setTextColor(textColor);
	        		lieferartRow.setText(this.globalSettings.getLieferart());
        		}
        		
        		// The payment section appears only if at least one payment method is known. A null
        		// or empty list leaves it out.
        		if (this.globalSettings.getZahlweisen_Array() != null && this.globalSettings.getZahlweisen_Array().size() != 0){
	        		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
	        		this.getListView().addFooterView(ll);
	         		ll.setBackgroundColor(bgColor);
	        		TextView zahlweiseFooter= (TextView) ll.findViewById(R.id.textViewLayout);
	        		zahlweiseFooter.setTextColor(textColor);
	        		zahlweiseFooter.setText("Zahlweise");
        		
	        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row, null);
					footerRowLL.setBackgroundColor(color);
	        		TextView zahlweiseHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
	        		zahlweiseHiddenID.setText("Zahlweise");
	        		footerRowLL.setOnClickListener(this);
	        		this.getListView().addFooterView(footerRowLL);
	        		TextView zahlweiseRow = (TextView) footerRowLL.findViewById(R.id.itemname);
	        		zahlweiseRow.setTextColor(textColor);
	        		// Only the method name is shown here. onResume and the payment dialog later
	        		// add the fee to the text.
	        		zahlweiseRow.setText(this.globalSettings.getZahlweise());
        		}

				// Lieferadresse
        		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
        		this.getListView().addFooterView(ll);
         		ll.setBackgroundColor(bgColor);
        		TextView lieferadresseFooter= (TextView) ll.findViewById(R.id.textViewLayout);
        		lieferadresseFooter.setTextColor(textColor);
        		lieferadresseFooter.setText("Lieferadressen");


        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row, null);
				footerRowLL.setBackgroundColor(color);
        		TextView lieferadresseHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
        		// The routing key is the singular "Lieferadresse" while the title reads
        		// "Lieferadressen". onClick and onResume match the singular key.
        		lieferadresseHiddenID.setText("Lieferadresse");
        		footerRowLL.setOnClickListener(this);
        		this.getListView().addFooterView(footerRowLL);
        		TextView lieferadresseRow = (TextView) footerRowLL.findViewById(R.id.itemname);
        		lieferadresseRow.setTextColor(textColor);
        		
        		// An empty surname means no address has been chosen. onResume and
        		// warenkorb_bestellen_clicked use the same test.
        		if (this.globalSettings.getAdress().getNachname().toString().equals("")) {
        			lieferadresseRow.setText("Lieferadresse wählen");
        		} else {
        			// The address is shown on three lines, for example "Herr Max Muster", then
        			// "Hauptstr 5", then "12345 Ort".
        			lieferadresseRow.setText(this.globalSettings.getAdress().getAnrede().toString()+" " + this.globalSettings.getAdress().getVorname().toString()+" " + 
        					this.globalSettings.getAdress().getNachname().toString()+"\n" + this.globalSettings.getAdress().getStrasse().toString()+" " +
        					this.globalSettings.getAdress().getHausnr().toString()+"\n" + this.globalSettings.getAdress().getPlz().toString()+" " +
        					this.globalSettings.getAdress().getOrt().toString());
        		}
        		
	    		ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
        		this.getListView().addFooterView(ll);
         		ll.setBackgroundColor(bgColor);
        		TextView anmerkungenFooter= (TextView) ll.findViewById(R.id.textViewLayout);
        		anmerkungenFooter.setTextColor(textColor);
        		anmerkungenFooter.setText("Bemerkungen");
        		
        		
        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row, null);
       			footerRowLL.setBackgroundColor(color);
        		TextView anmerkungenHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
        		anmerkungenHiddenID.setText("Anmerkungen");
        		footerRowLL.setOnClickListener(this);
        		this.getListView().addFooterView(footerRowLL);
        		
        		TextView anmerkungenRow = (TextView) footerRowLL.findViewById(R.id.itemname);
        		anmerkungenRow.setTextColor(textColor);
        		
        		// An empty remark string is shown as a placeholder. Any other text is shown as it
        		// is.
        		if (this.globalSettings.getAnmerkungen().equals("")) {
        			anmerkungenRow.setText("keine Anmerkungen");
        		} else {
        			anmerkungenRow.setText(this.globalSettings.getAnmerkungen());
        		}
        		
				//Lieferzeitpunkt
				ll = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_listfooter_anfahrt, null);
        		this.getListView().addFooterView(ll);
         		ll.setBackgroundColor(bgColor);
        		TextView lieferzeitFooter= (TextView) ll.findViewById(R.id.textViewLayout);
        		lieferzeitFooter.setTextColor(textColor);
        		lieferzeitFooter.setText("Zeitpunkt für Lieferung / Abholung");
        		
        		
        		// This row uses its own layout with the id itemname_lieferzeit, which is the id
        		// updateDisplay searches for.
        		footerRowLL = (LinearLayout)layoutInflater.inflate(R.layout.warenkorb_footer_row_lieferzeit, null);
       			footerRowLL.setBackgroundColor(color);
        		TextView lieferzeitHiddenID = (TextView) footerRowLL.findViewById(R.id.hiddenID);
        		lieferzeitHiddenID.setText("Lieferzeit");
        		footerRowLL.setOnClickListener(this);
        		this.getListView().addFooterView(footerRowLL);
        		
        		TextView lieferzeitRow = (TextView) footerRowLL.findViewById(R.id.itemname_lieferzeit);
        		lieferzeitRow.setTextColor(textColor);
        		
        		// An empty Lieferzeit means "as soon as possible". warenkorb_bestellen_clicked
        		// rejects that choice while the shop has not yet opened.
        		if (this.globalSettings.getLieferzeit().equals("")) {
        			lieferzeitRow.setText("so schnell wie möglich");
        		} else {
        			lieferzeitRow.setText(this.globalSettings.getLieferzeit());
        		}
        	   }
        	   
        		// Every load builds a new adapter over the current feed's list. That is what
        		// refreshes the item rows, and it also resets the scroll position.
        		this.adapter = new MyWarenkorbAdapter(this, R.layout.warenkorb_row, myWarenkorbFeed.getList());
        		this.setListAdapter(this.adapter);
        		this.adapterSet = true;
        		// From now on onResume reloads the cart, for example after returning from a child
        		// activity.
        		firstVisit = false;
      
    		
    	}
		
        //Hintergrundfarbe
		LinearLayout layout = (LinearLayout) findViewById(R.id.warenkorb_background);
		// The shop info page below is filled on every call, with or without a feed.
		layout.setBackgroundColor(bgColor);
		
		//Logo
		ImageLoader imageLoader = new ImageLoader(this.getApplicationContext());
		ImageView logoImageFlip = (ImageView) findViewById(R.id.logo_flip_image);
		logoImageFlip.setTag(this.configlist.getLogo());
		imageLoader.DisplayImage(this.configlist.getLogo(), this, logoImageFlip);
				
		//Hintergrundfarbe
		RelativeLayout layout_flip = (RelativeLayout) findViewById(R.id.flippedInfoSite);
		layout_flip.setBackgroundColor(bgColor);
		
		//HeaderText
		TextView headerText = (TextView) findViewById(R.id.flip_headerText);
		headerText.setTextColor(textColor);
		
		//Firma 
		TextView company = (TextView) findViewById(R.id.company_textview);
		company.setTextColor(textColor);
		company.setText(shopInfoList.getCompany());
		
		//Inhaber
		TextView inhaber = (TextView) findViewById(R.id.inhaber_textview);
		inhaber.setTextColor(textColor);
		inhaber.setText(shopInfoList.getAnrede()+" "+shopInfoList.getVorname() + " " + shopInfoList.getName());
		
		//Strasse
		TextView strasse = (TextView) findViewById(R.id.street_textview);
		strasse.setTextColor(textColor);
		// Street and house number are joined with no separator between them.
		strasse.setText(shopInfoList.getStrasse()+shopInfoList.getHausnr());
		
		//Ort
		TextView ort = (TextView) findViewById(R.id.ort_textview);
		ort.setTextColor(textColor);
		// The postal code is held as an int, which drops a leading zero. Values below 9999 get a
		// "0" prefix: 1067 becomes "01067", while 12345 stays "12345".
		String plz_hlp = "0";
		if (shopInfoList.getPlz() < 9999) {
			plz_hlp += Integer.toString(shopInfoList.getPlz());
		} else {plz_hlp = Integer.toString(shopInfoList.getPlz());}
		ort.setText(plz_hlp+" "+shopInfoList.getOrt());
		
		//Phone
		TextView phone = (TextView) findViewById(R.id.phone_textview);
		phone.setTextColor(textColor);
		phone.setText("Telefon: "+shopInfoList.getPhone());
		
		//Email
		TextView email = (TextView) findViewById(R.id.email_textview);
		email.setTextColor(textColor);
		email.setText("E-Mail: "+shopInfoList.getEmail());
		
		//Steuernummer
		TextView steuernummer = (TextView) findViewById(R.id.steuernummer_textview);
		steuernummer.setTextColor(textColor);
		steuernummer.setText("Steuernummer: "+shopInfoList.getSteuernummer());
		
		//UStID
		TextView ustid = (TextView) findViewById(R.id.ustid_textview);
		ustid.setTextColor(textColor);
		ustid.setText("Ustid: "+shopInfoList.getUstid());
			
		//Status (open,closed)
		TextView status = (TextView) findViewById(R.id.status_textview);
		status.setTextColor(textColor);
		// Any status other than exactly "open" is shown as closed.
		if (shopInfoList.getStatus().equals("open")) {
			status.setText("Status: Shop ist geöffnet");
		} else {
			status.setText("Status: Shop ist geschlossen");
		}
		
		//Zeiten
		TextView zeit = (TextView) findViewById(R.id.zeit_textview);
		zeit.setTextColor(textColor);
		String anfang1 = shopInfoList.getZeit_anfang1().trim();
		String anfang2 = shopInfoList.getZeit_anfang2().trim();
		String ende1 = shopInfoList.getZeit_ende1().trim();
		String ende2 = shopInfoList.getZeit_ende2().trim();
		// Nothing is shown when neither window is set. One line is shown for a single window, and
		// two lines when a second opening time exists.
		if (anfang2.equals("")) {
			if (anfang1.equals("")) {
				zeit.setText("");
			} else	{
				zeit.setText("Öffnungszeiten heute:\n"+anfang1+" - "+ende1+" Uhr");
			}
		} else {
			zeit.setText("Öffnungszeiten heute:\n"+anfang1+" - "+ende1+" Uhr\n"+anfang2+" - "+ende2+" Uhr");
		}
		
		//Text
		TextView text = (TextView) findViewById(R.id.text_textview);
		text.setTextColor(textColor);
		// SPANNABLE lets the TextView keep styled spans that the shop text may carry.
		text.setText(shopInfoList.getText(), TextView.BufferType.SPANNABLE);
		
		//Impressum
		TextView impressum = (TextView) findViewById(R.id.text_impessumview);
		impressum.setTextColor(textColor);
		impressum.setText(shopInfoList.getImpressum(), TextView.BufferType.SPANNABLE);
		
		
		// Puts back the first visible row saved by onClick, since the new adapter has reset the
		// list position.
		this.restoreLastScrollPosition();
	}
	
	/**
	 * Blocking download of one image. It returns null when an IOException occurs or when
	 * BitmapFactory cannot decode the stream.
	 */
	public static Bitmap downloadImage(String url) {
		 Bitmap bm = null;
		 try {
		 Log.i("Hub","URL="+url);
		 URL aURL = new URL(url);
		 URLConnection conn = aURL.openConnection();
		 conn.connect();
		 InputStream is = conn.getInputStream();
		 BufferedInputStream bis = new BufferedInputStream(is);
		 bm = BitmapFactory.decodeStream(bis);
		 bis.close();
		 is.close();

		 } catch (IOException e) {
		 Log.e("Error", "Error downloading the image: "
		 + e.getMessage().toString());
		 }
		 return bm;
		 }
   
    /**
     * Binds cart items to warenkorb_row views. Every cell reads from myWarenkorbFeed by position,
     * not from the list passed to super.
     */
    public class MyWarenkorbAdapter extends ArrayAdapter<WarenkorbItem> {
    	
    	public MyWarenkorbAdapter(Context context, int textViewResourceId, List<WarenkorbItem> list) {
    		super(context, textViewResourceId, list);
    	}
    	
    	@Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View row = convertView;
            Button button;
           
            // Inflates a row only when no recycled view is offered. Otherwise every field below is
            // overwritten, because the recycled view still holds another item's data.
            if(row == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.warenkorb_row, parent, false);
            }
            
            Integer textColor = Integer.parseInt(configlist.getColor_text().substring(1),16) - 16777216;
            
            TextView warenkorbName = (TextView) row.findViewById(R.id.itemname);
            TextView warenkorbSubtitle = (TextView) row.findViewById(R.id.itemsubtitle);
            TextView warenkorbPreis = (TextView) row.findViewById(R.id.preis);
            TextView hiddenTV = (TextView) row.findViewById(R.id.hiddenID);
            // The cart ID stored here is what delete_item_clicked and the change handlers read
            // back through the row's view tree.
            hiddenTV.setText(String.valueOf(myWarenkorbFeed.getList().get(position).getId_cart()));
            
            // Quantity and name are joined with " x ", so quantity 2 and name "Salat" give "2 x
            // Salat".
            warenkorbName.setText(myWarenkorbFeed.getList().get(position).getMenge()+" x "+myWarenkorbFeed.getList().get(position).getName());	 

            List<WarenkorbItemZutaten> zutatenlist = myWarenkorbFeed.getList().get(position).getList();
        			String zutaten = "";
        			// Each ingredient adds one line, for example "+ 1x Käse" followed by a line
        			// break. Without ingredients the subtitle stays empty.
        			for(int x=0;x<zutatenlist.size();x++)
        				zutaten += "+ " + myWarenkorbFeed.getList().get(position).getList().get(x).getAnzahl()+"x "+ myWarenkorbFeed.getList().get(position).getList().get(x).getName()+"\n"; 
            		
            		warenkorbSubtitle.setText(zutaten);
                    
                    button = (Button) row.findViewById(R.id.change_btn);
                    // The change button is shown only if the first saved product with the same id
                    // has its dialog flag set. With an empty saved list the loop body never runs,
                    // and the button keeps the visibility the inflated or recycled row already
                    // had.
                    for (int j=0; j < globalSettings.getProduktDialogSaveFeed().size(); j++){
            			if (myWarenkorbFeed.getItem(position).getProdukt_id() == globalSettings.getProduktDialogSaveFeed().get(j).getItem().getId()){
            				if (globalSettings.getProduktDialogSaveFeed().get(j).getItem().getDialog()) button.setVisibility(View.VISIBLE);
            				else button.setVisibility(View.INVISIBLE);
            				break;
            			} else button.setVisibility(View.INVISIBLE);
                    }
         
                    warenkorbPreis.setText(f.format(myWarenkorbFeed.getList().get(position).getPreis())+"€");
                    
            
            warenkorbName.setTextColor(textColor);
            warenkorbSubtitle.setTextColor(textColor);
            warenkorbPreis.setTextColor(textColor);
            
            // Alternates row colors by adapter position, which does not count the header. The
            // first item therefore uses the even color.
            if (position % 2 == 0){
			    Integer color = Integer.parseInt(configlist.getColor_row_even().substring(1),16) - 16777216;
	            row.setBackgroundColor(color);
            } else{
			    Integer color = Integer.parseInt(configlist.getColor_row_odd().substring(1),16) - 16777216;
	            row.setBackgroundColor(color);
            }
            
            return row;
    	
        }
    }
    
    // Escapes characters that would otherwise break the order XML
    private static String escapeXml(Object value) {
    	String text = String.valueOf(value);
    	// & is replaced first. Replacing it later would turn the entities just inserted into
    	// "&amp;lt;" and so on. A null value becomes the text "null" through String.valueOf.
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Runs in the background. It builds the order XML from GlobalSettings, posts it as action=send
     * with the session id, and parses the reply with SubmitHandler into submitID. Any exception is
     * appended to error and leaves submitID as it was.
     */
    private void submitBooking(){
    	String sendXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><user>";
    	
	    // Delivery mode, delivery time, user id, newsletter and payment id go in unescaped. The
	    // address fields and remarks pass through escapeXml, and the company name goes into a
	    // CDATA section.
	    sendXML += "<lieferung>"+this.globalSettings.getLieferart()+"</lieferung>";
    	sendXML += "<lieferzeit>"+this.globalSettings.getLieferzeit()+"</lieferzeit>";
    	sendXML += "<userid>"+this.globalSettings.getUserID()+"</userid>";
    	sendXML += "<anrede>"+escapeXml(this.globalSettings.getAdress().getAnrede())+"</anrede>";
    	sendXML += "<vorname>"+escapeXml(this.globalSettings.getAdress().getVorname())+"</vorname>";;
    	sendXML += "<nachname>"+escapeXml(this.globalSettings.getAdress().getNachname())+"</nachname>";
    	sendXML += "<firma><![CDATA["+this.globalSettings.getAdress().getFirma()+"]]></firma>";
    	sendXML += "<strasse>"+escapeXml(this.globalSettings.getAdress().getStrasse())+"</strasse>";
    	sendXML += "<hausnr>"+escapeXml(this.globalSettings.getAdress().getHausnr())+"</hausnr>";
    	sendXML += "<lage>"+escapeXml(this.globalSettings.getAdress().getLage())+"</lage>";
    	// In test mode a fixed postal code is sent in place of the address's own.
    	if(!this.globalSettings.testModus)
    		sendXML += "<plz>"+escapeXml(this.globalSettings.getAdress().getPlz())+"</plz>";
    	else
    		sendXML += "<plz>01067</plz>"; 
    	sendXML += "<ort>"+escapeXml(this.globalSettings.getAdress().getOrt())+"</ort>";
    	sendXML += "<vorwahl>"+escapeXml(this.globalSettings.getAdress().getVorwahl())+"</vorwahl>";
    	sendXML += "<rufnummer>"+escapeXml(this.globalSettings.getAdress().getRufnummer())+"</rufnummer>";
    	sendXML += "<email>"+escapeXml(this.globalSettings.getAdress().getEmail())+"</email>";
    	sendXML += "<bemerkungen>"+escapeXml(this.globalSettings.getAnmerkungen())+"</bemerkungen>";
    	sendXML += "<newsletter>"+this.globalSettings.getAdress().getNewsletter()+"</newsletter>";
    	sendXML += "<zahlweise>"+this.globalSettings.getZahlweiseID()+"</zahlweise>";
    	sendXML += "</user>";
    	
    	Log.d("test",this.globalSettings.getZahlweiseID());
    	Log.d("test",this.globalSettings.getAdress().getRufnummer());

   
	    Log.d("TEST",sendXML);
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpPost postMethod = new HttpPost(this.getString(R.string.cartActions_URL));
        try {
                    
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("sid", this.sid));
            nameValuePairs.add(new BasicNameValuePair("action", "send"));
            // The whole order document travels as one form field. UrlEncodedFormEntity
            // percent-encodes it as UTF-8.
            nameValuePairs.add(new BasicNameValuePair("xml", sendXML));

            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(postMethod);
            
		    String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
		    Log.d("test","sendRückgabe: " + xmlString);
			ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
		    
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			SubmitHandler mySubmitHandler = new SubmitHandler();
			myXMLReader.setContentHandler(mySubmitHandler);
			myXMLReader.parse(new InputSource(baisStream));
			Log.d("test","id: "+String.valueOf(mySubmitHandler.getFeed().getID()));
			// submitID is assigned only after a full parse. SubmitTask's check for 0 relies on
			// this.
			submitID=mySubmitHandler.getFeed().getID();	
			 
        	} catch (ClientProtocolException e) {
            e.printStackTrace();
            this.error+=e.toString();
        	} catch (IOException e) {
            e.printStackTrace();
            this.error+=e.toString();
        	} catch (Exception e){
	    	e.printStackTrace();
	    	this.error+=e.toString();
	    }
        
    }
    
    /**
     * Clears error so that an earlier failure does not make this send fail too.
     */
    private void startSubmit(){
    	this.error="";
    	new SubmitTask().execute();
    	
	}
    
    /**
     * Stores the new progress dialog in dialog, where SubmitTask's onPostExecute dismisses it.
     */
    private void preSubmit(){
        this.dialog = new ProgressDialog(WarenkorbActivity.this);
        this.dialog.setMessage(this.getResources().getString(R.string.progress_loading));
        this.dialog.setIndeterminate(true);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
    
    /**
     * Created lazily by the first poll that has to wait. All later polls share its single
     * background thread, and onDestroy cancels it.
     */
    private Timer myTimer ; 
    
    /**
     * Starts the next poll. It is posted to the UI thread through timerMethod.
     */
    private Runnable timerTick = new Runnable() { 
        public void run() { 

            startSubmitTracking();
        } 
    }; 
    
    private void timerMethod(){
    	runOnUiThread(timerTick);
    }

    /** Polling ends with the screen. */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling drops any scheduled poll, so no status request starts after the screen is
    	// gone.
    	if (myTimer != null) myTimer.cancel();
    }
    
    /**
     * Runs in the background. It posts sid and orderID=submitID to the order status URL and stores
     * the parsed status in statusID. On any exception statusID keeps its last value and error is
     * not touched, so the next decision repeats the last known status.
     */
    private void submitTracking(){
    	String url = this.getString(R.string.getOrderStatus_URL);
    	HttpClient httpClient = new DefaultHttpClient();
    	HttpPost postMethod = new HttpPost(url);
    	try {
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		nameValuePairs.add(new BasicNameValuePair("sid", this.sid));
    		nameValuePairs.add(new BasicNameValuePair("orderID", String.valueOf(submitID)));
    		postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    		HttpResponse response = httpClient.execute(postMethod);
    		
    		String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
    		Log.d("test",xmlString);
    		ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
    		
    		SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
    		SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
    		XMLReader myXMLReader = mySAXParser.getXMLReader();
    		SubmitTrackingHandler mySubmitTrackingHandler = new SubmitTrackingHandler();
    		myXMLReader.setContentHandler(mySubmitTrackingHandler);
    		InputSource myInputSource = new InputSource(baisStream);
    		// Declares UTF-8 on the source as well, so the parser does not have to guess the
    		// encoding of the bytes.
    		myInputSource.setEncoding("UTF-8");
    		myXMLReader.parse(myInputSource);
    		this.mySubmitTrackingFeed = mySubmitTrackingHandler.getFeed();
    		statusID = this.mySubmitTrackingFeed.getStatusid();
    	}
    	catch (ClientProtocolException e) {
    		e.printStackTrace();
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	finally {
    		postMethod.abort();
    	}
    }
    
    /**
     * Clears error before each poll. SubmitTrackingTask itself never reads error.
     */
    private void startSubmitTracking(){
    	this.error="";
    	new SubmitTrackingTask().execute();
    }
    
    /**
     * The first call creates and shows the dialog with the 'being sent' text. Later calls only
     * change the message to match the last statusID, from 0 through 7. Other values leave the text
     * unchanged.
     */
    private void preSubmitTracking(){
    	Log.d("test", String.valueOf(statusID));
    	if (this.submitdialog == null) {
    		this.submitdialog = new ProgressDialog(WarenkorbActivity.this);
    		this.submitdialog.setMessage("Bestellung wird übermittelt. Dies kann einen Moment dauern.");
    		this.submitdialog.setIndeterminate(true);
    		this.submitdialog.setCancelable(false);
    		this.submitdialog.show();
    	} else if (statusID==0) {
    		this.submitdialog.setMessage("Bestellung wird übermittelt. Dies kann einen Moment dauern.");
    	} else if (statusID==1) {
    		this.submitdialog.setMessage("Bestellung wartet auf Bearbeitung");
    	} else if (statusID==2) {
    		this.submitdialog.setMessage("Bestellung wird zubereitet");
    	} else if (statusID==3) {
    		this.submitdialog.setMessage("Bestellung ist zu Ihnen unterwegs");
    	} else if (statusID==4) {
    		this.submitdialog.setMessage("Bestellung wurde erfolgreich übermittelt");
    	} else if (statusID==5) {
    		this.submitdialog.setMessage("Es ist ein Fehler während der übermittlung aufgetreten. Kein Grund zur Panik, ein Mitarbeiter von FrischerGehts.net übermittelt Ihre Bestellung manuell");
    	} else if (statusID==6) {
    		this.submitdialog.setMessage("Status wird ermittelt...");
    	} else if (statusID==7) {
    		this.submitdialog.setMessage("Ihre Bestellung wurde von FrischerGehts.net entgegengenommen. Der Lieferdienst hat leider geschlossen. Ihre Bestellung wird übermittelt, sobald der Lieferdienst öffnet.");
    	}
    }
    
    /**
     * Id passed to showDialog from the delivery-time row. The Activity builds the dialog through
     * onCreateDialog the first time and reuses it afterwards, so its start time is computed once
     * per activity instance.
     */
    static final int TIME_DIALOG_ID = 0;
    /**
     * Hour and minute last chosen in the time picker. onTimeSet sets them before it validates the
     * choice, and updateDisplay formats them.
     */
    private int mHour;
    private int mMinute;
    


    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIME_DIALOG_ID:
        	//ermittle die aktuelle uhrzeit
        	Date dt_now = new Date();  
        	Calendar calnow = Calendar.getInstance();  
        	calnow.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), dt_now.getHours(), dt_now.getMinutes());  
        	Date dt_my = new Date(calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH),calnow.get(Calendar.DAY_OF_MONTH),calnow.get(Calendar.HOUR_OF_DAY),calnow.get(Calendar.MINUTE));
            long nowTime = dt_my.getTime();
            int hours = dt_my.getHours();
            int minutes = dt_my.getMinutes();
            Log.d("test", hours + " " + minutes);
            
            //anfangszeit1
            String anfang1_string [] = this.shopInfoList.getZeit_anfang1().trim().split(":");
            // Opening times must be "H:mm" strings. An empty first opening time leaves no minute
            // part and makes these parses throw.
            int hour_anfang1 = Integer.parseInt(anfang1_string[0]);
            int minute_anfang1 = Integer.parseInt(anfang1_string[1]);
            Date dt_open1 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_anfang1, minute_anfang1);
            long openTime = dt_open1.getTime();
            
            //endzeit1
            String ende1_string [] = this.shopInfoList.getZeit_ende1().trim().split(":");
            int hour_ende1 = Integer.parseInt(ende1_string[0]);
            int minute_ende1 = Integer.parseInt(ende1_string[1]);
            Calendar cal = Calendar.getInstance();
            cal.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_ende1, minute_ende1);
            // Closing hours 0 to 3 count as after midnight and move one day ahead. A closing time
            // of "01:00" therefore ends after a same-day evening time.
            if (hour_ende1 == 0 || hour_ende1 == 1 || hour_ende1 == 2 || hour_ende1 == 3) 
            {cal.add(Calendar.DAY_OF_MONTH, 1);}
            Date dt_close1  = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
            long closeTime1 = dt_close1.getTime();
            
            //anfangszeit2 
            Date dt_open2 = new Date();
            String anfang2_string [];
            // Without a second window openTime2 stays 0. nowTime < 0 then never holds, so the
            // middle branch cannot be taken.
            long openTime2 = 0;
            String anfang = this.shopInfoList.getZeit_anfang2().trim();
            if (!anfang.equals("")) {
            	anfang2_string = this.shopInfoList.getZeit_anfang2().trim().split(":");
            	int hour_anfang2 = Integer.parseInt(anfang2_string[0]);
            	int minute_anfang2 = Integer.parseInt(anfang2_string[1]);
            	dt_open2 = new Date(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_anfang2, minute_anfang2);
            	openTime2 = dt_open2.getTime();
            }
            
            //test der variablen
            Log.d("test", "-------------------------");
            Log.d("test", nowTime+"");
            Log.d("test", openTime+"");
            Log.d("test", openTime2+"");
            Log.d("test", "-------------------------");
            //Vergleich der zeiten und der öffnung/verschluss des shopes, einstellen des zeitpickers auf x+0:30
            if (nowTime < openTime) {
            	Log.d("test", "nowtime < opentime");
            	hours = dt_open1.getHours();
            	minutes = dt_open1.getMinutes();
            } else if (closeTime1 < nowTime && nowTime < openTime2) {
            	Log.d("test", "nowtime < opentime2");
            	hours = dt_open2.getHours();
            	minutes = dt_open2.getMinutes();
            } else {
            	Log.d("test", "else zweig");
            	hours = dt_my.getHours();
            	minutes = dt_my.getMinutes();
            }
            	cal = Calendar.getInstance();
            	cal.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hours, minutes);
            	// Adding through Calendar carries minute overflow into the hour. For example,
            	// 11:45 becomes 12:15 and 23:40 becomes 00:10.
            	cal.add(Calendar.MINUTE, +30);
                Date dt_picker = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
                hours = dt_picker.getHours();
                minutes = dt_picker.getMinutes();
            // The last argument true makes the picker use the 24-hour clock.
            return new TimePickerDialog(this, mTimeSetListener, hours, minutes, true);
        }
        // Any other dialog id returns null, so showDialog creates nothing for it.
        return null;
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TEST", String.valueOf(this.getListView().getChildCount()) );
		
		// Only rows on screen are children of the ListView, so footers scrolled out of view are
		// not updated here.
		if (this.getListView().getChildCount() != 0)
		{
			for (int j = 0; j < this.getListView().getChildCount(); j++)
			{
				View rowView = this.getListView().getChildAt(j);
				// Item rows also have a hiddenID, holding a cart number, but it matches none of
				// the keys below.
				TextView hiddenID = (TextView) rowView.findViewById(R.id.hiddenID);
				TextView footerItem = (TextView) rowView.findViewById(R.id.itemname);
				
				if (hiddenID != null){
					if (hiddenID.getText().toString().equals("Anmerkungen")) {
							
						if (this.globalSettings.getAnmerkungen().equals("")) {
							footerItem.setText("keine Anmerkungen");
						} else {
							Log.d("TEST", "Anmerkungen gesetzt");
							footerItem.setText(this.globalSettings.getAnmerkungen());
						}
						// In the footer order, Anmerkungen comes after Lieferart, Zahlweise and
						// Lieferadresse. Stopping here skips only the Lieferzeit row, which this
						// loop does not update anyway.
						break;
						
					} else if (hiddenID.getText().toString().equals("Lieferadresse")) {
						
						if (this.globalSettings.getAdress().getNachname().toString().equals("")) {
		        			footerItem.setText("Lieferadresse wählen");
		        		} else {
		        			footerItem.setText(this.globalSettings.getAdress().getAnrede().toString()+" " + this.globalSettings.getAdress().getVorname().toString()+" " + 
		        					this.globalSettings.getAdress().getNachname().toString()+"\n" + this.globalSettings.getAdress().getStrasse().toString()+" " +
		        					this.globalSettings.getAdress().getHausnr().toString()+"\n" + this.globalSettings.getAdress().getPlz().toString()+" " +
		        					this.globalSettings.getAdress().getOrt().toString());
		        		}
					} else if (hiddenID.getText().toString().equals("Zahlweise")) {
						String textToSet = this.globalSettings.getZahlweise();
						if (this.globalSettings.getZahlweiseGebuehr() > 0.0){
							// A positive fee is added after the name using double's own text form.
							// A fee of 0.5 with type "€" gives "Name 0.5 €".
							textToSet += " "+this.globalSettings.getZahlweiseGebuehr()+" "+this.globalSettings.getZahlweiseGebuehrart();
						}
						footerItem.setText(textToSet);
					} else if (hiddenID.getText().toString().equals("Lieferart")) {
						Log.d("test", "Lieferart gesetzt");
						footerItem.setText(this.globalSettings.getLieferart());
					}
				}
			}
		}
		
		// On the first visit the load from onCreate is still running or has just finished, so no
		// second load is started.
		if (!this.firstVisit) {
			this.startReadWarenkorb();
		}
	}
    
	/**
	 * Builds the label for payment method index, for example "Bar" without a fee or "Bar 1.5 €"
	 * with one. The payment dialog compares labels built by this method to map the chosen entry
	 * back to its method.
	 */
	private String getZahlungsweisenStringFromGlobalSettings(int index){
		String result = this.globalSettings.getZahlweisen_Array().get(index).getName();
		if (this.globalSettings.getZahlweisen_Array().get(index).getGebuehr() > 0.0){
			result += " ";
			result += this.globalSettings.getZahlweisen_Array().get(index).getGebuehr();
			result += " ";
			result += this.globalSettings.getZahlweisen_Array().get(index).getGebuehrart();
		}
		return result;
	} 
    
    /**
     * setSelection scrolls to the saved row, counting the header as position 0.
     */
    private void restoreLastScrollPosition()
    {
    	this.getListView().setSelection(this._lastScrollPosition);
    }
    
	/**
	 * Handles taps on footer rows by reading the row's routing key. The scroll position is saved
	 * first, so the reload that follows can restore it.
	 */
	public void onClick(View arg0) {
		
		_lastScrollPosition = this.getListView().getFirstVisiblePosition();
		
		Log.d("test","onClick");
		// The tapped view is the footer row itself, so findViewById finds that row's own hidden
		// key.
		TextView hiddenID = (TextView) arg0.findViewById(R.id.hiddenID);
		
		// Lieferadresse wählen
		if (hiddenID.getText().toString().equals("Lieferadresse")) {	
			Log.d("TEST","Lieferadresse wählen clicked");
			
			// The address and remarks activities write their result into GlobalSettings, and
			// onResume shows it when this screen returns.
			Intent intent = new Intent(WarenkorbActivity.this, LieferadressenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sessionid", this.sid);
			bundle.putString("shopid", this.shopid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (hiddenID.getText().toString().equals("Anmerkungen")) {
			Log.d("TEST","Anmerkugnen wählen clicked");
			
			Intent intent = new Intent(WarenkorbActivity.this, AnmerkungenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sessionid", this.sid);
			bundle.putString("shopid", this.shopid);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (hiddenID.getText().toString().equals("Lieferzeit")) {	
			// Opens the time picker built by onCreateDialog. Its listener validates the chosen
			// time.
			showDialog(TIME_DIALOG_ID);
		} 
		else if(hiddenID.getText().toString().equals("Lieferart")){
			final CharSequence[] items = {"Lieferung", "Abholung"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Wählen Sie ihre Lieferart.");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	//set the selected item
			        globalSettings.setLieferart(items[item].toString());
	       	   		TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
			    	// Pickup sets Mbw to 0, which hides the minimum line and lets the order pass
			    	// the Mbw check. For delivery, the feed's minimum is restored and shown when
			    	// it is nonzero.
			    	if (items[item].toString().equals("Abholung")){
			    		
			    		globalSettings.setMbw(0.0);
		        		  mbwTextView.setVisibility(View.GONE);
		        		  mbwTextView.setText("");
			    	} else {
			    		if(myWarenkorbFeed.getMindestbestellwert()==0){
			        		  mbwTextView.setVisibility(View.GONE);
			        		  mbwTextView.setText("");
			        	   }else {
			        		   globalSettings.setMbw(myWarenkorbFeed.getMindestbestellwert());
			        		   mbwTextView.setVisibility(View.VISIBLE);
			        		   mbwTextView.setText("Mindestbestellwert: "+f.format(globalSettings.getMbw())+"€");
			        	   }
			    	}
			    	
    
			    	
			    	// Writes the new mode into the visible Lieferart row, if that row is on
			    	// screen, and stops at the first match.
			    	for (int i = 0; i < getListView().getChildCount(); i++)
					{
						
						
						View rowView = getListView().getChildAt(i);
						TextView hiddenID = (TextView) rowView.findViewById(R.id.hiddenID);
						
						if (hiddenID != null){
							if (hiddenID.getText().toString().equals("Lieferart")) {
								
								TextView footerItem = (TextView) rowView.findViewById(R.id.itemname);
		        				footerItem.setText(items[item].toString());
		        				break;
							}
						}

					}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if(hiddenID.getText().toString().equals("Zahlweise")){
			// One label per known payment method, in list order. The label includes the fee, so
			// the user sees any extra charge.
			List<String> tempArray = new ArrayList<String>();
			for(int z=0; z<this.globalSettings.getZahlweisen_Array().size();z++){
				tempArray.add(getZahlungsweisenStringFromGlobalSettings(z));
			}
			final CharSequence[] items = tempArray.toArray(new CharSequence[tempArray.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Wählen Sie ihre Zahlungsart.");
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	//set the selected item
			    	for(int i=0;i<globalSettings.getZahlweisen_Array().size();i++){
			    		String myString = getZahlungsweisenStringFromGlobalSettings(i);
			    		// The chosen label is matched back to its method by equal text. If two
			    		// methods produce the same label, the first one wins.
			    		if (myString.equals(items[item])){
			    			globalSettings.setZahlweise(globalSettings.getZahlweisen_Array().get(i).getName());
			    			globalSettings.setZahlweiseGebuehr(globalSettings.getZahlweisen_Array().get(i).getGebuehr());
			    			globalSettings.setZahlweiseGebuehrart(globalSettings.getZahlweisen_Array().get(i).getGebuehrart());
			    			// The id stored here is what submitBooking sends as the zahlweise
			    			// field.
			    			globalSettings.setZahlweiseID(globalSettings.getZahlweisen_Array().get(i).getArtnr());
			    			globalSettings.setZahlweiseMbw(globalSettings.getZahlweisen_Array().get(i).getMbw());
			    			//and again onscreen-refresh
			    			for (int j = 0; j < getListView().getChildCount(); j++)
							{
								View rowView = getListView().getChildAt(j);
								TextView hiddenID = (TextView) rowView.findViewById(R.id.hiddenID);
								
								if (hiddenID != null){
									if (hiddenID.getText().toString().equals("Zahlweise")) {
										TextView footerItem = (TextView) rowView.findViewById(R.id.itemname);
		        						footerItem.setText(getZahlungsweisenStringFromGlobalSettings(i));
					    				break;
									}
								}
							}
			    			break;
			    		}
			    	}
			    	// Recomputes the total shown under Summe, which includes the new payment fee.
			    	// The footers are not rebuilt because adapterSet is already true.
			    	displayWarenkorb();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}

  
 
    /**
     * Returns true while the current time of day is before the first opening plus 29 minutes. With
     * an opening at 11:00 the limit is 11:29, so at 10:50 the result is true and at 11:30 false.
     */
    public boolean vorbestellung()
 {
		boolean vorbestellung = false;
		String anfang1_string [] = this.shopInfoList.getZeit_anfang1().trim().split(":");
        int hour_anfang1 = Integer.parseInt(anfang1_string[0]);
        int minute_anfang1 = Integer.parseInt(anfang1_string[1]);
        Date dt_now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), mHour, mMinute);
        // Only this second set takes effect. It fixes the calendar to the first opening time
        // before 29 minutes are added, so 11:45 becomes 12:14.
        cal.set(dt_now.getYear(), dt_now.getMonth(), dt_now.getDay(), hour_anfang1, minute_anfang1);
        cal.add(Calendar.MINUTE, +29);
        // Both times are built on the same fixed date, so comparing their milliseconds compares
        // only the time of day.
        Date dt  = new Date(0,0,0,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
        long anfangesZeit1 = dt.getTime();
       
        Calendar calnow = Calendar.getInstance();
        Date dt_my = new Date(0,0,0,calnow.get(Calendar.HOUR_OF_DAY),calnow.get(Calendar.MINUTE));
        long nowTime = dt_my.getTime();
        
        

        Log.d("vor",nowTime+" "+dt_my.getHours()+":"+dt_my.getMinutes()+" <-nowtime  angangszeit1-> "+anfangesZeit1+" --- "+dt.getHours()+":"+dt.getMinutes());

        if (nowTime < anfangesZeit1)  {
        	vorbestellung=true; 
        }
    
     return vorbestellung;
     }
    
    /**
     * Applies the order checks in sequence: a pre-order needs a chosen delivery time, Mbw must be
     * 0, and an address must be set. Only when all pass does it ask for confirmation. In test
     * mode, confirming sends nothing.
     */
    public void warenkorb_bestellen_clicked(View view){
 
    	Log.d("TEST","warenkorb_bestellen_clicked");
        
        boolean vorbestellung = this.vorbestellung();
        
        Log.d("vor",Boolean.toString(vorbestellung)+" " +this.globalSettings.getLieferzeit().equals(""));
        
        // Before opening plus 29 minutes, "as soon as possible" is refused, so the user must pick
        // a time first.
        if (vorbestellung && this.globalSettings.getLieferzeit().equals("")) {
        
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Bitte eine Lieferzeit auswählen.");
    		builder.setCancelable(false);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		AlertDialog alertdialog = builder.create();
    		alertdialog.show();
        	
        }else
        if ( this.globalSettings.getMbw()!=0 ) { 
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage("Sie haben noch nicht den Mindestbestellwert erreicht!");
    		builder.setCancelable(false);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		AlertDialog alertdialog = builder.create();
    		alertdialog.show();
    	} 
	    else if (this.globalSettings.getAdress().getNachname().equals("")) { 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Sie müssen erst eine Adresse wählen!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		AlertDialog alertdialog = builder.create();
    		alertdialog.show();
	    } else { 
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Wollen Sie kaufen?");
			builder.setCancelable(false);
			builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (!globalSettings.testModus){
					Log.d("test","startSubmiting");
					startSubmit();
					}
				}
			});
			builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		}
	
    }
    
    public void delete_item_clicked(View view){
    	
    	Log.d("TEST","delete_item_clicked");
		
    	// This depends on the row layout: the button's parent holds hiddenID and the grandparent
    	// holds itemname. The cart ID is kept in deleteCartID for the confirmation callback,
    	// because the activity itself is the positive-button listener.
    	LinearLayout parent = (LinearLayout) view.getParent();
		TextView hiddenview = (TextView) parent.findViewById(R.id.hiddenID);
		this.deleteCartID=hiddenview.getText().toString();
		
    	LinearLayout grandparent = (LinearLayout) parent.getParent();
		TextView itemName = (TextView) grandparent.findViewById(R.id.itemname);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The question repeats the row's display text, for example "2 x Salat", as shown by the
	    // adapter.
	    builder.setMessage("Wollen Sie "+itemName.getText()+" wirklich aus dem Warenkorb löschen?");
	    builder.setCancelable(false);
	    builder.setPositiveButton("Ja, löschen", this);
	    builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
	         @Override
			public void onClick(DialogInterface dialog, int id) {
	        }
	    });
	    AlertDialog alertdialog = builder.create();
		alertdialog.show();
	   
	    
    }
    
    /**
     * Opens the change dialog for the item whose cart ID is in the row's hidden view. It passes
     * session, shop, cart ID, quantity, size and the cart item. The product data and variants are
     * added only if a saved product with the same produkt_id exists.
     */
    public void change_item_clicked(View view){
    	
    	Log.d("TEST","change_item_clicked");

    	LinearLayout parent = (LinearLayout) view.getParent();
     	
		TextView hiddenview = (TextView) parent.findViewById(R.id.hiddenID);
		
		// The hidden text holds the cart ID written by getView. Text that is not a number makes
		// valueOf throw.
		Integer cartID = Integer.valueOf(hiddenview.getText().toString());
		
		for(int i=0;i<myWarenkorbFeed.getList().size();i++)
			if(myWarenkorbFeed.getItem(i).getId_cart() == cartID){
				Intent intent = new Intent(WarenkorbActivity.this, ProduktChangedialogactivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("sessionid", this.sid);
				bundle.putString("shopid", this.shopid);
				bundle.putInt("cartID", cartID);
				bundle.putInt("produktMenge", myWarenkorbFeed.getItem(i).getMenge());
				Log.d("test","produktSize "+myWarenkorbFeed.getItem(i).getSize());
				bundle.putInt("produktSize", myWarenkorbFeed.getItem(i).getSize());
				intent.putExtras(bundle);
				 for (int j=0; j < globalSettings.getProduktDialogSaveFeed().size(); j++){
	    				if (myWarenkorbFeed.getItem(i).getProdukt_id() == globalSettings.getProduktDialogSaveFeed().get(j).getItem().getId()){
	    					Log.d("test",globalSettings.getProduktDialogSaveFeed().get(j).getItem().getName());
	    					intent.putExtra("produkteVarianten", globalSettings.getProduktDialogSaveFeed().get(j).getProduktvarianten());
	    					intent.putExtra("produktFeed", globalSettings.getProduktDialogSaveFeed().get(j).getItem());
	    					break;
	    				} 
	    		}
				intent.putExtra("warenkorbItem", myWarenkorbFeed.getItem(i));
				startActivity(intent);
				break;
			}
    
	    
	    
    }
    
    /**
     * Raises one item's quantity by one. It sends an updateProduct document built from the item's
     * cart ID, product id, size and ingredients, copies the reply's figures into GlobalSettings,
     * and reloads the cart.
     */
    public void change_item_increase_clicked(View view){
    	Log.d("TEST","change_item_increase_clicked");
    	
    	LinearLayout parent = (LinearLayout) view.getParent();
		TextView hiddenview = (TextView) parent.findViewById(R.id.hiddenID);
		
		Integer cartID = Integer.valueOf(hiddenview.getText().toString());
		
		for(int i=0;i<myWarenkorbFeed.getList().size();i++){
			if(myWarenkorbFeed.getItem(i).getId_cart()==cartID){
				
				Integer menge=myWarenkorbFeed.getItem(i).getMenge();
				// The new quantity goes into the document, so quantity 2 is sent as 3.
				menge++;
				
	        	String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><produkt> <id_cart>";
	        	produktXML += myWarenkorbFeed.getItem(i).getId_cart();
	        	produktXML +="</id_cart> <produkt_id>";
	        	produktXML +=myWarenkorbFeed.getItem(i).getProdukt_id();
	        	produktXML +="</produkt_id> <menge>";
	        	produktXML += menge;
	        	produktXML +="</menge><size>";
	        	produktXML += myWarenkorbFeed.getItem(i).getSize();
	        	produktXML +="</size><zutaten>";
	        	
	        	// Each ingredient becomes an element such as <zutat id="7" anzahl="1"> with an
	        	// empty CDATA body. Preis is sent empty as well.
	        	for(int j=0; j < myWarenkorbFeed.getItem(i).getList().size();j++){
	        		produktXML +="<zutat id=\"";
	        		produktXML +=myWarenkorbFeed.getItem(i).getItem(j).getId();
	        		produktXML +="\" anzahl=\"";
	        		produktXML +=myWarenkorbFeed.getItem(i).getItem(j).getAnzahl();
	        		produktXML +="\">";
	        		produktXML +="<![CDATA[";
	        		produktXML +="]]></zutat>";
	        	}
	        	
	        	produktXML +="</zutaten><preis></preis></produkt>";
	    
	        	Log.d("TESTproduktXML",produktXML);
            	
	        	Warenkorb_actions actions = new Warenkorb_actions();
	            // postStringObject returns the updated cart. The lines below read its list and
	            // sum, so they expect a non-null feed.
	            WarenkorbFeed myFeed = actions.postStringObject(this.getString(R.string.cartActions_URL),sid, "updateProduct", produktXML);
	                globalSettings.setArtikelAnzahl(myFeed.getList().size());
	                globalSettings.setArtikelPreis(myFeed.getSumme());
	                globalSettings.setMbw(myFeed.getMindestbestellwert());
	            	ArrayList<Integer> array = new ArrayList<Integer>();
	            	for(int k=0;k<myFeed.getList().size();k++){
	            		array.add(myFeed.getList().get(k).getId_cart());
	            	}
	            	globalSettings.setCardID_Array(array);
	            	startReadWarenkorb();
	            	break;
			}
		}
    
    }
    
    /**
     * Lowers one item's quantity by one. It sends the same updateProduct document as the increase
     * handler, but only while the result stays above 0. At quantity 1 nothing is sent, and only
     * the delete button removes the item.
     */
    public void change_item_decrease_clicked(View view){
    	Log.d("TEST","change_item_decrease_clicked");
    	
    	LinearLayout parent = (LinearLayout) view.getParent();
		TextView hiddenview = (TextView) parent.findViewById(R.id.hiddenID);
		
		Integer cartID = Integer.valueOf(hiddenview.getText().toString());
		
		for(int i=0;i<myWarenkorbFeed.getList().size();i++){
			if(myWarenkorbFeed.getItem(i).getId_cart()==cartID){
				
				Integer menge=myWarenkorbFeed.getItem(i).getMenge();
				menge--;
				
				if(menge > 0){
		        	String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><produkt> <id_cart>";
		        	produktXML += myWarenkorbFeed.getItem(i).getId_cart();
		        	produktXML +="</id_cart> <produkt_id>";
		        	produktXML +=myWarenkorbFeed.getItem(i).getProdukt_id();
		        	produktXML +="</produkt_id> <menge>";
		        	produktXML += menge;
		        	produktXML +="</menge><size>";
		        	produktXML += myWarenkorbFeed.getItem(i).getSize();
		        	produktXML +="</size><zutaten>";
		        	
		        	for(int j=0; j < myWarenkorbFeed.getItem(i).getList().size();j++){
		        		produktXML +="<zutat id=\"";
		        		produktXML +=myWarenkorbFeed.getItem(i).getItem(j).getId();
		        		produktXML +="\" anzahl=\"";
		        		produktXML +=myWarenkorbFeed.getItem(i).getItem(j).getAnzahl();
		        		produktXML +="\">";
		        		produktXML +="<![CDATA[";
		        		produktXML +="]]></zutat>";
		        	}
		        	
		        	produktXML +="</zutaten><preis></preis></produkt>";
		    
		        	Log.d("TESTproduktXML",produktXML);
	            	
		        	Warenkorb_actions actions = new Warenkorb_actions();
		            WarenkorbFeed myFeed = actions.postStringObject(this.getString(R.string.cartActions_URL),sid, "updateProduct", produktXML);
		                globalSettings.setArtikelAnzahl(myFeed.getList().size());
		                globalSettings.setArtikelPreis(myFeed.getSumme());
		                globalSettings.setMbw(myFeed.getMindestbestellwert());
		            	ArrayList<Integer> array = new ArrayList<Integer>();
		            	for(int k=0;k<myFeed.getList().size();k++){
		            		array.add(myFeed.getList().get(k).getId_cart());
		            	}
		            	globalSettings.setCardID_Array(array);
		            	startReadWarenkorb();
		       	}
					
			// The loop stops at the first matching cart ID, whether or not an update was sent.
			break;
			}
		} 	
    		
   		
    }

	/**
	 * Positive answer of the delete dialog, registered only by delete_item_clicked. It removes
	 * deleteCartID on the server, copies count, sum, Mbw and cart IDs from the reply into
	 * GlobalSettings, and reloads the list.
	 */
	public void onClick(DialogInterface dialog, int id) {
    	
    	
    	WarenkorbFeed myFeed;
        Warenkorb_actions actions = new Warenkorb_actions();
        // The cart ID is sent as plain text in the place where updates send XML.
        myFeed = actions.postStringObject(this.getString(R.string.cartActions_URL),sid, "removeProduct", deleteCartID);
        
        globalSettings.setArtikelAnzahl(myFeed.getList().size());
        globalSettings.setArtikelPreis(myFeed.getSumme());
        globalSettings.setMbw(myFeed.getMindestbestellwert());
    	ArrayList<Integer> array = new ArrayList<Integer>();
    	for(int i=0;i<myFeed.getList().size();i++){
    		array.add(myFeed.getList().get(i).getId_cart());
    	}
    this.globalSettings.setCardID_Array(array);
    	
    	// The reload redraws the list from the server's state after removal.
    	startReadWarenkorb();
	}
	
    /**
     * Checks the picked time against the opening windows. The pick must lie strictly inside a
     * window that starts 29 minutes after opening, and strictly after now plus 29 minutes. Only
     * then is it shown and stored through updateDisplay. Otherwise a message lists the allowed
     * times.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	mHour = hourOfDay;
        	mMinute = minute;
        	
        	
        	//anfangszeit1
            String anfang1_string [] = shopInfoList.getZeit_anfang1().trim().split(":");
            int hour_anfang1 = Integer.parseInt(anfang1_string[0]);
            int minute_anfang1 = Integer.parseInt(anfang1_string[1]);
            //endzeit1
            String ende1_string [] = shopInfoList.getZeit_ende1().trim().split(":");
            int hour_ende1 = Integer.parseInt(ende1_string[0]);
            int minute_ende1 = Integer.parseInt(ende1_string[1]);
            
            // Zero when there is no second window. pickertime < 0 then fails, so the second
            // condition cannot accept a time.
            long anfangesZeit2 = 0;
            long endZeit2 = 0;
            
            Date now = new Date();
        	Calendar cal = Calendar.getInstance(); 
          	cal.set(now.getYear(), now.getMonth(), now.getDay(), mHour, mMinute); //eingestellte zeit
          
          	// Picked hours 0 to 3 move to the next day, which matches closing times after
          	// midnight, for example a pick of 00:30 with closing at 01:00.
          	if (mHour == 0 || mHour == 1 || mHour == 2 || mHour == 3) {
          		Log.d("test","erhöhe um einen Tag");
          		cal.add(Calendar.DATE, 1);
          	}
          	Date dt  = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
            long pickertime = dt.getTime();
        	
        	cal.set(now.getYear(), now.getMonth(), now.getDay(), hour_anfang1, minute_anfang1); //anfangzeit1 basis: now
          	// The window effectively begins 29 minutes after opening, so with an opening at 11:00
          	// the pick must be later than 11:29.
          	cal.add(Calendar.MINUTE, +29); 
          	Date dt1  = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)); 
            long anfangesZeit1 = dt1.getTime();
     
        	
        	cal = Calendar.getInstance();
          	cal.set(now.getYear(), now.getMonth(), now.getDay(), hour_ende1, minute_ende1);//endzeit1 basis: now
          	if (hour_ende1 == 0 || hour_ende1 == 1 || hour_ende1 == 2 || hour_ende1 == 3) {
          		Log.d("test","erhöhe um einen Tag");
          		cal.add(Calendar.DATE, 1);
          	}
          	Date dt2  = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)); 
            long endZeit1 = dt2.getTime();
        	        	            
            String anfang = shopInfoList.getZeit_anfang2().trim();
            if (!anfang.equals("")) {
            	String anfang2_string [] = shopInfoList.getZeit_anfang2().trim().split(":");
            	int hour_anfang2 = Integer.parseInt(anfang2_string[0]);
            	int minute_anfang2 = Integer.parseInt(anfang2_string[1]);
            	String ende2_string [] = shopInfoList.getZeit_ende2().trim().split(":");
            	int hour_ende2 = Integer.parseInt(ende2_string[0]);
            	int minute_ende2 = Integer.parseInt(ende2_string[1]);
            	cal = Calendar.getInstance(); 
            	cal.set(now.getYear(), now.getMonth(), now.getDay(), hour_anfang2, minute_anfang2);
            	cal.add(Calendar.MINUTE, +29);
                Date dt3 = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
                anfangesZeit2 = dt3.getTime();
            	Calendar cal2 = Calendar.getInstance(); 
            	cal2.set(now.getYear(), now.getMonth(), now.getDay(), hour_ende2, minute_ende2);
            	if (hour_ende2 == 0 || hour_ende2 == 1 || hour_ende2 == 2 || hour_ende2 == 3) {
            		Log.d("test","erhöhe um einen Tag");
            		cal2.add(Calendar.DATE, 1);
            	}
                Date dt4 = new Date(cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH),cal2.get(Calendar.DAY_OF_MONTH),cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));
                endZeit2 = dt4.getTime();
            }
          
            Calendar calnow = Calendar.getInstance();  
        	calnow.set(now.getYear(), now.getMonth(), now.getDay(), now.getHours(), now.getMinutes());
        	// Now plus 29 minutes is the earliest time allowed. At 12:00, a pick of 12:20 is
        	// refused and 12:30 is accepted.
        	calnow.add(Calendar.MINUTE, +29); 
        	Date dt3  = new Date(calnow.get(Calendar.YEAR),calnow.get(Calendar.MONTH),calnow.get(Calendar.DAY_OF_MONTH),calnow.get(Calendar.HOUR_OF_DAY),calnow.get(Calendar.MINUTE));
        	long nowTime = dt3.getTime();
    
        	Log.d("test",shopInfoList.getZeit_anfang1().trim()+"-"+shopInfoList.getZeit_ende1().trim());
        	Log.d("test","-------------------------");
        	Log.d("test",anfangesZeit1+"");
        	Log.d("test",pickertime+"");
        	Log.d("test",endZeit1+"");
        	Log.d("test","-------------------------");
        	Log.d("test",anfangesZeit2+"");
        	Log.d("test",pickertime+"");
        	Log.d("test",endZeit2+"");
        	Log.d("test","-------------------------");
        	Log.d("test",nowTime+" now + 29minutes");
        	
        	
        	// The comparisons are strict, so a pick exactly at opening plus 29 minutes, or exactly
        	// at closing, is refused.
        	if (anfangesZeit1 < pickertime && pickertime < endZeit1 && nowTime < pickertime) {
        		updateDisplay();
        	} else if (anfangesZeit2 < pickertime && pickertime < endZeit2 && nowTime < pickertime) {
        		updateDisplay();
        	} else {
            	AlertDialog.Builder builder = new AlertDialog.Builder(WarenkorbActivity.this);
            	    // The message takes its times from GlobalSettings, while the checks above use
            	    // shopInfoList.
            	    if (anfang.equals(""))
            			builder.setMessage("Sie müssen eine Zeit frühstens in 30 Minuten, sowie innerhalb der Lieferzeiten "+globalSettings.getZeitAnfang1()+"-"+globalSettings.getZeitEnde1()+" wählen.");
            	    else 
            			builder.setMessage("Sie müssen eine Zeit frühstens in 30 Minuten, sowie innerhalb der Lieferzeiten "+globalSettings.getZeitAnfang1()+"-"+globalSettings.getZeitEnde1()+", "+globalSettings.getZeitAnfang2()+"-"+globalSettings.getZeitEnde2()+" wählen");
            		builder.setCancelable(false);
            		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int id) {
            			}
            		});
            		AlertDialog alertdialog = builder.create();
            		alertdialog.show();
        	}
        }
    };
    
    
    

    /**
     * Writes the chosen time into the Lieferzeit footer and stores it in GlobalSettings. From
     * there submitBooking sends it and warenkorb_bestellen_clicked checks it. If that row is not
     * on screen, nothing is stored.
     */
    private void updateDisplay() {
    	int childCount = this.getListView().getChildCount();
    	for (int i = 0; i < childCount; i++) {
    		
    		View rowView = this.getListView().getChildAt(i);
    		
    		if (rowView != null){
	    		TextView footerLieferzeit = (TextView) rowView.findViewById(R.id.itemname_lieferzeit);
	    		
	    		if (footerLieferzeit != null) {
	    			
	    			DecimalFormat timeFormat = new DecimalFormat("#00");
	    			
	    			
	    			// Minutes are padded to two digits and hours are not, so 9 and 5 become
	    			// "9:05".
	    			String time = mHour + ":" + timeFormat.format(mMinute);
	    			
	    			footerLieferzeit.setText(time);
	    			
	    			globalSettings.setLieferzeit(time);
	    		}
    		}
    	}
    }

}
