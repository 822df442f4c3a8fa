/*
 * Shows a shop's product groups as a list loaded from the server, and lets the user add a product
 * to the cart or open a size dialog. On creation an AsyncTask shows a progress dialog, then on a
 * background thread posts one request per menu id taken from the intent, parses each XML reply
 * with a SAX handler and merges the results into two feeds. Back on the UI thread it fills the
 * header images, the list adapter and a flipped shop info page. A list click either asks for
 * confirmation and posts an addProduct request, or starts the size dialog activity. Cart count,
 * sum and minimum order value live in the application-wide GlobalSettings and are redrawn on
 * create, on resume and after each add.
 */
package de.evtatra.warengruppeactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.evtatra.GlobalSettings;
import de.evtatra.ImageLoader;
import de.evtatra.R;
import de.evtatra.detailactivity.DetailLayoutConfig;
import de.evtatra.detailactivity.DetailShopinfo;
import de.evtatra.produktdialogSize.Produktsizedialogactivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;
import de.evtatra.warenkorbactivity.WarenkorbFeed;
import de.evtatra.warenkorbactivity.WarenkorbItem;
import de.evtatra.warenkorbactivity.Warenkorb_actions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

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
 * The activity is its own listener for the positive button of the add-to-cart confirmation dialog,
 * which is why it implements DialogInterface.OnClickListener.
 */
public class WarengruppeActivity extends ListActivity implements DialogInterface.OnClickListener{
	
	private String shopid;
	private String sid;
	/**
	 * Menu ids from the intent; readWarengruppen sends one server request per entry and merges all
	 * the replies into one list.
	 */
	private int[] menueid;
	/**
	 * List position of the item awaiting confirmation. It includes the header row, so the feed
	 * index is this value minus one.
	 */
	private int clickedItemPosition;
	private GlobalSettings globalSettings;
	private WarengruppeFeed myWarengruppeFeed = null;
	/**
	 * Product variant feed built alongside the group feed. It is passed whole to the size dialog
	 * activity.
	 */
	private WarengruppeProduktvariantenFeed myWarengruppeProduktFeed = null;
	private DetailLayoutConfig configlist;
	private DetailShopinfo shopInfoList;
	/**
	 * Accumulates exception texts during loading. Any non-empty value makes onPostExecute abort
	 * the screen instead of displaying the data.
	 */
	private String error = "";
	ProgressDialog dialog; 
	MyWarengruppeAdapter _theAdapter = null;
	private ViewFlipper vf;
	
