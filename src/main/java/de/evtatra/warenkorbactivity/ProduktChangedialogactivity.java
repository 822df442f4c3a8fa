/*
 * Lets the user change the size and the ingredients of a product already in the cart, then sends
 * the edited line back to the server. onCreate builds a size list from the passed variants and
 * prices. A background task then posts the current size, parses the XML answer into ingredient
 * groups, and displayWarenkorb shows them with the cart's current picks already checked. The
 * callDialog flag decides how onChildClick treats a tap: either as a size choice, which reloads
 * the ingredients, or as an ingredient toggle that enforces group limits and requirements and
 * reprices the product. in_warenkorb_clicked checks each group's minimum and posts the result, and
 * aendern_clicked clears the picks and returns to the size list.
 */
package de.evtatra.warenkorbactivity;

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
import de.evtatra.produktdialogSize.ExpandableList_produktSize_Adapter;
import de.evtatra.produktdialogSize.ExpandableList_produktSize_Item;
import de.evtatra.produktdialogSize.ProduktDialogHandler;
import de.evtatra.produktdialogSize.ZutatenFeed;
import de.evtatra.produktdialogSize.ZutatenGruppe;
import de.evtatra.produktdialogSize.Zutaten_Preisgruppe;
import de.evtatra.produktdialogSize.Zutaten_Preisgruppe_Belaege;
import de.evtatra.warengruppeactivity.WarengruppeItem;
import de.evtatra.warengruppeactivity.WarengruppeItemPreisItem;
import de.evtatra.warengruppeactivity.WarengruppeProduktvariantenFeed;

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
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ProduktChangedialogactivity extends Activity implements
		ExpandableListView.OnChildClickListener {

	/**
	 * False means the list shows sizes and a child tap picks a size. True means it shows
	 * ingredient groups and a tap toggles an ingredient. onCreate sets it true because ingredients
	 * are shown first.
	 */
	private boolean callDialog = false;
	private ExpandableListView listView;
	private ExpandableList_produktSize_Adapter sizeAdapter;
	private ExpandableList_produktSize_Adapter zutatenAdapter;
	/**
	 * Text of the hidden ID view in the last tapped row. In size mode it is parsed as the new
	 * size; otherwise it is compared with the IDs of picked ingredients.
	 */
	private String hiddenID = "0";
	private List<Zutaten_Preisgruppe_Belaege> zutatenList;
	/**
	 * One list of picked ingredients per ingredient group, at the same index as the feed's group
	 * and the adapter's group. Each entry's Anzahl is 1 or 2, and a double pick counts as two
	 * units everywhere.
	 */
	private List<List<Zutaten_Preisgruppe_Belaege>> groupList = new Vector<List<Zutaten_Preisgruppe_Belaege>>(
			0);
	/**
	 * Checkbox state for the size list. Only the list at index 0 is used, and it holds the one
	 * chosen size.
	 */
	private List<List<Zutaten_Preisgruppe_Belaege>> sizegroupList = new Vector<List<Zutaten_Preisgruppe_Belaege>>(
			0);
	private ZutatenFeed myProduktDialogFeed;
	private WarengruppeItem produktfeed;
	private GlobalSettings globalSettings;
	private String sid;
	ProgressDialog dialog;
	private String shopid;
	/**
	 * Exception text gathered by the background load. Empty means the last load succeeded;
	 * startReadWarenkorb resets it.
	 */
	private String error = "";
	private int produktMenge = 1;
	private int cartID = 0;
	/**
	 * ID of the chosen price entry. It is sent with every ingredient load and with the cart
	 * update.
	 */
	private int produktSize = 1;
	/**
	 * Stays true until the first ingredient tap that shows the hint toast, so the hint appears
	 * once.
	 */
	private Boolean firstArticleClicked = false;
	private WarenkorbItem warenkorbItem;
	/**
	 * Formats sums with two decimals, e.g. 7.5 becomes 7.50 with the default locale's separator.
	 */
	private DecimalFormat f = new DecimalFormat("#0.00");
	/**
	 * Base price of the chosen size. produktSumme starts from it and adds paid ingredient units.
	 */
	private double sizePrice = 0;
	private double produktSumme = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogchange_list);

		this.globalSettings = (GlobalSettings) getApplicationContext();
		// All of these extras are expected in the starting intent; the Serializable casts require
		// the matching classes.
		this.sid = this.getIntent().getExtras().getString("sessionid");
		this.shopid = this.getIntent().getExtras().getString("shopid");
		this.produktMenge = this.getIntent().getExtras().getInt("produktMenge");
		this.produktSize = this.getIntent().getExtras().getInt("produktSize");
		this.cartID = this.getIntent().getExtras().getInt("cartID");
		this.produktfeed = (WarengruppeItem) this.getIntent().getExtras()
				.getSerializable("produktFeed");
		this.warenkorbItem = (WarenkorbItem) this.getIntent()
				.getExtras().getSerializable("warenkorbItem");
		TextView headerTV = (TextView) this.findViewById(R.id.headerTitle);
		headerTV.setText(this.produktfeed.getName());

		this.listView = (ExpandableListView) this.findViewById(R.id.listView);
		this.listView.setOnChildClickListener(this);
		this.listView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false keeps the default expand and collapse behaviour of the
						// groups.
						return false;
					}
				});
		// The sizes that aendern_clicked offers, listed as in the size dialog.
		WarengruppeProduktvariantenFeed varianten = (WarengruppeProduktvariantenFeed) this.getIntent()
				.getExtras().getSerializable("produkteVarianten");
		// Starts with empty lists; addItem fills them.
		this.sizeAdapter = new ExpandableList_produktSize_Adapter(this,
				new ArrayList<String>(), new ArrayList<String>(),
				new ArrayList<Integer>(), new ArrayList<Integer>(),
				new ArrayList<String>(), new ArrayList<ArrayList<ExpandableList_produktSize_Item>>());
		// Only variants that have a price entry with the same ID are listed, at that entry's
		// price. All of them sit under one group title.
		for (int i = 0; i < varianten.getList().size(); i++) {
			for (int j = 0; j < produktfeed.getList().size(); j++) {
				WarengruppeItemPreisItem preis = produktfeed.getList().get(j);
				if (varianten.getList().get(i).getID() == preis.getID()) {
					ExpandableList_produktSize_Item item = new ExpandableList_produktSize_Item(
							String.valueOf(preis.getID()), varianten.getList().get(i).getName(),
							varianten.getList().get(i).getUntertitel(), preis.getPreis());
					item.setGroup("Bitte eine Variante auswählen!");
					this.sizeAdapter.addItem(item);
				}
			}
		}
		// The ingredient groups are loaded first, so taps start in ingredient mode.
		this.callDialog = true;
		this.firstArticleClicked = true;
		// Falls back to the first price entry when no entry matches produktSize, so the list needs
		// at least one entry. Example: entries with IDs 3 at 6.00 and 4 at 8.50, and produktSize
		// 4, give sizePrice 8.50.
		this.sizePrice = this.produktfeed.getList()
				.get(0).getPreis();
		Log.d("test", "produktSize " + this.produktSize);
		for (int k = 0; k < this.produktfeed.getList().size(); k++) {
			if (this.produktfeed.getList().get(k)
					.getID() == this.produktSize) {
				this.sizePrice = this.produktfeed
						.getList().get(k).getPreis();
				break;
			}
		}
		this.produktSumme = this.sizePrice;
		// Runs the ingredient load in the background; the display happens in onPostExecute.
		this.startReadWarenkorb();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Rows of both adapters must be LinearLayouts containing hiddenID, preis and itemname
		// views, or the lookups below fail.
		LinearLayout myView = (LinearLayout) v;
		TextView hiddenview = (TextView) myView.findViewById(R.id.hiddenID);
		this.hiddenID = hiddenview.getText().toString();
		TextView priceview = (TextView) myView.findViewById(R.id.preis);

		// Größe wählen und Zutaten neu laden
		if (this.callDialog == false) {
			// In size mode, taps are ignored when the product's getDialog is false.
			if (this.produktfeed.getDialog()) {
				this.callDialog = true;
				this.zutatenList = new Vector<Zutaten_Preisgruppe_Belaege>(0);
				// Each size pick appends a list, but only index 0 is read. It is cleared first, so
				// only the newest size stays checked.
				this.sizegroupList.add(this.zutatenList);
				// Wenn Liste nicht leer dann lösche den Artikel aus der Liste
				if (!this.sizegroupList.get(0).isEmpty()) {
					this.sizegroupList.get(0).clear();
				}
				Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
				item.setID(this.hiddenID);
				item.setAnzahl(1);
				TextView itemname = (TextView) myView
						.findViewById(R.id.itemname);
				item.setTitle(itemname.getText().toString());
				this.sizegroupList.get(0).add(item);
				this.sizeAdapter.setCheckBox_Array(this.sizegroupList);
				this.sizeAdapter.notifyDataSetChanged();
				Button aendern_btn = (Button) this
						.findViewById(R.id.aendern_btn);
				// Ändern Button wieder anzeigen
				aendern_btn.setVisibility(View.VISIBLE);
				// The chosen size is asked for, priced and sent from now on.
				this.produktSize = Integer.parseInt(this.hiddenID);
				// The matching entry's price becomes sizePrice and also resets the sum; ingredient
				// prices are added again after the reload.
				for (int k = 0; k < this.produktfeed.getList().size(); k++) {
					if (this.produktfeed.getList().get(k).getID() == this.produktSize) {
						this.sizePrice = this.produktfeed.getList().get(k).getPreis();
						this.produktSumme = this.sizePrice;
					}
				}
				// Reloads the ingredient groups for the new size; displayWarenkorb rebuilds the
				// adapter and sets the list back to ingredients.
				this.startReadWarenkorb();
			}
		}
		// Zutaten Hinzufügen / Entfernen
		else {
			Log.d("TEST", "zutat clicked");
			Log.d("test_hiddenID", this.hiddenID);
			Log.d("test_row", "row: " + groupPosition);
			Log.d("TEST_erfordert",
					this.myProduktDialogFeed.getList().get(groupPosition)
							.getErfordert());
			Log.d("TEST_max", String.valueOf(this.myProduktDialogFeed.getList()
					.get(groupPosition).getMax()));
			Log.d("TEST_min", String.valueOf(this.myProduktDialogFeed.getList()
					.get(groupPosition).getMin()));
			Log.d("TEST_kostenlos", String.valueOf(this.myProduktDialogFeed
					.getList().get(groupPosition).getKostenlos()));
			// prüfe ob ein Feld gewählt werden soll welches erst in einer
			// anderen Gruppe ausgewählt sein muss bevor es angezeigt werden kann
			Boolean erfordertEtwas = false;
			// The tapped group's requirement is a comma-separated list of ingredient IDs. For
			// example, "12,15" blocks the tap unless 12 or 15 is picked in some group.
			String[] erfordertIDs_Array = this.myProduktDialogFeed.getList()
					.get(groupPosition).getErfordert().split(",");
			Log.d("TEST", String.valueOf(erfordertIDs_Array.length));
			// "".split(",") yields a single empty string, so an empty first element means no
			// requirement. Any one of the IDs found among the selected items of any group
			// satisfies it.
			if (!erfordertIDs_Array[0].equals("")) {
				erfordertEtwas = true;
				for (int k = 0; k < this.groupList.size(); k++) {
					for (int j = 0; j < this.groupList.get(k).size(); j++) {
						String groupID = String.valueOf(this.groupList.get(k)
								.get(j).getID());
						Log.d("TEST", groupID);
						for (int z = 0; z < erfordertIDs_Array.length; z++) {
							if (erfordertIDs_Array[z].equals(groupID)) {
								Log.d("TESTcontrolle", erfordertIDs_Array[z]);
								erfordertEtwas = false;
							}
						}
					}
				}
			}

			Log.d("TEST", erfordertEtwas.toString());
			// Wenn die Voraussetzung in einer anderen Gruppe dann führe Befehle
			// aus
			if (erfordertEtwas == false) {
				// Zähle die ausgewählten Artikel in der Gruppe
				int maxCounter = 0;
				for (int j = 0; j < this.groupList.get(groupPosition).size(); j++) {
					Log.d("test",
							"productos cliqueados: "
									+ this.groupList.get(groupPosition).get(j)
											.getAnzahl() + " added to "
									+ maxCounter);
					maxCounter += this.groupList.get(groupPosition).get(j)
							.getAnzahl();
				}

				Log.d("test", "maxCounter " + maxCounter);
				Boolean enthalten = false;
				Boolean added = false;
				Boolean deleted = false;
				String nachricht = "Klicken Sie nochmals, um die Zutat doppelt zu wählen. Klicken Sie noch 2x, um die Zutat wieder abzuwählen.";
				// Toggles an existing pick. With Anzahl 1 and room left it becomes 2; when there
				// is no room it is removed; with no limit it always becomes 2. With Anzahl 2 it is
				// removed. Example: max 3 with picks A(1) and B(1) gives counter 2. Tapping A
				// makes A 2 and the counter 3. Tapping B then finds 3 not below 3, so B is
				// removed. When Anzahl is not below max, as with max 1, nothing changes here and
				// the max-1 branch further down handles the tap.
				for (int i = 0; i < this.groupList.get(groupPosition).size(); i++) {
					if (this.groupList.get(groupPosition).get(i).getID()
							.equals(this.hiddenID)) {
						if (this.groupList.get(groupPosition).get(i)
								.getAnzahl() < 2) {
							if (this.myProduktDialogFeed.getList()
									.get(groupPosition).getMax() != -1) {
								if (this.groupList.get(groupPosition).get(i)
										.getAnzahl() < this.myProduktDialogFeed
										.getList().get(groupPosition).getMax()) {
									if (maxCounter < this.myProduktDialogFeed
											.getList().get(groupPosition)
											.getMax()) {
										this.groupList.get(groupPosition)
												.get(i).setAnzahl(2);
										added = true;
										maxCounter++;
									} else {
										this.groupList.get(groupPosition)
												.remove(i);
										deleted = true;
										maxCounter--;
									}
								}
							} else {
								nachricht = "Klicken Sie nochmals, um die Zutat abzuwählen.";
								this.groupList.get(groupPosition).get(i)
										.setAnzahl(2);
								added = true;
								maxCounter++;
							}

						} else {
							nachricht = "Klicken Sie nochmals, um die Zutat wieder zu wählen.";
							this.groupList.get(groupPosition).remove(i);
							deleted = true;
							maxCounter += -2;

						}
						enthalten = true;
					}
				}
				// Nachricht nur im ersten Durchlauf
				if (this.firstArticleClicked
						&& (this.myProduktDialogFeed.getList().get(groupPosition).getMax() > 1 || this.myProduktDialogFeed
								.getList().get(groupPosition).getMax() == -1)) {
					Toast.makeText(this, nachricht, Toast.LENGTH_LONG).show();
					this.firstArticleClicked = false;
				}
				// Counts the tapped row as a prospective new unit whenever no existing pick
				// changed; the max test below compares this count.
				if (!(added || deleted)) {
					Log.d("test", "added=false, deleted=false");
					maxCounter++;
				}
				Log.d("test", "maxCounter " + maxCounter);
				if (!enthalten) {
					// Example: with max 2 and picks A(1) and B(1), tapping C gives counter 3,
					// which is over 2, so the alert is shown. With max 1 and pick A, tapping C
					// gives 2, so A is replaced by C.
					if (maxCounter > this.myProduktDialogFeed.getList()
							.get(groupPosition).getMax()
							&& this.myProduktDialogFeed.getList()
									.get(groupPosition).getMax() != -1) {
						Log.d("test", "maxCounter größer als Max und Max!=-1");
						if (this.myProduktDialogFeed.getList()
								.get(groupPosition).getMax() == 1) {
							Log.d("test", "Max = 1");
							if (this.groupList.get(groupPosition).size() != 0) {
								this.groupList.get(groupPosition).remove(0);
							}
							Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
							item.setID(this.hiddenID);
							item.setAnzahl(1);
							String preis = priceview.getText().toString();
							// Takes the price text up to the euro sign and turns the comma into a
							// dot, e.g. "1,50€" becomes 1.50. Text without the euro sign makes
							// indexOf return -1 and substring throw.
							preis = preis.substring(0, preis.indexOf("€"));

							item.setPreis(Double.valueOf(preis.replace(",",
									".")));
							TextView itemname = (TextView) myView
									.findViewById(R.id.itemname);
							item.setTitle(itemname.getText().toString());
							// Keeps the group's requirement IDs on the pick, so the check below
							// can test it again after later removals.
							item.setErfordertArray(erfordertIDs_Array);
							item.setGroupTitle(this.myProduktDialogFeed
									.getList().get(groupPosition).getTitel());
							item.setKostenloseArtikel(this.myProduktDialogFeed
									.getList().get(groupPosition).getKostenlos());
							this.groupList.get(groupPosition).add(item);
						} else {
							// nachrichtAnzeigen
							Log.d("test", "Max != 1");
							AlertDialog.Builder builder = new AlertDialog.Builder(
									this);
							builder.setMessage("Sie dürfen nur "
									+ this.myProduktDialogFeed.getList()
											.get(groupPosition).getMax()
									+ " Zutaten auswählen!");
							builder.setCancelable(false);
							builder.setNegativeButton("Okay",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
							builder.create().show();
						}
					} else {
						Log.d("test",
								"FALSCH !!! maxCounter größer als Max und Max!=-1");
						Zutaten_Preisgruppe_Belaege item = new Zutaten_Preisgruppe_Belaege();
						item.setID(this.hiddenID);
						item.setAnzahl(1);
						String preis = priceview.getText().toString();
						preis = preis.substring(0, preis.indexOf("€"));
						item.setPreis(Double.valueOf(preis.replace(",", ".")));
						TextView itemname = (TextView) myView
								.findViewById(R.id.itemname);
						item.setTitle(itemname.getText().toString());
						item.setErfordertArray(erfordertIDs_Array);
						item.setGroupTitle(
								this.myProduktDialogFeed.getList().get(
										groupPosition).getTitel());
						item.setKostenloseArtikel(this.myProduktDialogFeed
								.getList().get(groupPosition).getKostenlos());
						this.groupList.get(groupPosition).add(item);
					}
				} else {
					// A repeated tap in a single-pick group removes the group's first entry, which
					// deselects that pick.
					if (this.myProduktDialogFeed.getList().get(groupPosition)
							.getMax() == 1) {
						Log.d("test", "löscht 1er Zutat bei erneutem klick");
						if (this.groupList.get(groupPosition).size() != 0) {
							this.groupList.get(groupPosition).remove(0);
						}

					}
				}

				// Gehe gruppen durch, prüfe ob artikel in gruppe gelöscht werden
				// muss
				Log.d("TEST",
						"erfordert bedingungen prüfen und gegebenfalls loeschen");
				// Example: pick X requires "12"; once 12 is deselected, X no longer finds its
				// requirement and is removed.
				for (int x = 0; x < this.groupList.size(); x++) {
					for (int y = 0; y < this.groupList.get(x).size(); y++) {
						// nur Einträge mit erfordert Angabe
						if (!this.groupList.get(x).get(y).getErfordertArray()[0]
								.equals("")) {
							Boolean erfordertesItemEnthalten = false;

							// gehe alle erfordert eintraege durch, um sie
							// spaeter zu suchen
							for (int w = 0; w < this.groupList.get(x).get(y)
									.getErfordertArray().length; w++) {
								String erfordert = this.groupList.get(x).get(y)
										.getErfordertArray()[w];
								Log.d("test", "erfordert_daten: " + erfordert
										+ " von "
										+ this.groupList.get(x).get(y)
												.getTitle());

								// gehe alle Gruppen durch und suche alle EintrÄge
								// mit dem erfordert
								for (int ab = 0; ab < this.groupList.size(); ab++) {
									for (int bc = 0; bc < this.groupList.get(ab)
											.size(); bc++) {
										String groupID = String
												.valueOf(this.groupList.get(ab)
														.get(bc).getID());
										Log.d("TEST", "groupID: " + groupID);
										if (erfordert.equals(groupID)) {
											Log.d("TEST", "erfordertIDs_Array: "
													+ erfordert);
											erfordertesItemEnthalten = true;
										}
									}
								}
							}

							// keine eintrag vorhanden
							if (erfordertesItemEnthalten == false) {
								Log.d("test", "eintrag wird geloescht");
								this.groupList.get(x).remove(y);
								// The removal may break what other picks require: check all again.
								x = -1;
								// The break leaves the inner loop, and the outer loop's increment
								// turns -1 into 0, so the scan starts again at the first group.
								break;
							}
						}
					}
				}

				// Pushes the updated picks to the adapter's checkboxes before the sum is
				// recomputed.
				this.zutatenAdapter.setCheckBox_Array(this.groupList);
				this.zutatenAdapter.notifyDataSetChanged();

				// The first kostenlos units of each group are free, and each further unit adds its
				// item's price. Example: kostenlos 1 with A(2) at 0.50 and B(1) at 0.70. The first
				// unit of A is free, the second adds 0.50 and B adds 0.70, giving sizePrice plus
				// 1.20.
				this.produktSumme = this.sizePrice;
				for (int a = 0; a < this.groupList.size(); a++) {
					int prodCounter = 0;
					for (int b = 0; b < this.groupList.get(a).size(); b++) {
						for (int c = 0; c < this.groupList.get(a).get(b)
								.getAnzahl(); c++) {
							prodCounter++;
							Log.d("test",
									"gruppentitel: "
											+ this.groupList.get(a).get(b)
													.getGroupTitle());
							Log.d("test",
									"kostenlose artikel in der gruppe: "
											+ this.groupList.get(a).get(b)
													.getKostenloseArtikel());
							if (this.groupList.get(a).get(b)
									.getKostenloseArtikel() < prodCounter) {
								Log.d("test",
										"produktsumme wird erhöht um "
												+ this.groupList.get(a).get(b)
														.getPreis());
								this.produktSumme += this.groupList.get(a)
										.get(b).getPreis();
							}
						}
					}
				}

				Button warenkorb_btn = (Button) this
						.findViewById(R.id.warenkorb_button);
				warenkorb_btn.setText("Übernehmen (" + this.f.format(this.produktSumme) + "€)");
			} else {
				// Names the group that holds one of the required IDs; the last match wins, and the
				// message stays empty if no ID is found.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message = "";
				for (int k = 0; k < this.myProduktDialogFeed.getList().size(); k++) {
					for (int j = 0; j < this.myProduktDialogFeed.getItem(k)
							.getList().size(); j++) {
						for (int t = 0; t < this.myProduktDialogFeed.getItem(k)
								.getItem(j).getList().size(); t++) {
							for (int i = 0; i < erfordertIDs_Array.length; i++) {
								if (erfordertIDs_Array[i]
										.equals(this.myProduktDialogFeed
												.getItem(k).getItem(j)
												.getItem(t).getID())) {
									message = "Diese Auswahl erfordert erst eine Auswahl in der Gruppe \""
											+ this.myProduktDialogFeed
													.getItem(k).getTitel()
											+ "\"";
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
				builder.create().show();
			}
		}
		return false;
	}

	/**
	 * Runs on the background thread. It posts the session, shop, product and size as form fields
	 * and parses the XML answer into myProduktDialogFeed. Failures are appended to error instead
	 * of being thrown, and in that case the feed keeps its previous value.
	 */
	private void readWarenkorb() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost(
				this.getString(R.string.getDialog_URL));
		try {
			Log.d("vor", "shopID -> " + this.shopid);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("sid", this.sid));
			nameValuePairs.add(new BasicNameValuePair("shopid", this.shopid));
			// im testModus wird eine feste product_id gesendet
			if (!this.globalSettings.testModus) {
				nameValuePairs.add(new BasicNameValuePair("product_id",
						String.valueOf(this.produktfeed.getId())));
			} else {
				// In test mode a fixed product ID is sent in place of the product's own.
				nameValuePairs.add(new BasicNameValuePair("product_id", "6"));
			}
			nameValuePairs.add(new BasicNameValuePair("size", String
					.valueOf(this.produktSize)));
			Log.d("vor", "size -> " + this.hiddenID);

			new Zutaten_Preisgruppe_Belaege();

			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(postMethod);
			// The whole body is read as a UTF-8 string before parsing.
			String xmlString = EntityUtils.toString(response.getEntity(), "UTF-8");
			Log.d("TEST", xmlString);
			ByteArrayInputStream baisStream = new ByteArrayInputStream(
					xmlString.getBytes());
			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// externe Entitäten nicht auflösen, sofern der Parser es unterstützt
			try {
				myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// A parser that does not know these features throws here; the exception is only
				// logged and parsing goes on.
				Log.d("TEST", e.toString());
			}
			ProduktDialogHandler myProduktDialogHandler = new ProduktDialogHandler();
			myXMLReader.setContentHandler(myProduktDialogHandler);
			myXMLReader.parse(new InputSource(baisStream));
			this.myProduktDialogFeed = myProduktDialogHandler
					.getZutatenFeed();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			this.error += e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			this.error += e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			this.error += e.toString();
		} finally {
			// Aborts the request in every case, so the connection is released after success or
			// failure.
			postMethod.abort();
		}
	}

	private void startReadWarenkorb() {
		// Cleared so that an earlier failure cannot close the activity after a later successful
		// load.
		this.error = "";
		new WarenkorbLoadingTask().execute();
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. Views
	 * are therefore touched only before and after readWarenkorb.
	 */
	public class WarenkorbLoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			// Bei Fehler Meldung anzeigen und Activity schließen
			if (error.length() != 0) {
				// On failure the progress dialog is closed, a toast is shown and the activity
				// ends; the edit is not sent.
				dialog.dismiss();
				Toast.makeText(
						ProduktChangedialogactivity.this,
						"Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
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
		protected Void doInBackground(Void... params) {
			readWarenkorb();
			return null;
		}
	}

	/**
	 * Dismisses the previous progress dialog so that repeated loads do not stack dialogs. Because
	 * the new one is not cancelable, the user waits for the load to finish.
	 */
	private void preReadWarenkorb() {
		if (this.dialog != null)
			this.dialog.dismiss();
		this.dialog = new ProgressDialog(this);
		this.dialog.setMessage(this.getResources().getString(
				R.string.progress_loading));
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	/**
	 * Builds the ingredient list from the group, price tier and ingredient nesting of the feed. It
	 * checks the picks already in the cart and reprices the product. If the feed is null, nothing
	 * is shown.
	 */
	private void displayWarenkorb() {
		if (this.myProduktDialogFeed != null) {
			Button warenkorb_btn = (Button) this
					.findViewById(R.id.warenkorb_button);
			warenkorb_btn.setEnabled(true);
			// Appends one empty pick list per feed group, so the group index in onChildClick can
			// address groupList.
			for (int i = 0; i < this.myProduktDialogFeed.getList().size(); i++) {
				this.zutatenList = new Vector<Zutaten_Preisgruppe_Belaege>(0);
				this.groupList.add(this.zutatenList);
			}
			ArrayList<String> groupTitel2 = new ArrayList<String>();
			ArrayList<String> groupSubTitel2 = new ArrayList<String>();
			ArrayList<String> groupReqires2 = new ArrayList<String>();
			ArrayList<Integer> groupsForFree2 = new ArrayList<Integer>();
			ArrayList<Integer> groupsMinArticles2 = new ArrayList<Integer>();
			this.zutatenAdapter = new ExpandableList_produktSize_Adapter(this,
					groupTitel2, groupSubTitel2, groupsForFree2, groupsMinArticles2,
					groupReqires2, new ArrayList<ArrayList<ExpandableList_produktSize_Item>>());
			this.listView.setAdapter(this.zutatenAdapter);
			for (int i = 0; i < this.myProduktDialogFeed.getList().size(); i++) {
				String groupTitel = this.myProduktDialogFeed.getList().get(i)
						.getTitel();
				String groupSubTitel = this.myProduktDialogFeed.getList()
						.get(i).getBeschreibung();
				int groupsForFree = this.myProduktDialogFeed.getList().get(i)
						.getKostenlos();
				int groupMinArticles = this.myProduktDialogFeed.getList().get(i)
						.getMin();
				String[] erfordertIDs_Array = this.myProduktDialogFeed.getList()
						.get(i).getErfordert().split(",");

				for (int j = 0; j < this.myProduktDialogFeed.getList().get(i)
						.getList().size(); j++) {
					// Every ingredient in a price tier gets that tier's surcharge as its price.
					double price = this.myProduktDialogFeed.getList().get(i)
							.getList().get(j).getAufpreis();

					for (int k = 0; k < this.myProduktDialogFeed.getList()
							.get(i).getList().get(j).getList().size(); k++) {
						String id = this.myProduktDialogFeed.getList().get(i)
								.getList().get(j).getList().get(k).getID();
						String name = this.myProduktDialogFeed.getList().get(i)
								.getList().get(j).getList().get(k).getTitle();
						String subtitle = "";
						ExpandableList_produktSize_Item item = new ExpandableList_produktSize_Item(
								id, name, subtitle, price);
						// Setze den Namen und die Beschreibung der Gruppe in
						// die Listitems rein
						item.setGroup(groupTitel);
						item.setGroupSubtitle(groupSubTitel);
						// prüfe ob String voraussetzungen: Wenn leer dann kein
						// Requires setzen
						if (!erfordertIDs_Array[0].equals("")) {
							// Suche Gruppenname von ID und setze Messagetext
							String requiresGroup = "";
							for (int q = 0; q < this.myProduktDialogFeed
									.getList().size(); q++) {
								for (int r = 0; r < this.myProduktDialogFeed
										.getItem(q).getList().size(); r++) {
									for (int s = 0; s < this.myProduktDialogFeed
											.getItem(q).getItem(r).getList()
											.size(); s++) {
										if (erfordertIDs_Array[0]
												.equals(this.myProduktDialogFeed
														.getItem(q).getItem(r)
														.getItem(s).getID())) {
											requiresGroup = this.myProduktDialogFeed
													.getItem(q).getTitel();
										}
									}
								}
							}
							item.setGroupRequires("Diese Gruppe erfordert erst eine Auswahl in der Gruppe \""
									+ requiresGroup + "\"");
						} else {
							item.setGroupRequires("");
						}
						// Setze Anzahl der gesamtartikel in der Gruppe fest
						// welche
						// kostenlos sind
						item.setGroupsForFree(groupsForFree);
						// Setze Mindestartikel in der Gruppe ein
						item.setGroupsMinArticles(groupMinArticles);

						this.zutatenAdapter.addItem(item);
						// Checks ingredients already in the cart line: a matching ID becomes a
						// pick with the cart's Anzahl and the tier price.
						for (int z = 0; z < this.warenkorbItem.getList().size(); z++) {
							if (id.equals(this.warenkorbItem.getItem(z).getId())) {
								Zutaten_Preisgruppe_Belaege zutatenitem = new Zutaten_Preisgruppe_Belaege();
								zutatenitem.setGroupTitle(groupTitel);
								zutatenitem.setKostenloseArtikel(groupsForFree);
								zutatenitem.setID(this.warenkorbItem.getItem(z)
										.getId());
								zutatenitem.setAnzahl(this.warenkorbItem
										.getItem(z).getAnzahl());
								zutatenitem.setTitle(this.warenkorbItem
										.getItem(z).getName());
								zutatenitem.setPreis(price);
								zutatenitem
										.setErfordertArray(erfordertIDs_Array);
								this.groupList.get(i).add(zutatenitem);
							}
						}

					}
				}
			}
			// Opens the first group, so the feed must hold at least one group.
			this.listView.expandGroup(0);
			this.zutatenAdapter.setCheckBox_Array(this.groupList);
			this.zutatenAdapter.notifyDataSetChanged();

			this.produktSumme = this.sizePrice;
			for (int a = 0; a < this.groupList.size(); a++) {
				int prodCounter = 0;
				for (int b = 0; b < this.groupList.get(a).size(); b++) {
					for (int c = 0; c < this.groupList.get(a).get(b).getAnzahl(); c++) {
						prodCounter++;

						// hole kostenlose Artikel der Gruppe aus Produktfeed
						int kostenlos = 0;
						// Looks up the free count by matching group title, not from the pick
						// itself; with duplicate titles the last group wins.
						for (int z = 0; z < this.myProduktDialogFeed.getList()
								.size(); z++) {
							String groupTitel = this.myProduktDialogFeed
									.getList().get(z).getTitel();
							if (this.groupList.get(a).get(b).getGroupTitle().equals(groupTitel)) {
								kostenlos = this.myProduktDialogFeed
										.getList().get(z).getKostenlos();
							}
						}

						if (kostenlos < prodCounter) {
							this.produktSumme += this.groupList.get(a).get(b)
									.getPreis();
						}
					}
				}
			}
			warenkorb_btn.setText("Übernehmen (" + this.f.format(this.produktSumme) + "€)");
		}
	}

	// Klick auf den Warenkorb-Button
	public void in_warenkorb_clicked(View view) {
		// Refuses to send while any group is below its minimum. It stops at the first such group
		// and shows singular or plural text. Example: min 2 with pick A(1) fails; A(2) passes
		// because a double pick counts 2.
		Button warenkorb_btn = (Button) this
				.findViewById(R.id.warenkorb_button);
		warenkorb_btn.setBackgroundResource(R.drawable.in_warenkorb_btn_pressed);
		Boolean addProduct = true;
		// prüfe Mindestanzahl je Gruppe

		for (int k = 0; k < this.myProduktDialogFeed.getList().size(); k++) {
			Log.d("TEST_groupSize", String.valueOf(this.groupList.get(k).size()));
			Log.d("TESTdialog_MIN", String.valueOf(this.myProduktDialogFeed
					.getList().get(k).getMin()));
			int maxCounter = 0;
			for (int j = 0; j < this.groupList.get(k).size(); j++) {
				Log.d("test", this.groupList.get(k).get(j).getAnzahl()
						+ " added to " + maxCounter);
				maxCounter += this.groupList.get(k).get(j).getAnzahl();
			}
			if (maxCounter < this.myProduktDialogFeed.getList().get(k).getMin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// wenn nur eine als min gefordert ist schreibe im singular
				// sonst
				// im plural zurück
				if (this.myProduktDialogFeed.getList().get(k).getMin() == 1) {
					builder.setMessage("Sie müssen in der Gruppe \""
							+ this.myProduktDialogFeed.getList().get(k)
									.getTitel()
							+ "\" mindestens "
							+ this.myProduktDialogFeed.getList().get(k)
									.getMin() + " Zutat auswählen!");
				} else {
					builder.setMessage("Sie müssen in der Gruppe \""
							+ this.myProduktDialogFeed.getList().get(k)
									.getTitel()
							+ "\" mindestens "
							+ this.myProduktDialogFeed.getList().get(k)
									.getMin() + " Zutaten auswählen!");
				}

				builder.setCancelable(false);
				builder.setNegativeButton("Okay",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				AlertDialog alertdialog = builder.create();
				alertdialog.show();
				addProduct = false;
				warenkorb_btn.setEnabled(true);
				break;
			}
		}
		if (addProduct) {
			Log.d("propio", "testeando cambio de ingredientes");
			String produktXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><produkt> <id_cart>";
			produktXML += this.cartID;
			produktXML += "</id_cart> <produkt_id>";
			produktXML += this.produktfeed.getId();
			produktXML += "</produkt_id><menge>";
			produktXML += this.produktMenge;
			produktXML += "</menge><size>";
			produktXML += this.produktSize;
			produktXML += "</size><zutaten>";
			for (int j = 0; j < this.groupList.size(); j++) {
				for (int i = 0; i < this.groupList.get(j).size(); i++) {
					produktXML += "<zutat id=\"";
					produktXML += this.groupList.get(j).get(i).getID();
					produktXML += "\" anzahl=\"";
					produktXML += this.groupList.get(j).get(i).getAnzahl();
					// Each ingredient carries an empty CDATA section, and the price element stays
					// empty.
					produktXML += "\"><![CDATA[";

					produktXML += "]]></zutat>";
				}
			}
			produktXML += "</zutaten><preis></preis></produkt>";

			Log.d("TESTproduktXML", produktXML);

			Warenkorb_actions actions = new Warenkorb_actions();
			// Posts the XML with the action updateProduct and closes the activity when the call
			// returns.
			actions.postStringObject(
					this.getString(R.string.cartActions_URL), this.sid,
					"updateProduct", produktXML);
			this.finish();
		}
	}

	/**
	 * Returns to size mode. The cart button stays disabled until a size is picked and
	 * displayWarenkorb enables it again. All ingredient picks are cleared because they belong to
	 * the old size.
	 */
	public void aendern_clicked(View view) {
		Button aendern_btn = (Button) this.findViewById(R.id.aendern_btn);
		aendern_btn.setVisibility(View.GONE);
		Button warenkorb_btn = (Button) this
				.findViewById(R.id.warenkorb_button);
		warenkorb_btn.setEnabled(false);
		for (int j = 0; j < this.groupList.size(); j++) {
			this.groupList.get(j).clear();
		}
		this.callDialog = false;
		this.listView.setAdapter(this.sizeAdapter);
		this.listView.expandGroup(0);
	}
}
