/*
 * Lets the user pick a product size and then ingredients, and sends the choice to the cart
 * service. onCreate either lists the sizes (variant feed matched against the product's prices) or,
 * when the product has a dialog and exactly one price, goes straight to loading ingredients.
 * Picking a size either posts the product at once (no dialog) or starts LoadingTask, which runs
 * read() off the UI thread and then lets display() swap the list to the ingredient groups.
 * onChildClick toggles selections in groupList, enforcing group maximums and cross-group
 * requirements and repricing; in_warenkorb_clicked checks minimums and posts the cart XML, while
 * aendern_clicked returns to the size list.
 */
package de.evtatra.produktdialogSize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.evtatra.GlobalSettings;
import de.evtatra.R;
import de.evtatra.warengruppeactivity.ProduktDialogSaveFeed;
import de.evtatra.warengruppeactivity.WarengruppeItem;
import de.evtatra.warengruppeactivity.WarengruppeItemPreisItem;
import de.evtatra.warengruppeactivity.WarengruppeProduktVarianteItem;
import de.evtatra.warengruppeactivity.WarengruppeProduktvariantenFeed;
import de.evtatra.warenkorbactivity.WarenkorbFeed;
import de.evtatra.warenkorbactivity.WarenkorbItem;
import de.evtatra.warenkorbactivity.Warenkorb_actions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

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