	/**
	 * Runs on the background thread, so it must not touch views. The same HttpPost object is
	 * reused for each menu id, with only its form entity replaced. CR and LF are stripped from
	 * each reply before SAX parsing. The first parsed reply supplies the feed objects themselves
	 * (colors, logo, header image). Later replies only append their item lists to those objects.
	 * Any caught exception ends the loop and is recorded in error, so a failure on the second id
	 * still leaves the first id's data in the feeds.
	 */
	private void readWarengruppen(){
		shopid = getIntent().getExtras().getString("shopid");
		sid = getIntent().getExtras().getString("sessionid");
		menueid = getIntent().getExtras().getIntArray("menueid");
		configlist = (DetailLayoutConfig) getIntent().getExtras().getSerializable("LayoutConfigList");
		shopInfoList = (DetailShopinfo) getIntent().getExtras().getSerializable("shopInfoList");
		
		HttpClient httpClient = new DefaultHttpClient();
    	HttpPost postMethod = new HttpPost(getString(R.string.getProducts_URL));
    	boolean firstrun = true;
    	try{
    		for(int i=0;i<menueid.length;i++){
    			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    			nameValuePairs.add(new BasicNameValuePair("sid", sid));
    			nameValuePairs.add(new BasicNameValuePair("shopid", shopid));
    			nameValuePairs.add(new BasicNameValuePair("menue_id", String.valueOf(menueid[i])));
    			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    			
    			String xmlString = EntityUtils.toString(httpClient.execute(postMethod).getEntity(), "UTF-8").replaceAll("\\r","").replaceAll("\\n", "");
    			Log.d("TEST", xmlString);
    	    	ByteArrayInputStream baisStream = new ByteArrayInputStream(xmlString.getBytes());
    	    	
    			SAXParserFactory myParserFactory = SAXParserFactory.newInstance();
    			SAXParser myParser = myParserFactory.newSAXParser();
    			XMLReader myXMLReader = myParser.getXMLReader();
    			WarengruppeHandler myWarengruppeHandler = new WarengruppeHandler();
    			myXMLReader.setContentHandler(myWarengruppeHandler);
    	    	InputSource myInputSource = new InputSource(baisStream);
    	    	myInputSource.setEncoding("UTF-8");
    	    	myXMLReader.parse(myInputSource);
    	    	// With an empty menueid array the loop never runs, both feeds stay null and error
    	    	// stays empty, so displayWarengruppen does nothing.
    	    	if (firstrun){
    	    		myWarengruppeFeed = myWarengruppeHandler.getFeed();
    	    		myWarengruppeProduktFeed = myWarengruppeHandler.getProduktFeed();
    	    		firstrun = false;
    	    	}else{
    	    		myWarengruppeFeed.addItemList(myWarengruppeHandler.getFeedItemList());
    	    		myWarengruppeProduktFeed.addItemList(myWarengruppeHandler.getProduktFeedItemList());
    	    	}
    		}
    	}
	    catch (MalformedURLException e) {
	    	e.printStackTrace();
	    	error+=e.toString();
	    }
	    catch (ParserConfigurationException e) {
	      e.printStackTrace();
	      error+=e.toString();
	    }
	    catch (SAXException e) {
	      e.printStackTrace();
	      error+=e.toString();
	    }
	    catch (IOException e) {
	      e.printStackTrace();
	      error+=e.toString();
	    }
	    
		
	}
	
	/**
	 * Clears the previous error first, because onPostExecute judges success only by whether error
	 * is empty.
	 */
	private void startReadWarengruppen(){
		this.error = "";
		new WarengruppeLoadingTask().execute();
	}
	
