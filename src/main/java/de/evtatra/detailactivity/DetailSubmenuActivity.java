/*
 * Shows a shop's submenu as a list, with a second info page that can be flipped into view.
 * onCreate sets the layout, shows the minimum order value and starts WarengruppeLoadingTask. The
 * task's onPreExecute opens a progress dialog, and doInBackground copies the intent extras into
 * the fields. onPostExecute then builds the header, the list adapter and the info page, and closes
 * the dialog. A row click passes shopid, sid, the row's item id, the layout config and the shop
 * info on to WarengruppeActivity. The cart button passes the same data, without an item id, to
 * WarenkorbActivity, and onResume refreshes the cart totals from GlobalSettings.
 */
package de.evtatra.detailactivity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.evtatra.GlobalSettings;
import de.evtatra.ImageLoader;
import de.evtatra.R;
import de.evtatra.warengruppeactivity.WarengruppeActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailSubmenuActivity extends ListActivity {
	
	/**
	 * The item, config and shop-info fields stay null until readWarengruppen runs inside the
	 * loading task, so code that runs before onPostExecute must not use them.
	 */
	private List<DetailItem> submenuItemsList;
	private ViewFlipper vf;
	private String shopid;
	private String sid;
	private DetailLayoutConfig configlist;
	private DetailShopinfo shopInfoList;
	/**
	 * Created by preReadWarengruppen and dismissed by the task's onPostExecute; the two calls must
	 * be paired.
	 */
	ProgressDialog dialog;
	private GlobalSettings globalSettings;
	
	/**
	 * Runs on the background thread through doInBackground and only reads the launching intent's
	 * extras; a missing extras bundle makes getExtras() return null and the calls here throw.
	 */
	private void readWarengruppen() {
		shopid = getIntent().getExtras().getString("shopid");
		sid = getIntent().getExtras().getString("sessionid");		
		@SuppressWarnings("unchecked")
		List<DetailItem> submenuItemsListFeed = (List<DetailItem>) getIntent().getExtras().getSerializable("submenuItemsList");
		submenuItemsList = submenuItemsListFeed;
		configlist = (DetailLayoutConfig) getIntent().getExtras().getSerializable("LayoutConfigList");
		shopInfoList = (DetailShopinfo) getIntent().getExtras().getSerializable("shopInfoList");
	}
	
	private void startReadWarengruppen() {
		new WarengruppeLoadingTask().execute();
	}
	
	private void preReadWarengruppen() {
		// Any dialog still open from an earlier load is dismissed before it is replaced, so it is
		// never left on screen with nothing holding it.
		if (this.dialog != null) {
			this.dialog.dismiss();
		}		
		this.dialog = new ProgressDialog(this);
		this.dialog.setMessage(getResources().getString(R.string.progress_loading));
		this.dialog.setIndeterminate(true);
		// Not cancelable, so the user waits until onPostExecute has filled the list and dismisses
		// it.
		this.dialog.setCancelable(false);
		this.dialog.show();
	}
	
	private void displayWarengruppen() {
		// Only the item list is null-checked; configlist and shopInfoList are used without checks
		// below and must also have come through the intent.
		if (submenuItemsList != null) {
			
			// Expects a "#RRGGBB" string: the six hex digits give 0x00RRGGBB, and subtracting
			// 0x01000000 wraps to 0xFFRRGGBB, an opaque ARGB int. Example: "#FFFFFF" gives
			// 16777215 - 16777216 = -1 = 0xFFFFFFFF, which is opaque white.
			Integer bgColor = Integer.parseInt(configlist.getColor_bgcolor().substring(1),16) - 0x01000000;
			
			ImageLoader imageLoader=new ImageLoader(getApplicationContext());
			
			ImageView logoImage = (ImageView)findViewById(R.id.logo_image);
			logoImage.setTag(configlist.getLogo());
			imageLoader.DisplayImage(configlist.getLogo(), this, logoImage);
			
			LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflate the list header layout and add it to the list view.
			LinearLayout ll = (LinearLayout)mInflater.inflate(R.layout.listheaderview, null);
			// Adding the header makes it list position 0, which is why onListItemClick shifts
			// positions by one.
			getListView().addHeaderView(ll);
			
			// Header Image		
			ImageView headerImage = (ImageView)ll.findViewById(R.id.listheaderimage);
			headerImage.setTag(configlist.getHeader_img());
			imageLoader.DisplayImage(configlist.getHeader_img(), this, headerImage);
			
			MyWarengruppeAdapter adapter = new MyWarengruppeAdapter(this, R.layout.warengruppe_row, submenuItemsList);
			setListAdapter(adapter);
			
			ImageView logoImageFlip = (ImageView)findViewById(R.id.logo_flip_image);
			logoImageFlip.setTag(configlist.getLogo());
			imageLoader.DisplayImage(configlist.getLogo(), this, logoImageFlip);
			
			RelativeLayout layout_flip = (RelativeLayout)findViewById(R.id.flippedInfoSite);
			layout_flip.setBackgroundColor(bgColor);
			
			Integer textColor = Integer.parseInt(configlist.getColor_text().substring(1),16) - 0x01000000;
			
			TextView headerText = (TextView)findViewById(R.id.flip_headerText);
			headerText.setTextColor(textColor);
			
			TextView company = (TextView)findViewById(R.id.company_textview);
			company.setTextColor(textColor);
			company.setText(shopInfoList.getCompany());
			
			TextView inhaber = (TextView)findViewById(R.id.inhaber_textview);
			inhaber.setTextColor(textColor);
			inhaber.setText(shopInfoList.getAnrede() + " " + shopInfoList.getVorname() + " " + shopInfoList.getName());
			
			TextView strasse = (TextView)findViewById(R.id.street_textview);
			strasse.setTextColor(textColor);
			strasse.setText(shopInfoList.getStrasse() + shopInfoList.getHausnr());
			
			TextView ort = (TextView)findViewById(R.id.ort_textview);
			ort.setTextColor(textColor);
			String plz_hlp = "0";
			// Pads a four-digit postal code with one leading zero: 1234 becomes "01234", while
			// 10115 stays "10115". A value of exactly 9999 takes the else branch and gets no zero.
			if (shopInfoList.getPlz() < 9999)
			{
				plz_hlp = plz_hlp+Integer.toString(shopInfoList.getPlz());
			} else
			{
				plz_hlp = Integer.toString(shopInfoList.getPlz());
			}			
			ort.setText(plz_hlp + " " + shopInfoList.getOrt());
			
			TextView phone = (TextView)findViewById(R.id.phone_textview);
			phone.setTextColor(textColor);
			phone.setText("Telefon: " + shopInfoList.getPhone());
			
			TextView email = (TextView)findViewById(R.id.email_textview);
			email.setTextColor(textColor);
			email.setText("E-Mail: " + shopInfoList.getEmail());
			
			TextView steuernummer = (TextView)findViewById(R.id.steuernummer_textview);
			steuernummer.setTextColor(textColor);
			steuernummer.setText("Steuernummer: " + shopInfoList.getSteuernummer());
			
			TextView ustid = (TextView)findViewById(R.id.ustid_textview);
			ustid.setTextColor(textColor);
			ustid.setText("Ustid: " + shopInfoList.getUstid());
			
			TextView status = (TextView)findViewById(R.id.status_textview);
			status.setTextColor(textColor);
			// The comparison is case-sensitive, so any value other than exactly "open" shows the
			// closed text; a null status throws here.
			if (shopInfoList.getStatus().equals("open")) {
				status.setText("Status: Shop ist geöffnet");
			} else {
				status.setText("Status: Shop ist geschlossen");
			}
			
			TextView zeit = (TextView)findViewById(R.id.zeit_textview);
			zeit.setTextColor(textColor);
			// All four times must be non-null. Trimming makes whitespace-only values count as
			// empty in the checks below.
			String anfang1 = shopInfoList.getZeit_anfang1().trim();
			String anfang2 = shopInfoList.getZeit_anfang2().trim();
			String ende1 = shopInfoList.getZeit_ende1().trim();
			String ende2 = shopInfoList.getZeit_ende2().trim();
			// If the second start time is empty, only the first range is shown, or nothing at all
			// when the first start is also empty. Otherwise both ranges are shown, and the end
			// times are never checked.
			if (anfang2.equals(""))
			{
				if (anfang1.equals(""))
				{
					zeit.setText("");
				} else
				{
					zeit.setText("Öffnungszeiten heute:\n" + anfang1 + " - " + ende1 + " Uhr");
				}
			} else
			{
				zeit.setText("Öffnungszeiten heute:\n" + anfang1 + " - " + ende1 + " Uhr\n" + anfang2 + " - " + ende2 + " Uhr");
			}
			
			TextView text = (TextView)findViewById(R.id.text_textview);
			text.setTextColor(textColor);
			text.setText(shopInfoList.getText(), TextView.BufferType.SPANNABLE);
			
			TextView impressum = (TextView)findViewById(R.id.text_impessumview);
			impressum.setTextColor(textColor);
			impressum.setText(shopInfoList.getImpressum(), TextView.BufferType.SPANNABLE);
			
			
			
		}
	}
	
	// Adapter für die Listview
	public class MyWarengruppeAdapter extends ArrayAdapter<DetailItem> {
		public MyWarengruppeAdapter(Context context, int textViewResourceId, List<DetailItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.details_row, parent, false);
			}
			
			// The same "#RRGGBB"-to-opaque conversion as in displayWarengruppen, done again for
			// every row drawn.
			Integer textColor = Integer.parseInt(configlist.getColor_text().substring(1),16) - 0x01000000;
			
			TextView warengruppenName = (TextView) row.findViewById(R.id.itemname);
			warengruppenName.setText(submenuItemsList.get(position).getItem_name());
			warengruppenName.setTextColor(textColor);
			
			// In test mode the item id is added after the name, replacing the text set just above.
			if (globalSettings.testModus) {
				warengruppenName.setText(submenuItemsList.get(position).getItem_name()+" "+submenuItemsList.get(position).getItem_id());
			}
			
			// Items alternate between the even and odd row colors, starting with the even color
			// for the first item.
			if (position % 2 == 0) {
				Integer color = Integer.parseInt(configlist.getColor_row_even().substring(1),16) - 0x01000000;
				row.setBackgroundColor(color);
			} else {
				Integer color = Integer.parseInt(configlist.getColor_row_odd().substring(1),16) - 0x01000000;
				row.setBackgroundColor(color);			
			}
			return row;
		}
	}
	
	/**
	 * Returns null when any network or stream step throws an IOException, or when BitmapFactory
	 * cannot decode the data. It blocks while downloading.
	 */
	public static Bitmap downloadImage(String url) {        
		Bitmap bm = null;
	    try {
	    	Log.i("Hub", "URL=" + url);
	    	URL aURL = new URL(url);
	        URLConnection conn = aURL.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        bm = BitmapFactory.decodeStream(bis);
	        bis.close();
	        is.close();
	    } catch (IOException e) {
	        Log.e("Error", "Error downloading the image: " + e.getMessage().toString());
	    }
	    return bm;               
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warengruppe_list);
		
		vf = (ViewFlipper) findViewById(R.id.detailViewFlipper);
		
		globalSettings = (GlobalSettings)getApplicationContext();
		DecimalFormat f = new DecimalFormat("#0.00");
		TextView mbwTextView = (TextView)findViewById(R.id.mindestbestellwert);
		// A value of 0 hides the minimum-order line completely; any other value is shown with two
		// decimals, e.g. 7.5 as "7,50" or "7.50" depending on the device locale.
		if (globalSettings.getMbw() == 0) {
			mbwTextView.setVisibility(View.GONE);
			mbwTextView.setText("");
		} else {
			mbwTextView.setVisibility(View.VISIBLE);
			mbwTextView.setText("Mindestbestellwert: " + f.format(globalSettings.getMbw()) + "€");
		}
		
		// Starts the loading task last, after the layout and the ViewFlipper exist, because
		// onPostExecute looks up views in them.
		startReadWarengruppen();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		// Position 0 is the list header
		if(position != 0) {
			Intent intent = new Intent(this, WarengruppeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("shopid", shopid);
			bundle.putString("sessionid", sid);
			// Wraps the single item id in a one-element list so it can be sent under "menueid" as
			// an int array.
			ArrayList<Integer> menueIdArray = new ArrayList<Integer>(Arrays.asList(Integer.valueOf(submenuItemsList.get(position-1).getItem_id())));
			bundle.putIntArray("menueid", toIntArray(menueIdArray));
			intent.putExtras(bundle);
			intent.putExtra("LayoutConfigList", configlist);
			intent.putExtra("shopInfoList", shopInfoList);
			startActivity(intent);
		}
	}
	
	/**
	 * Unboxes each Integer into a new int array of the same size; a null element would throw
	 * during unboxing.
	 */
	private int[] toIntArray(List<Integer> list){
		int[] ret = new int[list.size()];
		for(int i = 0;i < ret.length;i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}
	
	public class WarengruppeLoadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after readWarengruppen, so the fields it filled can now be
			// turned into views.
			displayWarengruppen();
			dialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			preReadWarengruppen();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			readWarengruppen();
			return null;
		}
	}
	
	public void warengruppen_backbutton_clicked(View v)
	{
		DetailSubmenuActivity.this.finish();
	}
	
	public void info_btn_clicked(View v)
	{
		Log.d("test", "info_btn_clicked");
		// Shows the ViewFlipper's next child, which is the info page, sliding in from the left.
		vf.setInAnimation(this, android.R.anim.slide_in_left);
		vf.setOutAnimation(this, android.R.anim.slide_out_right);
		vf.showNext();
	}
	
	public void info_flipped_btn_clicked(View v)
	{
		Log.d("test", "info_flipped_btn_clicked");
		vf.setInAnimation(this, android.R.anim.slide_in_left);
		vf.setOutAnimation(this, android.R.anim.slide_out_right);
		// Goes back to the previous child, the list view, with the same slide animations.
		vf.showPrevious();
	}
	
	public void warenkorbButton_clicked(View v)
	{
		Log.d("test", "info_flipped_btn_clicked");
		Intent intent = new Intent(this, WarenkorbActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("shopid", shopid);
		bundle.putString("sessionid", sid);
		intent.putExtras(bundle);
		intent.putExtra("LayoutConfigList", configlist);
		intent.putExtra("shopInfoList", shopInfoList);
		startActivity(intent);
	}
	
	
	@Override
	protected void onResume() {
		// Runs after onCreate and again whenever the user returns from another screen, so the cart
		// count and price reflect changes made elsewhere. The minimum-order line is refreshed here
		// the same way as in onCreate.
		super.onResume();
		DecimalFormat f = new DecimalFormat("#0.00");
		TextView preisTextView = (TextView)findViewById(R.id.warenkorbPreise);
		Double preis = globalSettings.getArtikelPreis();
		preisTextView.setText(globalSettings.getArtikelAnzahl() + " Artikel " + f.format(preis) + "€");
		
		TextView mbwTextView = (TextView)findViewById(R.id.mindestbestellwert);
		if (globalSettings.getMbw() == 0) {
			mbwTextView.setVisibility(View.GONE);
			mbwTextView.setText("");
		} else {
			mbwTextView.setVisibility(View.VISIBLE);
			mbwTextView.setText("Mindestbestellwert: " + f.format(globalSettings.getMbw()) + "€");
		}
	}
}