public class Produktsizedialogactivity extends Activity implements
		ExpandableListView.OnChildClickListener {

	/**
	 * Application object cast from getApplicationContext; the cart count, sum, minimum order value
	 * and cart IDs from the service answer are stored here.
	 */
	private GlobalSettings globalSettings;
	/**
	 * Session and shop IDs from the intent extras; both are sent with the ingredient request, and
	 * sid also with the cart post.
	 */
	private String sid;
	private String shopid;

	/**
	 * Progress dialog created by preRead and dismissed in LoadingTask.onPostExecute.
	 */
	ProgressDialog dialog;

	private WarengruppeItem produktfeed;

	/**
	 * Ingredient groups parsed by read(); null until a load succeeds. Group index k here matches
	 * groupList index k and the group positions of zutatenAdapter.
	 */
	private ZutatenFeed myProduktDialogFeed;

	/**
	 * The list view switches between these two adapters: sizes first, ingredients after a size is
	 * chosen.
	 */
	private ExpandableList_produktSize_Adapter sizeAdapter;
	private ExpandableList_produktSize_Adapter zutatenAdapter;
	private WarengruppeProduktvariantenFeed produktVariantenFeed;
	/**
	 * False while the size list is shown, true once a size is chosen; onChildClick branches on it
	 * to treat a click as a size pick or an ingredient pick.
	 */
	private boolean callDialog = false;

	/**
	 * ID of the last clicked row, read from its hidden TextView. After a size pick it holds the
	 * size ID sent by read(); later ingredient clicks overwrite it.
	 */
	private String hiddenID = "0";
	/**
	 * Chosen size ID kept separately from hiddenID, so the cart XML still carries the size after
	 * ingredient clicks have changed hiddenID.
	 */
	private int size = 1;

	/**
	 * One selection list per ingredient group, filled in display(). Each entry is a chosen
	 * ingredient with Anzahl 1 (single) or 2 (double).
	 */
	private List<List<Zutaten_Preisgruppe_Belaege>> groupList = new Vector<List<Zutaten_Preisgruppe_Belaege>>(
			0);
	/**
	 * Marks the chosen size in sizeAdapter; only index 0 is read.
	 */
	private List<List<Zutaten_Preisgruppe_Belaege>> sizegroupList = new Vector<List<Zutaten_Preisgruppe_Belaege>>(
			0);
	private List<Zutaten_Preisgruppe_Belaege> zutatenList;

	private ExpandableListView listView;

	/**
	 * Exception text collected by read(); an empty string means the load succeeded.
	 */
	private String error = "";

	/**
	 * True until the double-selection hint toast has been shown once.
	 */
	private Boolean firstArticleClicked = false;
	/**
	 * Two decimals with the default locale's symbols, e.g. 7.5 becomes 7.50 with that locale's
	 * separator.
	 */
	private DecimalFormat f = new DecimalFormat("#0.00");

	/**
	 * Base price of the chosen size; produktSumme starts from it and adds paid ingredient units.
	 */
	private double sizePrice = 0.0;
	private double produktSumme = 0.0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);

		globalSettings = (GlobalSettings) getApplicationContext();

		// Expects the intent extras to carry sessionid, shopid, produkteVarianten and produktFeed.
		sid = getIntent().getExtras().getString("sessionid");
		shopid = getIntent().getExtras().getString("shopid");

		this.produktVariantenFeed = (WarengruppeProduktvariantenFeed) getIntent()
				.getExtras().getSerializable("produkteVarianten");

		this.produktfeed = (WarengruppeItem) getIntent().getExtras()
				.getSerializable("produktFeed");

		TextView headerTV = (TextView) findViewById(R.id.headerTitle);
		headerTV.setText(produktfeed.getName());

		this.listView = (ExpandableListView) findViewById(R.id.listView);

		listView.setOnChildClickListener(this);

		// Returning false keeps the default expand and collapse behaviour for group headers.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
				return false;
			}
		});

		// Wenn der Dialog GUI dahin gehend bearbeit werden soll, das die
		// Produktauswahl direkt geschehen soll (Größenauswahl) und vorhanden
		// sind, soll der 1. Zweig ausgefuehrt werden
		if (produktfeed.getDialog() && produktfeed.getList().size() == 1 && !callDialog) {
			// Single price with a dialog: the size step is skipped, and the one price entry sets
			// size, hiddenID and the starting sum before the ingredients load.
			Log.d("TEST", "Dialog:true, 1 preis, callDialog:false");
			callDialog = true;
			firstArticleClicked = true;
			// The one price is the size, as in the product list: an entry without a variant is size 1.
			size = produktfeed.getList().get(0).getID() != -1 ? produktfeed.getList().get(0).getID() : 1;
			// hiddenID is what read() sends as the size parameter.
			hiddenID = String.valueOf(size);
			sizePrice = produktfeed.getList().get(0).getPreis();
			produktSumme = sizePrice;
			Button warenkorb_btn = (Button) findViewById(R.id.warenkorb_button);
			warenkorb_btn.setText("In den Warenkorb ("
					+ f.format(produktSumme) + "€)");
			startReadXML();
		}
		// Dies ist die normale Größenauswahl
		else {
			Log.d("TEST", "else zweig");
			// Starts with empty lists; rows are added through addItem below.
			sizeAdapter = new ExpandableList_produktSize_Adapter(this,
					new ArrayList<String>(), new ArrayList<String>(),
					new ArrayList<Integer>(), new ArrayList<Integer>(),
					new ArrayList<String>(), new ArrayList<ArrayList<ExpandableList_produktSize_Item>>());
			listView.setAdapter(sizeAdapter);

			// Shows only variants that have a price entry with the same ID, each with that price.
			// E.g. variants 1, 2, 3 and prices for 1 and 3 give two rows; a duplicated price ID
			// gives a duplicated row.
			for (int i = 0; i < produktVariantenFeed.getList().size(); i++) {
				for (int j = 0; j < produktfeed.getList().size(); j++) {

					if (produktVariantenFeed.getList().get(i).getID() == produktfeed
							.getList().get(j).getID()) {
						String id = String.valueOf(produktVariantenFeed
								.getList().get(i).getID());
						String name = produktVariantenFeed.getList().get(i)
								.getName();
						String subtitle = produktVariantenFeed.getList()
								.get(i).getUntertitel();
						Double price = produktfeed.getList().get(j).getPreis();
						ExpandableList_produktSize_Item item = new ExpandableList_produktSize_Item(
								id, name, subtitle, price);
						// Every size row gets the same group title, so they share one group, which
						// expandGroup(0) opens.
						item
								.setGroup("Bitte eine Variante auswählen!");
						sizeAdapter.addItem(item);
					}
				}
			}
			listView.expandGroup(0);
		}
	}

	/**
	 * Reads the row's ID from its hidden TextView and its price from the preis TextView, so child
	 * rows must be LinearLayouts containing hiddenID, preis and itemname views.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		LinearLayout myView = (LinearLayout) v;
		TextView hiddenview = (TextView) myView.findViewById(R.id.hiddenID);
		hiddenID = hiddenview.getText().toString();
		TextView priceview = (TextView) myView.findViewById(R.id.preis);
		
		//Die größe wurde noch nicht gewaehlt
		if (callDialog == false) {
			//Wenn ein Dialog fuer die Zutatenauswahl notwendig ist
			if (produktfeed.getDialog()) {
				callDialog = true;
				Log.d("test", "hiddenID " + hiddenID);
				// Size IDs must be integer strings, or parseInt throws.
				size = Integer.parseInt(hiddenID);

				// Gewaehlte Groesse als markierten Eintrag speichern
				zutatenList = new Vector<Zutaten_Preisgruppe_Belaege>(0);
				sizegroupList.add(zutatenList);

				if (!sizegroupList.get(0).isEmpty()) {
					sizegroupList.get(0).clear();
				}

				Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
				item.setID(hiddenID);
				item.setAnzahl(1);
				TextView itemname = ((TextView) myView
						.findViewById(R.id.itemname));
				item.setTitle(itemname.getText().toString());
				sizegroupList.get(0).add(item);

				// Hands the marked entries to the adapter so the chosen size shows as checked.
				sizeAdapter.setCheckBox_Array(sizegroupList);
				sizeAdapter.notifyDataSetChanged();

				// Aendern button sichtbar machen
				Button aendern_btn = (Button) findViewById(R.id.aendern_btn);
				// The change button leads to aendern_clicked, which undoes the size choice.
				aendern_btn.setVisibility(View.VISIBLE);

				// Beim ersten Klick auf eine Zutat soll der Hinweis zum
				// Doppelklick angezeigt werden
				firstArticleClicked = true;
				// Den gewaehlten Preis finden und in der Variable speichern
				for (int k = 0; k < produktfeed.getList().size(); k++) {
					if (String.valueOf(produktfeed.getList().get(k).getID())
							.equals(hiddenID)) {
						sizePrice = produktfeed.getList().get(k).getPreis();
						produktSumme = sizePrice;
						break;
					}
				}

				// Loads the ingredient groups for this product and size.
				startReadXML();
			}
			//Wenn kein Dialog fuer die Zutatenauswahl notwendig ist, direkt in den Warenkorb packen!
			else{
				// No ingredient dialog: the product goes to the cart at once with quantity 1, the
				// clicked row's ID as size, and empty ingredients.
				String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><produkt> <id_cart></id_cart> <produkt_id>";
				produktXML += produktfeed.getId();
				produktXML += "</produkt_id> <menge>";
				produktXML += 1; // Anzahl der bestellten Produkte
				produktXML += "</menge><size>";
				produktXML += hiddenID;
				produktXML += "</size><zutaten></zutaten><preis></preis></produkt>";
				
				Log.d("TEST", produktXML);
				Log.d("propio", produktXML);

				final Warenkorb_actions actions = new Warenkorb_actions();
				final String xml = produktXML;
				// The request runs in the background; its answer is taken on the UI thread.
				new Thread(new Runnable() { public void run() {
				final WarenkorbFeed myFeed = actions.postStringObject(
						getString(R.string.cartActions_URL), sid, "addProduct",
						xml);
				runOnUiThread(new Runnable() { public void run() {

				// The cart count is the number of entries in the returned feed; the sum and
				// minimum order value come from the same answer.
				globalSettings.setArtikelAnzahl(myFeed.getList().size());
				globalSettings.setArtikelPreis(myFeed.getSumme());
				globalSettings.setMbw(myFeed.getMindestbestellwert());

				ArrayList<Integer> array = new ArrayList<Integer>();

				for (int i = 0; i < myFeed.getList().size(); i++) {
					array.add(myFeed.getList().get(i).getId_cart());
				}
				// Stores the cart IDs of every returned entry.
				globalSettings.setCardID_Array(array);
				
				// Closes the dialog only after the cart answer has been stored.
				finish();
				} });
				} }).start();
			}
		} 
		
		//Zutatenauswahl, Dialog zur Auswahl der Zutaten ist nur verfuegbar wenn schon eine groesse gewaehlt wurde
		else {
			// Ingredient click. The double-selection hint is shown on the first click only in
			// groups whose maximum is above 1 or -1, which this code treats as unlimited.
			Log.d("TEST", "zutat clicked");
			
			Log.d("TEST_erfordert", myProduktDialogFeed.getList().get(groupPosition).getErfordert());
			Log.d("TEST_max", String.valueOf(myProduktDialogFeed.getList().get(groupPosition).getMax()));
			Log.d("TEST_min", String.valueOf(myProduktDialogFeed.getList().get(groupPosition).getMin()));
			Log.d("TEST_kostenlos", String.valueOf(myProduktDialogFeed.getList().get(groupPosition).getKostenlos()));
			
			//Wenn erster Klick, dann vorhin auf doppelklickmöglichkeit hinweisen!
			if (firstArticleClicked
					&& (myProduktDialogFeed.getList().get(groupPosition).getMax() > 1 || myProduktDialogFeed
							.getList().get(groupPosition).getMax() == -1)) {
				Toast
						.makeText(
								this,
								"Klicken Sie nochmals, um die Zutat doppelt zu wählen. Klicken Sie noch 2x, um die Zutat wieder abzuwählen.",
								Toast.LENGTH_LONG).show();
				firstArticleClicked = false;
			}
			
			//boolean zum testen, ob ein bestimmtes Item erst geordert werden muss
			Boolean erfordertEtwas = false;

			// Erfordert is a comma-separated list of ingredient IDs. Splitting an empty string
			// yields one empty element, so an empty first element means no requirement.
			String[] erfordertIDs_Array = myProduktDialogFeed.getList().get(
					groupPosition).getErfordert().split(",");

			// The requirement counts as met if any listed ID is selected in any group. E.g.
			// "12,15" with 15 selected allows the click.
			if (!erfordertIDs_Array[0].equals("")) {
				erfordertEtwas = true;
				for (int k = 0; k < groupList.size(); k++) {
					for (int j = 0; j < groupList.get(k).size(); j++) {
						String groupID = String.valueOf(groupList.get(k).get(j)
								.getID());
						for (int z = 0; z < erfordertIDs_Array.length; z++) {
							if (erfordertIDs_Array[z].equals(groupID)) {
								erfordertEtwas = false;
							}
						}
					}
				}
			}
			
			//faellt weg, wenn in einer anderen gruppe bereits was ausgewaehlt wurde
			if (!erfordertEtwas) {
				
				//Anzahl der bereits gewaehlten Zutaten in der Gruppe zaehlen
				int maxCounter = 0;
				
				// Counts units, not entries: A doubled plus B single gives 3.
				for (int j = 0; j < groupList.get(groupPosition).size(); j++) {
					maxCounter += groupList.get(groupPosition).get(j)
							.getAnzahl();
				}
				
				
				//Dieser Bool sagt, ob eine Zutat bereits in der Gruppenlist enthalten ist
				Boolean enthalten = false;
				Boolean added = false;
				Boolean deleted = false;
				// Cycle for an already selected ingredient: single goes to double if the group
				// limits allow, otherwise it is removed; double is removed. E.g. max 3 with A and
				// B single (count 2): clicking A makes it double (count 3), then clicking B
				// removes it.
				for (int i = 0; i < groupList.get(groupPosition).size(); i++) {
					if(groupList.get(
							groupPosition).get(i).getID().equals(hiddenID)){
						//Wenn die Zutat bisher nur 1x gewaehlt wurde
						if (groupList.get(groupPosition).get(i).getAnzahl() < 2){

							//Wenn die Anzahl in der Gruppe begrenzt ist
							if (myProduktDialogFeed.getList().get(groupPosition).getMax() != -1){
								//Wenn die anzahl der einzelnen Zutat nicht höher als die erlaubte ist
								if (groupList.get(groupPosition).get(i).getAnzahl() < myProduktDialogFeed.getList().get(groupPosition).getMax()){
									//Wenn die anzahl aller Zutaten in der gruppe nicht höher als die erlaubte ist
									if (maxCounter < myProduktDialogFeed.getList().get(groupPosition).getMax()){
										// A single pick may be doubled only when both its own
										// count and the group total are below the maximum.
										groupList.get(groupPosition).get(i).setAnzahl(2);
										added = true;
										maxCounter++;
									}//Wenn schon so viele Produkte aus der Gruppe ausgesucht wurden
									else{
										groupList.get(groupPosition).remove(i);
										deleted = true;
										maxCounter--;
									}
								}
							}
							//Wenn die Anzahl unbegrenzt ist, wird die Zutat doppelt gewaehlt
							else{
								groupList.get(groupPosition).get(i).setAnzahl(2);
								added = true;
								maxCounter++;
							}
						}else{
							groupList.get(groupPosition).remove(i);
							deleted = true;
							maxCounter=maxCounter-2;
						}
						
						enthalten = true;
					}
				}
				//wenn zutat noch nicht in der Gruppenliste enthalten ist, dann hinzufuegen
				
				//maxcounter plus eins, wenn die Zutat noch nicht in der Gruppenliste drinnen war
				if (added == false && deleted == false){
					maxCounter++;
				}

				// A new pick is added if the count stays within the maximum or the group is
				// unlimited.
				if (enthalten == false){
					if (maxCounter <= myProduktDialogFeed.getList().get(
							groupPosition).getMax()
							|| myProduktDialogFeed.getList().get(groupPosition)
									.getMax() == -1) {
						Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
						item.setID(hiddenID);
						item.setAnzahl(1);
						// Price text must contain "€"; the part before it is parsed with the comma
						// turned into a dot, e.g. "1,50€" gives 1.50.
						String preis = priceview.getText().toString();
						preis = preis.substring(0, preis.indexOf("€"));
						item.setPreis(Double.valueOf(preis.replace(",", ".")));
						TextView itemname = ((TextView) myView
								.findViewById(R.id.itemname));
						item.setTitle(itemname.getText().toString());
						// The requirement list is kept on the item so the dependency pass below
						// can check it later.
						item.setErfordertArray(erfordertIDs_Array);
						item.setGroupTitle(myProduktDialogFeed.getList().get(
								groupPosition).getTitel());
						// Each item carries its group's count of free units for the price
						// calculation.
						item.setKostenloseArtikel(myProduktDialogFeed.getList()
								.get(groupPosition).getKostenlos());
						groupList.get(groupPosition).add(item);
					} else {
						// Single-choice group that is already full: the new pick replaces the old
						// one, like a radio button.
						if (myProduktDialogFeed.getList().get(groupPosition)
								.getMax() == 1) {
							if (groupList.get(groupPosition).size() != 0) {
								groupList.get(groupPosition).remove(0);
							}
							
							Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
							item.setID(hiddenID);
							item.setAnzahl(1);
							String preis = priceview.getText().toString();
							preis = preis.substring(0, preis.indexOf("€"));
							item.setPreis(Double.valueOf(preis.replace(",", ".")));
							TextView itemname = ((TextView) myView
									.findViewById(R.id.itemname));
							item.setTitle(itemname.getText().toString());
							item.setErfordertArray(erfordertIDs_Array);
							item.setGroupTitle(myProduktDialogFeed.getList().get(
									groupPosition).getTitel());
							item.setKostenloseArtikel(myProduktDialogFeed.getList()
									.get(groupPosition).getKostenlos());
							groupList.get(groupPosition).add(item);
						} else {
							// A group limited to more than one that is already full: nothing
							// changes and the limit is shown.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder
									.setMessage("Sie dürfen nur "
											+ myProduktDialogFeed.getList()
													.get(groupPosition).getMax()
											+ " Zutaten auswählen!");
							builder.setCancelable(false);
							builder.setNegativeButton("Okay",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
							AlertDialog alertdialog = builder.create();
							alertdialog.show();
						}
					}
				}
				else{
					// Clicking the picked item in a single-choice group clears the group, so the
					// selection can be taken back.
					if (myProduktDialogFeed.getList().get(groupPosition)
							.getMax() == 1) {
						if (groupList.get(groupPosition).size() != 0) {
							groupList.get(groupPosition).remove(0);
						}
					}
				}

				//wenn eine zutat geloescht wurde muss überprüft werden, ob noch andere Zutaten davon abhängig sind
				Log.d("TEST", "erfordert bedingungen prüfen und gegebenfalls loeschen");
				// After any change, drops selections whose required IDs are no longer selected
				// anywhere, so removing a required ingredient also removes what depends on it, and
				// what depends on that.
				for (int x = 0; x < groupList.size(); x++) {
					for (int y = 0; y < groupList.get(x).size(); y++) {
						if (!groupList.get(x).get(y).getErfordertArray()[0]
								.equals("")) {
							Boolean erfordertesItemEnthalten = false;
							for (int w = 0; w < groupList.get(x).get(y)
									.getErfordertArray().length; w++) {
								String erfordert = groupList.get(x).get(y)
										.getErfordertArray()[w];

								Log.d("test", "erfordert_daten: " + erfordert + " von " + groupList.get(x).get(y).getTitle());
								// Werden daten in der liste
								// ("groupList.get(k).get(j).getErfordertArray()")
								// gebraucht?
								for (int ab = 0; ab < groupList.size(); ab++) {
									for (int bc = 0; bc < groupList.get(ab)
											.size(); bc++) {
										String groupID = String
												.valueOf(groupList.get(ab).get(
														bc).getID());
										Log.d("test", "groupID: " + groupID);
										if (erfordert.equals(groupID)){
											Log.d("test", "erfordertIDs_Array: " + erfordert);
											erfordertesItemEnthalten = true;
										}
									}
								}
							}

							if (!erfordertesItemEnthalten) {
								Log.d("test", "eintrag wird geloescht");
								groupList.get(x).remove(y);
								// The removal may break what other picks require: check all again.
								x = -1;
								// Leaving the inner loop keeps y from running on the shortened
								// list; the outer increment then turns -1 into 0.
								break;
							}
						}
					}
				}

				// Refreshes the check marks to match groupList.
				zutatenAdapter.setCheckBox_Array(groupList);
				zutatenAdapter.notifyDataSetChanged();

				// Preis neu ausrechnen
				produktSumme = sizePrice;
				// Within each group, units are counted in list order and the first Kostenlos units
				// are free. E.g. size price 7.00 and 1 free unit, with A doubled at 0.50 and B
				// single at 0.80: unit 1 is free, unit 2 adds 0.50 and unit 3 adds 0.80, giving
				// 8.30.
				for (int a = 0; a < groupList.size(); a++) {
					int prodCounter = 0;
					for (int b = 0; b < groupList.get(a).size(); b++) {
						for (int c = 0; c < groupList.get(a).get(b).getAnzahl(); c++) {
							prodCounter++;
							Log
									.d("test", "gruppentitel: "
											+ groupList.get(a).get(b)
													.getGroupTitle());

							Log
									.d("test", "kostenlose artikel in der gruppe: "
											+ groupList.get(a).get(b)
													.getKostenloseArtikel());

							// The free-unit count is read from each item; all items of one group
							// carry the same value.
							if (groupList.get(a).get(b).getKostenloseArtikel() < prodCounter) {
								Log.d("test", "produktsumme wird erhöht um "
										+ groupList.get(a).get(b).getPreis());
								produktSumme = produktSumme
										+ groupList.get(a).get(b).getPreis();
							}
						}
					}
				}
				Button warenkorb_btn = (Button) findViewById(R.id.warenkorb_button);
				warenkorb_btn.setText("In den Warenkorb ("
						+ f.format(produktSumme) + "€)");
			} else {
				// Requirement not met: the message names a group that contains one of the required
				// IDs; if several match, the last one wins, and if none match the message stays
				// empty.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message = "";

				for (int k = 0; k < myProduktDialogFeed.getList().size(); k++) {
					for (int j = 0; j < myProduktDialogFeed.getItem(k).getList()
							.size(); j++) {
						for (int t = 0; t < myProduktDialogFeed.getItem(k)
								.getItem(j).getList().size(); t++) {
							for (int i = 0; i < erfordertIDs_Array.length; i++) {
								// Walks the three levels of the feed (group, price tier,
								// ingredient) to find where a required ID lives.
								if (erfordertIDs_Array[i].equals(myProduktDialogFeed.getItem(k).getItem(j).getItem(t).getID())) {
									message = "Diese Auswahl erfordert erst eine Auswahl in der Gruppe \"" + myProduktDialogFeed.getItem(k).getTitel() + "\"";
								}
							}
						}
					}
				}
				builder.setMessage(message);

				builder.setCancelable(false);
				builder.setNegativeButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
			}
		}
		return false;
	}

	/**
	 * Runs on the LoadingTask background thread. It posts sid, shopid, product_id and size as form
	 * fields, parses the answer with ProduktDialogHandler into myProduktDialogFeed, and appends
	 * any exception to error instead of throwing.
	 */
	private void read() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(getString(R.string.getDialog_URL));

		try {
			Log.d("vor", shopid);
			Log.d("vor", String.valueOf(produktfeed.getId()));
			Log.d("vor", hiddenID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("sid", sid));
			nameValuePairs.add(new BasicNameValuePair("shopid", shopid));
			nameValuePairs.add(new BasicNameValuePair("product_id", String
					.valueOf(produktfeed.getId())));

			Log.d("vor", "summe ->" + String.valueOf(produktSumme));

			nameValuePairs
					.add(new BasicNameValuePair("size", hiddenID));

			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(postMethod);

			// The body is decoded as UTF-8 and then turned back into bytes for the SAX input
			// source.
			String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.d("test", xmlString);

			ByteArrayInputStream baisStream = new ByteArrayInputStream(
					xmlString.getBytes());

			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// Externe Entities nicht aufloesen
			myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ProduktDialogHandler myProduktDialogHandler = new ProduktDialogHandler();
			myXMLReader.setContentHandler(myProduktDialogHandler);
			myXMLReader.parse(new InputSource(baisStream));

			// On failure this line is skipped, so myProduktDialogFeed keeps its previous value.
			myProduktDialogFeed = myProduktDialogHandler.getZutatenFeed();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error = error + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			error = error + e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			error = error + e.toString();
		} finally {
			// Aborting in finally releases the connection on both success and failure.
			postMethod.abort();
		}
	}

	private void startReadXML() {
		// Clears earlier failures so they don't end the activity after a successful reload.
		error = "";
		new LoadingTask().execute();
	}

	/**
	 * Call order: onPreExecute shows the progress dialog on the UI thread, doInBackground runs
	 * read() off it, and onPostExecute shows the result or closes the activity on the UI thread.
	 */
	public class LoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {

			// Wenn sich ein Error ereignet hat, muss activity beendet werden
			if (error.length() != 0) {
				// A failed load closes the whole activity after a short notice.
				dialog.dismiss();
				Toast
						.makeText(
								Produktsizedialogactivity.this,
								"Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!",
								Toast.LENGTH_SHORT).show();
				finish();
			}
			// Wenn kein error ausgetreten ist, dann daten anzeigen
			else {
				// The list is built before the progress dialog is dismissed.
				display();
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			preRead();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {

			read();

			return null;
		}
	}

	private void preRead() {
		// Dismisses any earlier progress dialog so that only one is shown.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(this);

		dialog.setMessage(getResources().getString(R.string.progress_loading));

		dialog.setIndeterminate(true);
		// Not cancelable, so the user must wait for the load to finish.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Builds the ingredient list from myProduktDialogFeed; with a null feed nothing changes and
	 * the cart button keeps its state.
	 */
	private void display() {

		if (myProduktDialogFeed != null) {
			Button warenkorb_btn = (Button) findViewById(R.id.warenkorb_button);
			warenkorb_btn.setEnabled(true);
			warenkorb_btn.setText("In den Warenkorb ("
					+ f.format(produktSumme) + "€)");
			// Adds one empty selection list per group so that groupList indexes line up with the
			// group positions.
			for (int i = 0; i < myProduktDialogFeed.getList().size(); i++) {
				zutatenList = new Vector<Zutaten_Preisgruppe_Belaege>(0);
				groupList.add(zutatenList);
			}

			zutatenAdapter = new ExpandableList_produktSize_Adapter(this,
					new ArrayList<String>(), new ArrayList<String>(),
					new ArrayList<Integer>(), new ArrayList<Integer>(),
					new ArrayList<String>(), new ArrayList<ArrayList<ExpandableList_produktSize_Item>>());
			listView.setAdapter(zutatenAdapter);

			for (int i = 0; i < myProduktDialogFeed.getList().size(); i++) {
				
				String groupTitel = myProduktDialogFeed.getList().get(i)
						.getTitel();
				String groupSubTitel = myProduktDialogFeed.getList().get(i)
						.getBeschreibung();
				int groupsForFree = myProduktDialogFeed.getList().get(i)
						.getKostenlos();
				int groupMinArticles = myProduktDialogFeed.getList().get(i)
						.getMin();
				String[] groupRequires = myProduktDialogFeed.getList().get(i)
						.getErfordert().split(",");

				for (int j = 0; j < myProduktDialogFeed.getList().get(i)
						.getList().size(); j++) {
					// The surcharge belongs to the middle level and applies to every ingredient
					// under it.
					double price = myProduktDialogFeed.getList().get(i)
							.getList().get(j).getAufpreis();

					for (int k = 0; k < myProduktDialogFeed.getList().get(i)
							.getList().get(j).getList().size(); k++) {
						String id = myProduktDialogFeed.getList().get(i)
								.getList().get(j).getList().get(k).getID();
						String name = myProduktDialogFeed.getList().get(i)
								.getList().get(j).getList().get(k).getTitle();
						String subtitle = ""; // subtitle ist in allen fällen
						// ""

						ExpandableList_produktSize_Item item = new ExpandableList_produktSize_Item(
								id, name, subtitle, price);
						item.setGroup(groupTitel);
						item.setGroupSubtitle(groupSubTitel);
						
						// Only the first required ID names the required group; the last group
						// containing that ID supplies the title.
						if (!groupRequires[0].equals("")){

							String requiresGroup = "";
							
							for (int q = 0; q < myProduktDialogFeed.getList().size(); q++) {
								for (int r = 0; r < myProduktDialogFeed
										.getItem(q).getList().size(); r++) {
									for (int s = 0; s < myProduktDialogFeed
											.getItem(q).getItem(r).getList()
											.size(); s++) {
										if (groupRequires[0]
												.equals(myProduktDialogFeed
														.getItem(q).getItem(r)
														.getItem(s).getID())) {
											requiresGroup = myProduktDialogFeed
													.getItem(q).getTitel();
										}
									}
								}
							}

							item.setGroupRequires("Diese Gruppe erfordert erst eine Auswahl in der Gruppe \"" + requiresGroup + "\"");
						}
						else{
							item.setGroupRequires("");
						}
						// Free units and minimum count are passed per row so the adapter can show
						// them.
						item.setGroupsForFree(groupsForFree);
						item.setGroupsMinArticles(groupMinArticles);
						zutatenAdapter.addItem(item);
					}
				}
			}
			listView.expandGroup(0);
		}
	}

	/**
	 * Closes the dialog without adding anything to the cart.
	 */
	public void abbrechen_clicked(View view) {
		finish();
	}

	//beim klicken auf warenkorb
	public void in_warenkorb_clicked(View view) {
		Log.d("test", "in_warenkorb_clicked");
		Button warenkorb_btn = (Button) findViewById(R.id.warenkorb_button);
		warenkorb_btn
				.setBackgroundResource(R.drawable.in_warenkorb_btn_pressed);
		Log.d("test", "in_warenkorb_clicked");

		Boolean addProduct = true;

		for (int k = 0; k < myProduktDialogFeed.getList().size(); k++) {
			Log.d("TEST_groupSize", String.valueOf(groupList.get(k).size()));
			Log.d("TESTdialog_MIN", String.valueOf(myProduktDialogFeed.getList().get(k).getMin()));
			int maxCounter = 0;
			for (int j = 0; j < groupList.get(k).size(); j++) {
				Log.d("test", groupList.get(k).get(j).getAnzahl() + " added to " + maxCounter);
				maxCounter = maxCounter + groupList.get(k).get(j).getAnzahl();
			}
			if (maxCounter >= myProduktDialogFeed.getList().get(k).getMin()) {
				//alles ok
			} else {
				// Alles nicht okay

				addProduct = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The singular text is used only when the minimum is exactly 1.
				if (myProduktDialogFeed.getList().get(k).getMin() == 1){
					builder
							.setMessage("Sie müssen in der Gruppe \""
									+ myProduktDialogFeed.getList().get(k)
											.getTitel()
									+ "\" mindestens "
									+ myProduktDialogFeed.getList().get(k)
											.getMin()
									+ " Zutat auswählen!");
				}
				else{
					builder
					.setMessage("Sie müssen in der Gruppe \""
							+ myProduktDialogFeed.getList().get(k)
									.getTitel()
							+ "\" mindestens "
							+ myProduktDialogFeed.getList().get(k)
									.getMin()
							+ " Zutaten auswählen!");	
				}
				builder.setCancelable(false);
				builder.setNegativeButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
				warenkorb_btn.setEnabled(true);
				break;
			}
		}

		if (addProduct) {
			// Cart XML with the kept size (not hiddenID) and one zutat element per selection, e.g.
			// id="12" anzahl="2", with empty CDATA content.
			String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><produkt> <id_cart></id_cart> <produkt_id>";
			produktXML += produktfeed.getId();
			produktXML += "</produkt_id> <menge>";
			produktXML += 1; // Anzahl der bestellten Produkte
			produktXML += "</menge><size>";
			produktXML += size;
			produktXML += "</size><zutaten>";

			for (int j = 0; j < groupList.size(); j++) {
				for (int i = 0; i < groupList.get(j).size(); i++) {
					produktXML += "<zutat id=\"";
					produktXML += groupList.get(j).get(i).getID();
					produktXML += "\" anzahl=\"";
					produktXML += groupList.get(j).get(i).getAnzahl();
					produktXML += "\"><![CDATA[";
					produktXML += "]]></zutat>";
				}
			}

			produktXML += "</zutaten><preis></preis></produkt>";

			Log.d("test", produktXML);

			final Warenkorb_actions actions = new Warenkorb_actions();
			final String xml = produktXML;
			// The request runs in the background; its answer is taken on the UI thread.
			new Thread(new Runnable() { public void run() {
			final WarenkorbFeed myFeed = actions.postStringObject(
					getString(R.string.cartActions_URL), sid, "addProduct",
					xml);
			runOnUiThread(new Runnable() { public void run() {

			globalSettings.setArtikelAnzahl(myFeed.getList().size());
			globalSettings.setArtikelPreis(myFeed.getSumme());
			globalSettings.setMbw(myFeed.getMindestbestellwert());

			ArrayList<Integer> array = new ArrayList<Integer>();

			for (int i = 0; i < myFeed.getList().size(); i++) {
				array.add(myFeed.getList().get(i).getId_cart());
			}
			globalSettings.setCardID_Array(array);
			
			Log.d("test", String.valueOf(produktfeed.getDialog()));
			
			// Saves the variant feed and product feed in the application object after a successful
			// add.
			ProduktDialogSaveFeed feed = new ProduktDialogSaveFeed(
					produktVariantenFeed, produktfeed);
			
			globalSettings.setProduktDialogSaveItem(feed);

			finish();
			} });
			} }).start();
		}
	}

	/**
	 * Undoes the size choice: hides the change button and disables the cart button. Selections are
	 * emptied while the group lists stay, and callDialog is reset so the next click is read as a
	 * size pick on the restored size list.
	 */
	public void aendern_clicked(View view) {
		// aendern btn unsichtbar machen
		Button aendern_btn = (Button) findViewById(R.id.aendern_btn);
		aendern_btn.setVisibility(View.GONE);

		// Button unclickable machen
		Button warenkorb_btn = (Button) findViewById(R.id.warenkorb_button);
		warenkorb_btn.setEnabled(false);
		// erweiterte options löschenn
		for (int j = 0; j < groupList.size(); j++) {
			groupList.get(j).clear();
		}
		callDialog = false;
		listView.setAdapter(sizeAdapter);
		listView.expandGroup(0);
	}
}