	/**
	 * Called from onPreExecute on the UI thread. Any earlier progress dialog is dismissed before
	 * being replaced, and the new one cannot be cancelled by the user, so the screen stays blocked
	 * until onPostExecute dismisses it.
	 */
	private void preReadWarengruppen(){
		if (dialog != null)	dialog.dismiss();
	    dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.progress_loading));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
        dialog.show();
	}
	
	/**
	 * Runs on the UI thread after loading. It is skipped entirely when no feed was parsed. It adds
	 * the header view before setListAdapter, so the header takes list position 0 and all items
	 * shift by one.
	 */
	private void displayWarengruppen(){
		if (myWarengruppeFeed != null){
    		// Colors arrive as "#RRGGBB". The hex digits are parsed and 0x1000000 is subtracted,
    		// which in 32-bit arithmetic adds 0xFF000000, making the color fully opaque. For
    		// example "#336699" gives 3368601, and minus 16777216 that is -13408615, which is
    		// 0xFF336699.
    		Integer bgColor = Integer.parseInt(myWarengruppeFeed.getColor_bgcolor().substring(1),16)-16777216;
			
			ImageLoader imageLoader=new ImageLoader(getApplicationContext());
	    	ImageView logoImage = (ImageView) findViewById(R.id.logo_image);
	        logoImage.setTag(myWarengruppeFeed.getLogo());
	        imageLoader.DisplayImage(myWarengruppeFeed.getLogo(), this, logoImage);
	        
	        LayoutInflater layoutInflater = (LayoutInflater) WarengruppeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.listheaderview, null);
			getListView().addHeaderView(ll);
	        ImageView headerImage = (ImageView) ll.findViewById(R.id.listheaderimage);
	        headerImage.setTag(myWarengruppeFeed.getHeader_img());
	        imageLoader.DisplayImage(myWarengruppeFeed.getHeader_img(), this, headerImage);
	        
	        _theAdapter = new MyWarengruppeAdapter(this, R.layout.warengruppe_row, myWarengruppeFeed.getList());
	        setListAdapter(_theAdapter);
	        
	    	// From here on the flipped info page is filled. Its logo and text color come from
	    	// configlist, while its background reuses the feed's bgColor computed above.
	    	ImageView logoImageFlip = (ImageView) findViewById(R.id.logo_flip_image);
	        logoImageFlip.setTag(configlist.getLogo());
	        imageLoader.DisplayImage(configlist.getLogo(), this, logoImageFlip);
	        
	        RelativeLayout layout_flip=(RelativeLayout)findViewById(R.id.flippedInfoSite);
	        layout_flip.setBackgroundColor(bgColor);
	        
	        Integer textColor = Integer.parseInt(configlist.getColor_text().substring(1),16)-16777216;
	        TextView headerText = (TextView) findViewById(R.id.flip_headerText);
	        headerText.setTextColor(textColor);
	        
	        TextView company = (TextView) findViewById(R.id.company_textview);
	        company.setTextColor(textColor);
	        company.setText(shopInfoList.getCompany());
	        
	        TextView inhaber = (TextView) findViewById(R.id.inhaber_textview);
	        inhaber.setTextColor(textColor);
	        inhaber.setText(shopInfoList.getAnrede()+" "+shopInfoList.getVorname()+" "+shopInfoList.getName());
	        
	        TextView strasse = (TextView) findViewById(R.id.street_textview);
	        strasse.setTextColor(textColor);
	        strasse.setText(shopInfoList.getStrasse()+shopInfoList.getHausnr());
	        
	        TextView ort = (TextView) findViewById(R.id.ort_textview);
	        ort.setTextColor(textColor);
	        // Postal codes are stored as ints, so a lost leading zero is restored by prefixing "0"
	        // below 9999. For example 1067 becomes "01067", and 80331 stays as it is.
	        String plz_hlp = "0";
        	if(shopInfoList.getPlz()<9999){
    			plz_hlp = plz_hlp + Integer.toString(shopInfoList.getPlz());
    		}else{
    			plz_hlp = Integer.toString(shopInfoList.getPlz());
    		}
	        ort.setText(plz_hlp+" "+shopInfoList.getOrt());
	        
	        TextView phone = (TextView) findViewById(R.id.phone_textview);
	        phone.setTextColor(textColor);
	        phone.setText("Telefon: "+shopInfoList.getPhone());
	        
	        TextView email = (TextView) findViewById(R.id.email_textview);
	        email.setTextColor(textColor);
	        email.setText("E-Mail: "+shopInfoList.getEmail());
	        
	        TextView steuernummer = (TextView) findViewById(R.id.steuernummer_textview);
	        steuernummer.setTextColor(textColor);
	        steuernummer.setText("Steuernummer: "+shopInfoList.getSteuernummer());
	        
	        TextView ustid = (TextView) findViewById(R.id.ustid_textview);
	        ustid.setTextColor(textColor);
	        ustid.setText("Ustid: "+shopInfoList.getUstid());
	        
	        TextView status = (TextView) findViewById(R.id.status_textview);
	        status.setTextColor(textColor);
	        if(shopInfoList.getStatus().equals("open")){
	        	status.setText("Status: "+"Shop ist geöffnet");
	        }else{
	        	status.setText("Status: "+"Shop ist geschlossen");
	        
	        }
	        TextView zeit = (TextView) findViewById(R.id.zeit_textview);
	        zeit.setTextColor(textColor);
	        String anfang1 = shopInfoList.getZeit_anfang1().trim();
	        String anfang2 = shopInfoList.getZeit_anfang2().trim();
	        String ende1 = shopInfoList.getZeit_ende1().trim();
	        String ende2 = shopInfoList.getZeit_ende2().trim();
	        
	        // Two time spans are shown when a second start time exists. One span is shown when
	        // only the first exists. The text is left empty when neither exists.
	        if(anfang2.equals("")){
	        	if(anfang1.equals("")){
	        		zeit.setText("");
	        	}else{
	    			zeit.setText("Öffnungszeiten heute:\n"+anfang1+" - "+ende1+" Uhr");
		        }
	        }else{
	        	zeit.setText("Öffnungszeiten heute:\n"+anfang1+" - "+ende1+" Uhr\n"+anfang2+" - "+ende2+" Uhr");
	        }
	        
	        TextView text = (TextView) findViewById(R.id.text_textview);
	        text.setTextColor(textColor);
	        text.setText(shopInfoList.getText(), TextView.BufferType.SPANNABLE);
	        
	        TextView impressum = (TextView) findViewById(R.id.text_impessumview);
	        impressum.setTextColor(textColor);
	        impressum.setText(shopInfoList.getImpressum(), TextView.BufferType.SPANNABLE);
	        
    	}
	}
	
	/**
	 * Splits loading into three phases: the progress dialog in onPreExecute on the UI thread, the
	 * network and parsing in doInBackground, and display or abort in onPostExecute back on the UI
	 * thread.
	 */
	public class WarengruppeLoadingTask extends AsyncTask<Void, Void, Void> {
		
		protected void onPreExecute(){
        	preReadWarengruppen();
        }
	    
		protected Void doInBackground(Void... params) {
	        readWarengruppen();
			return null;
	    }

	    /**
	     * On error the dialog is dismissed, a toast is shown and the activity finishes. On success
	     * the data is displayed before the dialog is dismissed.
	     */
	    protected void onPostExecute(Void result) {
	        if(error.length() != 0){
	    		dialog.dismiss();
				Toast.makeText(WarengruppeActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
				finish();
	    	}
	        else{
	        	displayWarengruppen();
				dialog.dismiss();
	        }
	    }

	    protected void onProgressUpdate(Void... values) {}

	}
	
	/**
	 * Opens a plain URL connection and decodes the stream into a Bitmap. It returns null when
	 * decoding yields nothing, and also when an IOException occurs, which is only logged.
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
		    Log.e("Error", "Error downloading the image: "+e.getMessage().toString());
		}
 
		return bm;
	}
    
	/**
	 * GlobalSettings is obtained by casting the application context, so it is shared with the
	 * other activities. Loading is started last, after the views it later fills have been
	 * inflated.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warengruppe_list);
		vf = (ViewFlipper)findViewById(R.id.detailViewFlipper);
		globalSettings = (GlobalSettings) getApplicationContext();
		
    	TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
    	// The "#0.00" pattern always prints two decimals, so 12.5 becomes "12.50". A minimum order
    	// value of zero hides the label completely.
    	DecimalFormat f = new DecimalFormat("#0.00");
    	if(globalSettings.getMbw()==0){
    		mbwTextView.setVisibility(View.GONE);
    		mbwTextView.setText("");
    	}else{
    		mbwTextView.setVisibility(View.VISIBLE);
    		mbwTextView.setText("Mindestbestellwert: "+f.format(globalSettings.getMbw())+"€");
    	}
		
		startReadWarengruppen();
	}
	
	/**
	 * The selection is stored with its header offset; the adapter later compares it against its
	 * own position plus one. Items with no active price do nothing. An item with its dialog flag
	 * false and exactly one active price gets a confirmation dialog. Every other item opens
	 * Produktsizedialogactivity with the session, the variant feed, the layout config and the
	 * clicked item.
	 */
	protected void onListItemClick(ListView list, View v, int position, long id){
		_theAdapter.setSelectedPosition(position);
		_theAdapter.notifyDataSetChanged();
		// position 0 is the list header
		if (position==0) return;
		List<WarengruppeItemPreisItem> preisList = myWarengruppeFeed.getList().get(position-1).getList();
		// Only prices whose aktiv flag is true count here. The same filter is repeated in onClick
		// and getView, so all three agree on which prices exist.
		List<WarengruppeItemPreisItem> gefiltertePreisListe = new Vector<WarengruppeItemPreisItem>(0);		//Create a Filtered list so that only active elements are displayed
		for(int i=0;i<preisList.size();i++){		//Filter active Elements and write them in the new vector
			if(preisList.get(i).getAktiv() == true){
				gefiltertePreisListe.add(preisList.get(i));
			}
		}
		
		if(gefiltertePreisListe.size()==0){
			
		}else if(myWarengruppeFeed.getList().get(position-1).getDialog() == false && gefiltertePreisListe.size()==1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(myWarengruppeFeed.getList().get(position-1).getName()+" in den Warenkorb legen?").setCancelable(false);
			// clickedItemPosition must be stored before the dialog is shown, because onClick reads
			// it when "Ja" is pressed.
			clickedItemPosition = position;
			builder.setPositiveButton("Ja", WarengruppeActivity.this);
			builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		}else{
			Intent intent = new Intent(this, Produktsizedialogactivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sessionid",sid);
			bundle.putString("shopid",shopid);
			intent.putExtras(bundle);
			intent.putExtra("produkteVarianten", myWarengruppeProduktFeed);
			intent.putExtra("LayoutConfigList", configlist);
			intent.putExtra("produktFeed", myWarengruppeFeed.getList().get(position-1));
			startActivity(intent);
		}
	}

	/**
	 * Handles "Ja" in the confirmation dialog. It rebuilds the active price list for
	 * clickedItemPosition and builds an addProduct XML with quantity 1. The size is the first
	 * active price's ID, or "1" when that ID is -1. This list is not empty here, because the
	 * dialog is only shown when exactly one active price exists.
	 */
	public void onClick(DialogInterface dialog, int id) {
		String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" 
							+"<produkt>"
							+" <id_cart></id_cart>"
							+" <produkt_id>";
		produktXML += myWarengruppeFeed.getList().get(clickedItemPosition-1).getId();
		produktXML += "</produkt_id>"
								+" <menge>1</menge>"
								+"<size>";
		List<WarengruppeItemPreisItem> preisList = myWarengruppeFeed.getList().get(clickedItemPosition-1).getList();
		List<WarengruppeItemPreisItem> gefiltertePreisListe = new Vector<WarengruppeItemPreisItem>(0);		//Create a Filtered list so that only active elements are displayed
		for(int i=0;i<preisList.size();i++){		//Filter active Elements and write them in the new vector
			if(preisList.get(i).getAktiv() == true){
				gefiltertePreisListe.add(preisList.get(i));
			}
		}
		if (gefiltertePreisListe.get(0).getID()!=-1) produktXML +=gefiltertePreisListe.get(0).getID();
		else produktXML +="1";
		
								produktXML +="</size>"
								+"<zutaten></zutaten>"
								+"<preis></preis>"
						  +"</produkt>";

		Log.d("TEST","sid="+sid+" "+produktXML);
		
		final Warenkorb_actions actions = new Warenkorb_actions();
		final String xml = produktXML;
		// The request runs in the background; its answer is shown on the UI thread.
		new Thread(new Runnable() { public void run() {
		final WarenkorbFeed myFeed = actions.postStringObject(getString(R.string.cartActions_URL),sid, "addProduct",xml);
		runOnUiThread(new Runnable() { public void run() {
		
		globalSettings.setArtikelAnzahl(myFeed.getList().size());
		globalSettings.setArtikelPreis(myFeed.getSumme());
		globalSettings.setMbw(myFeed.getMindestbestellwert());
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i=0;i<myFeed.getList().size();i++){
			array.add(myFeed.getList().get(i).getId_cart());
		}
		globalSettings.setCardID_Array(array);
		DecimalFormat f = new DecimalFormat("#0.00");
		TextView preisTextView = (TextView) findViewById(R.id.warenkorbPreise);
		Double preis = globalSettings.getArtikelPreis();
		preisTextView.setText(globalSettings.getArtikelAnzahl()+" Artikel "+f.format(preis)+"€");
		
		TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
		if(globalSettings.getMbw()==0){
    		mbwTextView.setVisibility(View.GONE);
    		mbwTextView.setText("");
    	}else{
    		mbwTextView.setVisibility(View.VISIBLE);
    		mbwTextView.setText("Mindestbestellwert: "+f.format(globalSettings.getMbw())+"€");
    	}
		} });
		} }).start();
	}
	
	public void warengruppen_backbutton_clicked(View view) {
		finish();
	}
	
	/**
	 * Both info buttons use the same slide animations. showNext and showPrevious toggle the
	 * ViewFlipper between the group list and the shop info page filled in displayWarengruppen.
	 */
	public void info_btn_clicked(View view) {
		Log.d("test","info_btn_clicked");
		vf.setInAnimation(this,android.R.anim.slide_in_left);
		vf.setOutAnimation(this,android.R.anim.slide_out_right);
		vf.showNext();

	}
	
	public void info_flipped_btn_clicked(View view) {
		Log.d("test","info_flipped_btn_clicked");
		vf.setInAnimation(this,android.R.anim.slide_in_left);
		vf.setOutAnimation(this,android.R.anim.slide_out_right);
		vf.showPrevious();

	}
	
	/**
	 * Passes the same session, shop and layout extras on to the cart screen, so the cart can be
	 * edited there. onResume redraws the totals on return.
	 */
	public void warenkorbButton_clicked(View view) {
		Log.d("test","info_flipped_btn_clicked");
		Intent intent = new Intent(this, WarenkorbActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shopid",shopid);
		bundle.putString("sessionid",sid);
		intent.putExtras(bundle);
		intent.putExtra("LayoutConfigList", configlist);
		intent.putExtra("shopInfoList", shopInfoList);
		startActivity(intent);
		
	}
	
	/**
	 * Redraws the cart summary from GlobalSettings, since another activity may have changed the
	 * cart meanwhile. It also clears the row highlight, because -1 matches no adapter position
	 * (position is never -2).
	 */
	protected void onResume() {
		super.onResume();
		
		Log.d("TEST","warengruppenactivity resume");
		DecimalFormat f = new DecimalFormat("#0.00");
		TextView preisTextView = (TextView) findViewById(R.id.warenkorbPreise);
		Double preis = globalSettings.getArtikelPreis();
		preisTextView.setText(globalSettings.getArtikelAnzahl()+" Artikel "+f.format(preis)+"€");
		
		TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
		if(globalSettings.getMbw()==0){
    		mbwTextView.setVisibility(View.GONE);
    		mbwTextView.setText("");
    	}else{
    		mbwTextView.setVisibility(View.VISIBLE);
    		mbwTextView.setText("Mindestbestellwert: "+f.format(globalSettings.getMbw())+"€");
    	}
		if (_theAdapter != null){
			_theAdapter.setSelectedPosition(-1);
			_theAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Reads colors and item data straight from the outer myWarengruppeFeed rather than from its
	 * own list, so it relies on that feed being set before the adapter is created.
	 */
	public class MyWarengruppeAdapter extends ArrayAdapter<WarengruppeItem> {
		 
		/**
		 * Holds a ListView position including the header row, or -1 for no selection.
		 */
		private int _selectedItem = -1;
		private Activity _theActivity = null; 
		
		public MyWarengruppeAdapter(Context context, int textViewResourceId, List<WarengruppeItem> list) {
		    super(context, textViewResourceId, list);
		    _theActivity = (Activity)context;
		    
		}
		
		public void setSelectedPosition(int number){
			_selectedItem = number;
		}
		 
		/**
		 * Reuses convertView when one is given, so every attribute set on one branch is also reset
		 * on the other. An example is the price view's visibility: recycled rows would otherwise
		 * keep an old state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
		    View row = convertView;
		    if (row == null) {
		        LayoutInflater inflater = getLayoutInflater();
		        row = inflater.inflate(R.layout.warengruppe_row, parent, false);
		    }
		    
		    Integer textColor = Integer.parseInt(myWarengruppeFeed.getColor_text().substring(1),16)-16777216;
		    TextView warengruppenName = (TextView)row.findViewById(R.id.itemname);
		    TextView warengruppenSubtitle = (TextView)row.findViewById(R.id.itemsubtitle);
		    warengruppenName.setTextColor(textColor);
		    warengruppenSubtitle.setTextColor(textColor);
			
			RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Converts dp to pixels for the current screen density. At density 2.0, 75 dp is 150
			// px and 5 dp is 10 px.
			int dip75Value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			int dip5Value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			
			TextView preis = (TextView)row.findViewById(R.id.preis);
			TextView nichtLieferbar = (TextView)row.findViewById(R.id.nichtlieferbar);
			LinearLayout textView_ItemName = (LinearLayout)row.findViewById(R.id.textViewLayout);
			// Text-only rows hide the price and keep a 5 dp right margin. Product rows reserve a
			// 75 dp right margin so the name does not run under the price. In both cases an empty
			// name puts the subtitle into the name view.
			if(myWarengruppeFeed.getList().get(position).getTyp().equals("text")){//Check if list-item is TextOnly
				preis.setVisibility(View.INVISIBLE);
				myParams.setMargins(dip5Value, dip5Value, dip5Value, dip5Value);
				textView_ItemName.setLayoutParams(myParams);
				if(myWarengruppeFeed.getList().get(position).getName().equals("")){
				    warengruppenName.setText(myWarengruppeFeed.getList().get(position).getUntertitel(), TextView.BufferType.SPANNABLE);
				    warengruppenSubtitle.setText("");
			    }else{
			    	warengruppenName.setText(myWarengruppeFeed.getList().get(position).getName(), TextView.BufferType.SPANNABLE);
			    	warengruppenSubtitle.setText(myWarengruppeFeed.getList().get(position).getUntertitel(), TextView.BufferType.SPANNABLE);
			    }
			}else{
				preis.setVisibility(View.VISIBLE);
				myParams.setMargins(dip5Value, dip5Value, dip75Value, dip5Value);
				textView_ItemName.setLayoutParams(myParams);
				if(myWarengruppeFeed.getList().get(position).getName().equals("")){
				    warengruppenName.setText(myWarengruppeFeed.getList().get(position).getUntertitel(), TextView.BufferType.SPANNABLE);
				    warengruppenSubtitle.setText("");
			    }else{
			    	warengruppenName.setText(myWarengruppeFeed.getList().get(position).getName(), TextView.BufferType.SPANNABLE);
			    	warengruppenSubtitle.setText(myWarengruppeFeed.getList().get(position).getUntertitel(), TextView.BufferType.SPANNABLE);
			    }
				
			}
			
			List<WarengruppeItemPreisItem> preisList = myWarengruppeFeed.getList().get(position).getList();
			List<WarengruppeItemPreisItem> gefiltertePreisListe = new Vector<WarengruppeItemPreisItem>(0);		//Create a Filtered list so that only active elements are displayed
			for(int i=0;i<preisList.size();i++){		//Filter active Elements and write them in the new vector
				if(preisList.get(i).getAktiv() == true){
					gefiltertePreisListe.add(preisList.get(i));
				}
			}
			// With one active price the plain price is shown, for example "4.50€". With several,
			// the first active price is shown with an "ab " prefix. With none, product rows show
			// the not-available label in place of the price.
			if(gefiltertePreisListe.size()!=0){
				nichtLieferbar.setVisibility(View.GONE);
				DecimalFormat f = new DecimalFormat("#0.00");
				if(gefiltertePreisListe.size()==1){		//check if there is only One ListItem
					preis.setText(f.format(gefiltertePreisListe.get(0).getPreis())+"€");
				}else{
					preis.setText("ab "+f.format(gefiltertePreisListe.get(0).getPreis())+"€");
				}
			}else{
				//no active price in list: display that nothing is available
				if(myWarengruppeFeed.getList().get(position).getTyp().equals("text")){
					nichtLieferbar.setVisibility(View.GONE);
				}else{
					preis.setText("");
					preis.setVisibility(View.GONE);
					nichtLieferbar.setVisibility(View.VISIBLE);
				}
				
			}
			
			// _selectedItem carries the header offset, hence the minus one. Other rows alternate
			// between the feed's even and odd colors by adapter position, which does not count the
			// header.
			if(position==_selectedItem-1){
			    row.setBackgroundDrawable(_theActivity.getResources().getDrawable(R.drawable.cell_active));
			}else{
			    if (position%2==0){
	    			Integer color = Integer.parseInt(myWarengruppeFeed.getColor_row_even().substring(1),16)-16777216;
	    			row.setBackgroundColor(color);
				}else{
					Integer color = Integer.parseInt(myWarengruppeFeed.getColor_row_odd().substring(1),16)-16777216;
	    			row.setBackgroundColor(color);
				}
			}
		    return row;
		}
	}
	


}
