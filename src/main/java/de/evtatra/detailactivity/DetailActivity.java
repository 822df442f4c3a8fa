package de.evtatra.detailactivity;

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
import android.view.KeyEvent;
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

import de.evtatra.AdressItem;
import de.evtatra.GlobalSettings;
import de.evtatra.ImageLoader;
import de.evtatra.R;
import de.evtatra.warengruppeactivity.WarengruppeActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;
import de.evtatra.warenkorbactivity.WarenkorbFeed;
import de.evtatra.warenkorbactivity.WarenkorbHandler;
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
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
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

public class DetailActivity extends ListActivity implements DialogInterface.OnClickListener {

    private String shopid, sid, plz; //Zwischenspeichervariable für die shopid,PLZ und sessionid
    private GlobalSettings globalSettings; //Globale Variablen
    private DetailShopinfo myDetailShopInfoFeed = null; //Allgemeine Shopinfos
    private DetailItemFeed myDetailItemFeed = null; //Itemliste (Gerichtsliste) für Anzeige
    private DetailShopLiefergebiete myDetailLiefergebieteFeed = null; // PLZ-Liste des Shops
    private DetailLayoutConfig myDetailLayoutConfigFeed = null; //Layoutinfos des Shops
    private DetailShopZahlweisenFeed myDetailShopZahlweisenFeed = null; //Zahlweisen des Shops
    private WarenkorbFeed myWarenkorbFeed = null; //Warenkorbobjekt
    ProgressDialog dialog; //Ladebalken der angezeigt wird
    private boolean firstVisit = true; // boolean für ersten Besuch
    private String error = ""; //Für etwaige Fehlermeldungen
    private double mbw;
    /**
     * This stays 0 when the shop has only one delivery area, so displayDetails2 then uses the
     * first entry.
     */
    private int choiceDialog = 0; //Zwischenspeicher-Integer für Liefergebietwahl
    private ViewFlipper vf;


    private MyDetailAdapter _theAdapter = null;

    /**
     *  readDetails liest alle benötigten Daten aus dem Shop und stellt diese in den Attributen zur verfügung
     */
    private void readDetails() {
        // The starting intent must carry the extras "shopid", "sessionid" and "plz".
        shopid = getIntent().getExtras().getString("shopid"); //ShopID auslesen
        sid = getIntent().getExtras().getString("sessionid"); //SessionID auslesen
        plz = getIntent().getExtras().getString("plz"); //PLZ auslesen
        Log.d("test", "shopid ist " + shopid);
        Log.d("test", "PLZ ist " + plz);
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost postMethod = new HttpPost(getString(R.string.getShopDetails_URL)); //URL aus string.xml laden
        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("sid", sid)); //SessionID mitgeben
            nameValuePairs.add(new BasicNameValuePair("shopid", shopid)); //ShopID mitgeben

            // The string "0" means no postal code, so the "plz" parameter is left out of the
            // request. plz must not be null here.
            if (!plz.equals("0")) {  //wenn plz nicht "0" ist
                Log.d("test", "plz = " + plz);
                nameValuePairs.add(new BasicNameValuePair("plz", String.valueOf(plz)));
            }
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            //Netzwerk-Verbindung öffnen und XML-Daten auf String xml schreiben
            HttpResponse response = httpClient.execute(postMethod);
            String xml = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Carriage returns are removed before the response is parsed as XML.
            xml = xml.replaceAll("\\r", "");

            Log.d("test", xml); //schreibe xml-String in den Log

            // The XML string is turned back into bytes, and the input source below declares them
            // as UTF-8.
            ByteArrayInputStream baisStream = new ByteArrayInputStream(xml.getBytes()); //erstelle inputstream des übergebenen XMLs

            /*ERSTELLE XML-READER UND PARSE DEN INPUTSTREAM */
            XMLReader myXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            DetailHandler myDetailHandler = new DetailHandler();
            myXMLReader.setContentHandler(myDetailHandler);
            InputSource myInputSource = new InputSource(baisStream);
            myInputSource.setEncoding("UTF-8");
            myXMLReader.parse(myInputSource);

            myDetailShopInfoFeed = myDetailHandler.getDetailShopinfoFeed(); //lade Shopdaten ins Objekt
            myDetailItemFeed = myDetailHandler.getDetailItemFeed(); //lade Itemdaten ins Objekt
            myDetailLiefergebieteFeed = myDetailHandler.getLiefergebieteFeed(); //lade Liefergebietdaten ins Objekt
            myDetailLayoutConfigFeed = myDetailHandler.getConfigFeed(); //lade Layoutdaten ins Objekt
            myDetailShopZahlweisenFeed = myDetailHandler.getZahlweisenFeed(); //lade Zahlweisendaten ins Objekt

            /*GET Warenkorb Objekt*/
            postMethod = new HttpPost(getResources().getString(R.string.cartActions_URL)); //URL aus string.xml laden
            nameValuePairs = new ArrayList<NameValuePair>(2); //erstelle neue Anfrage
            nameValuePairs.add(new BasicNameValuePair("sid", sid)); //Füge SessionID hinzu
            nameValuePairs.add(new BasicNameValuePair("action", "getCart")); //Füge Action hinzu
            postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); //Wandle Anfrage in UTF-8

            response = httpClient.execute(postMethod); //Verbindung aufbauen
            String xml2 = EntityUtils.toString(response.getEntity(), "UTF-8"); //schreibe Antwort-XML auf xml2
            Log.d("TEST", xml2); //zeige erhaltenes XML im Log
            /** parsen des Warenkorbs **/
            ByteArrayInputStream baisStream2 = new ByteArrayInputStream(xml2.getBytes());
            // Handler erstellen und initialisieren
            myXMLReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            WarenkorbHandler myWarenkorbHandler = new WarenkorbHandler();
            myXMLReader.setContentHandler(myWarenkorbHandler);
            // XML mit dem Handler parsen
            myXMLReader.parse(new InputSource(baisStream2));
            myWarenkorbFeed = myWarenkorbHandler.getFeed();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = error + e.toString(); //Fehlermeldung anhängen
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

    /*startReadDetails startet den Thread der die "readDetails" Methode ausführt */
    private void startReadDetails() {
        // The error text is cleared before every load so that an earlier failure does not end a
        // later load.
        error = ""; //setze Fehlermeldung auf leeren String
        new DetailsLoadingTask().execute(); //Thread starten
    }

    /*Methode die in den Vor-Thread geschickt wird, lädt den gesamten Loadingdialog */
    private void preReadDetails() {

        // Any dialog that is still open is dismissed before the field is replaced, so it is not
        // left on screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new ProgressDialog(this); //erstelle Dialog-Objekt
        dialog.setMessage(getResources().getString(R.string.progress_loading)); //setze Nachricht der Dialog-Box
        dialog.setIndeterminate(true); //setze Indefinite auf true (Warteanimation)
        dialog.setCancelable(false); //setze Cancelable auf false (nicht nachträglich wegklickbar)
        dialog.show(); //zeige Dialogbox
    }

    /*displayDetails schreibt die Shop-Daten in das Globalsettings-Objekt und sorgt dafür dass der Bildschirm ein wenig aktualisiert wird */
    private void displayDetails() {
        //JE NACH ZUVOR ANALYSIERTEN HIT AUS readDetails SCHREIBE JETZT DIE DIVERSEN DATEN AUF DEN SCHIRM
        if (myDetailItemFeed != null) {  //solange "myDetailItemFeed"keinen nullpointer enthält

            globalSettings.setLieferung(myDetailShopInfoFeed.getLieferung()); //Setze, ob Delivery aktiviert ist

            globalSettings.setZeitAnfang1(myDetailShopInfoFeed.getZeit_anfang1()); //Setze Öffungszeiten anfang 1
            globalSettings.setZeitAnfang2(myDetailShopInfoFeed.getZeit_anfang2()); //Setze Öffungszeiten anfang 2
            globalSettings.setZeitEnde1(myDetailShopInfoFeed.getZeit_ende1()); //Setze Öffungszeiten ende 1
            globalSettings.setZeitEnde2(myDetailShopInfoFeed.getZeit_ende2()); //Setze Öffungszeiten ende 2

            globalSettings.setZahlweisen_Array(myDetailShopZahlweisenFeed.getList());

            // The first payment method becomes the default. Its fee and fee type are written only
            // when the fee is nonzero, so with a zero fee the previous global values stay as they
            // were.
            if (myDetailShopZahlweisenFeed.getList().size() != 0) { //wenn mehr als 0 Zahlweisen vorhanden sind
                globalSettings.setZahlweise(myDetailShopZahlweisenFeed.getItem(0).getName()); //Setze Zahlweise
                if (myDetailShopZahlweisenFeed.getItem(0).getGebuehr() != 0) { //falls Gebühr vorhanden ist
                    globalSettings.setZahlweiseGebuehr(myDetailShopZahlweisenFeed.getItem(0).getGebuehr());
                    globalSettings.setZahlweiseGebuehrart(myDetailShopZahlweisenFeed.getItem(0).getGebuehrart());
                }
                globalSettings.setZahlweiseID(myDetailShopZahlweisenFeed.getItem(0).getArtnr()); //Zahlweisen-ID rausschreiben
                globalSettings.setZahlweiseMbw(myDetailShopZahlweisenFeed.getItem(0).getMbw()); //Mindestbestellwert abspeichern
            }


            // This minimum order value comes from the cart. displayDetails2 later overwrites it
            // with the value of the selected delivery area, so the order of these steps decides
            // which value is kept.
            globalSettings.setMbw(myWarenkorbFeed.getMindestbestellwert()); //Setze Mindestbestellwert fest

            globalSettings.setArtikelAnzahl(myWarenkorbFeed.getList().size()); //Setze Artikelanzahl
            globalSettings.setArtikelPreis(myWarenkorbFeed.getSumme()); //Setze Artikelpreis
            ArrayList<Integer> cardIDs = new ArrayList<Integer>(); //Warenkorb-IDs merken, das Verlassen des Shops löscht sie
            for (int i = 0; i < myWarenkorbFeed.getList().size(); i++) cardIDs.add(myWarenkorbFeed.getList().get(i).getId_cart());
            globalSettings.setCardID_Array(cardIDs);

            DecimalFormat f = new DecimalFormat("#0.00"); //Setze anzahl der Stellen nach dem Komma

                /* in dieser methode werden Standard-Informationen in die Textviews der Buttons geschrieben */

            TextView preisTextView = (TextView) findViewById(R.id.warenkorbPreise);
            Double preis = globalSettings.getArtikelPreis();

            preisTextView.setText(globalSettings.getArtikelAnzahl() + " Artikel " + f.format(preis) + "€");


            // The minimum order text is only touched after displayDetails2 has run once. That
            // method fills it on the first visit.
            if (!firstVisit) {
                TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
                if (globalSettings.getMbw() == 0) { //falls kein Mindestbestellwert vorhanden blende den Wert aus
                    mbwTextView.setVisibility(View.GONE);
                    mbwTextView.setText("");
                } else {  //Wenn Mindestbestellwert vorhanden blende diesen an
                    mbwTextView.setVisibility(View.VISIBLE);
                    mbwTextView.setText("Mindestbestellwert: " + f.format(globalSettings.getMbw()) + "€");
                }
            }


            // A choice dialog is shown only for more than one delivery area. Otherwise the global
            // shop id and postal code are set directly and displayDetails2 runs at once.
            if (myDetailLiefergebieteFeed.getList().size() > 1) { //Falls der Shop mehr als ein Liegfergebiet hat

                Log.d("test", "setze Globale Variable und öffne PLZ fenster");

                List<String> tempArray = new ArrayList<String>();
                for (int z = 0; z < myDetailLiefergebieteFeed.getList().size(); z++) { //Schreibe eine String-Liste mit PLZ's in diese Variable
                    tempArray.add(myDetailLiefergebieteFeed.getItem(z).getItem_plz() + " " + myDetailLiefergebieteFeed.getItem(z).getItem_orte());
                }
                // The labels are copied into an array because AlertDialog.Builder.setItems takes a
                // CharSequence array.
                final CharSequence[] items = tempArray.toArray(new CharSequence[tempArray.size()]); //wandle List in char Array um

                //Zeige Auswahlfenster
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Wählen Sie ihr Liefergebiet.");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The postal code is cut back out of the label built above as plz + " " +
                        // orte. This only works when the postal code is exactly five characters
                        // long.
                        plz = items[item].subSequence(0, 5).toString(); //Speichere Auswahl ab
                        globalSettings.setShopID(shopid); //Setze Attribute der globalenVariablen
                        globalSettings.setPlz(plz);
                        // The tapped index is also the index into the delivery area feed, because
                        // the labels were built in feed order. displayDetails2 reads the chosen
                        // area, its minimum order value and its id through this index.
                        choiceDialog = item;
                        displayDetails2();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();


            } else { //Wenn nur ein Liefergebiet gefunden wurde

                globalSettings.setShopID(shopid);
                globalSettings.setPlz(plz);
                displayDetails2(); //Starte anderen Layout-Teil



            }
        }
    }


    private void displayDetails2() {

        //Setze informationen über Shop in die Flip-Seite
        Integer bgColor = Integer.parseInt(myDetailLayoutConfigFeed.getColor_bgcolor().substring(1), 16) - 16777216;


        ImageLoader imageLoader = new ImageLoader(getApplicationContext());

        ImageView logoImage = (ImageView) findViewById(R.id.logo_image);
        logoImage.setTag(myDetailLayoutConfigFeed.getLogo());
        imageLoader.DisplayImage(myDetailLayoutConfigFeed.getLogo(), this, logoImage);

        /**HEADER ERSTELLEN **/
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Einstellungen für den Header
        LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.listheaderview, null);
        // The header is added before setListAdapter is called. Older Android versions reject
        // addHeaderView once an adapter has been set.
        getListView().addHeaderView(ll);  //beim ersten ListView-Element Header reinsetzen
        ImageView headerImage = (ImageView) ll.findViewById(R.id.listheaderimage);
        headerImage.setTag(myDetailLayoutConfigFeed.getHeader_img());
        imageLoader.DisplayImage(myDetailLayoutConfigFeed.getHeader_img(), this, headerImage);

        /** LISTE MIT ITEMS ERSTELLEN **/
        _theAdapter = new MyDetailAdapter(this, R.layout.details_row, myDetailItemFeed.getList()); //Übergebe ListView Adapter
        setListAdapter(_theAdapter); //Setze Adapter


        TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
        List<DetailLiefergebieteItem> liefergebieteList = myDetailLiefergebieteFeed.getList();

        DecimalFormat f = new DecimalFormat("#0.00");
        // choiceDialog is a valid index into this list unless the server sent no delivery area:
        // then the cart's minimum order value stays.
        if (!liefergebieteList.isEmpty()) {
        mbwTextView.setText(new StringBuilder().append("Mindestbestellwert: ").append(f.format(liefergebieteList.get(choiceDialog).getItem_mbw())).append("€").toString());
        mbw = liefergebieteList.get(choiceDialog).getItem_mbw();
        globalSettings.setMbw(mbw);
        globalSettings.setLiefergebietID(liefergebieteList.get(choiceDialog).getItem_id());
        }
        firstVisit = false;


        for (int t = 0; t < myDetailLiefergebieteFeed.getList().size(); t++) {
            Log.d("test", myDetailLiefergebieteFeed.getItem(t).getItem_plz() + " " + myDetailLiefergebieteFeed.getItem(t).getItem_orte() + " " + myDetailLiefergebieteFeed.getItem(t).getItem_id());
        }

        // The selected area id is only sent to the cart service when the shop has more than one
        // delivery area.
        if (myDetailLiefergebieteFeed.getList().size() > 1) { //wenn wir mehr als ein Liefergebiet haben
            Log.d("test", "liefergebiete wird gesezt");
            Log.d("test", "liefergebiete wird gesezt auf " + globalSettings.getLiefergebietID());
            Warenkorb_actions actions = new Warenkorb_actions();
            actions.postStringObject(getString(R.string.cartActions_URL), sid, "setPlzID", String.valueOf(globalSettings.getLiefergebietID())); //setze Plz
        }


        /*FLIP VIEW AUSFÜLLEN*/
        ImageView logoImageFlip = (ImageView) findViewById(R.id.logo_flip_image);
        logoImageFlip.setTag(myDetailLayoutConfigFeed.getLogo());
        imageLoader.DisplayImage(myDetailLayoutConfigFeed.getLogo(), this, logoImageFlip);

        RelativeLayout layout_flip = (RelativeLayout) findViewById(R.id.flippedInfoSite);
        layout_flip.setBackgroundColor(bgColor);

        // Text colours follow the same six-digit hex rule, so "#000000" becomes opaque black,
        // -16777216.
        Integer textColor = (Integer.parseInt(myDetailLayoutConfigFeed.getColor_text().substring(1), 16) - 16777216);
        TextView headerText = (TextView) findViewById(R.id.flip_headerText);
        headerText.setTextColor(textColor);

        TextView company = (TextView) findViewById(R.id.company_textview);
        company.setTextColor(textColor);
        company.setText(myDetailShopInfoFeed.getCompany());

        TextView inhaber = (TextView) findViewById(R.id.inhaber_textview);
        inhaber.setTextColor(textColor);
        inhaber.setText(myDetailShopInfoFeed.getAnrede() + " " + myDetailShopInfoFeed.getVorname() + " " + myDetailShopInfoFeed.getName());

        TextView strasse = (TextView) findViewById(R.id.street_textview);
        strasse.setTextColor(textColor);
        strasse.setText(myDetailShopInfoFeed.getStrasse() + myDetailShopInfoFeed.getHausnr());

        TextView ort = (TextView) findViewById(R.id.ort_textview);
        ort.setTextColor(textColor);
        //vierstellige PLZ bekommen eine führende Null
        String plz_hlp = "0";
        // Postal codes below 9999 get a leading zero, so 1067 is shown as "01067". Five-digit
        // codes are printed unchanged.
        if (myDetailShopInfoFeed.getPlz() < 9999) {
            plz_hlp += Integer.toString(myDetailShopInfoFeed.getPlz());
        } else {
            plz_hlp = Integer.toString(myDetailShopInfoFeed.getPlz());
        }
        ort.setText(plz_hlp + " " + myDetailShopInfoFeed.getOrt());

        TextView phone = (TextView) findViewById(R.id.phone_textview);
        phone.setTextColor(textColor);
        phone.setText("Telefon: " + myDetailShopInfoFeed.getPhone());

        TextView email = (TextView) findViewById(R.id.email_textview);
        email.setTextColor(textColor);
        email.setText("E-Mail: " + myDetailShopInfoFeed.getEmail());

        TextView steuernummer = (TextView) findViewById(R.id.steuernummer_textview);
        steuernummer.setTextColor(textColor);
        steuernummer.setText("Steuernummer: " + myDetailShopInfoFeed.getSteuernummer());

        TextView ustid = (TextView) findViewById(R.id.ustid_textview);
        ustid.setTextColor(textColor);
        ustid.setText("Ustid: " + myDetailShopInfoFeed.getUstid());

        /*OFFEN GESCHLOSSEN */
        TextView status = (TextView) findViewById(R.id.status_textview);
        status.setTextColor(textColor);
        // Only the exact status string "open" counts as open. Any other value is shown as closed.
        if (myDetailShopInfoFeed.getStatus().equals("open"))
            status.setText("Status: Shop ist geöffnet");
        else
            status.setText("Status: Shop ist geschlossen");

        //OEFFNUNGSZEITEN
        TextView zeit = (TextView) findViewById(R.id.zeit_textview);
        zeit.setTextColor(textColor);
        String anfang1 = myDetailShopInfoFeed.getZeit_anfang1().trim(); //schreibe Anfangszeiten rein
        String anfang2 = myDetailShopInfoFeed.getZeit_anfang2().trim();
        String ende1 = myDetailShopInfoFeed.getZeit_ende1().trim();
        String ende2 = myDetailShopInfoFeed.getZeit_ende2().trim();
        // The second opening range is shown only when its start time is not empty. If both start
        // times are empty, the text is cleared.
        if (anfang2.equals("")) { //falls eine zeile nicht vorhanden ist, schreibe nur einen Zeiteintragn ein
            if (anfang1.equals("")) { //wenn beide nicht vorhanden sind, blende den Eintrag aus
                zeit.setText("");
            } else {
                zeit.setText("Öffnungszeiten heute:\n" + anfang1 + " - " + ende1 + " Uhr");
            }
        } else {
            zeit.setText("Öffnungszeiten heute:\n" + anfang1 + " - " + ende1 + " Uhr\n" + anfang2 + " - " + ende2 + " Uhr");
        }

        TextView text = (TextView) findViewById(R.id.text_textview);
        text.setTextColor(textColor);

        text.setText(myDetailShopInfoFeed.getText(), TextView.BufferType.SPANNABLE);  //schreibe diese auf den Label "Text" der FlipView

        TextView impressum = (TextView) findViewById(R.id.text_impessumview);
        impressum.setTextColor(textColor);
        impressum.setText(myDetailShopInfoFeed.getImpressum(), TextView.BufferType.SPANNABLE);

    }

    /**
     * This method does network I/O and blocks the calling thread. It returns null when the
     * download fails with an IOException or when the stream cannot be decoded.
     */
    public static Bitmap downloadImage(String url) {
        Bitmap bm = null;
        try {
            Log.i("Hub", "URL=" + url); //Log the URL being trying to downloaded.
            URL aURL = new URL(url); //Open new URL connection channel.
            URLConnection conn = aURL.openConnection(); //Open connection
            conn.connect(); //connect to webserver
            InputStream is = conn.getInputStream(); //Convert to inputstream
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
        setContentView(R.layout.details_list);

        vf = (ViewFlipper) findViewById(R.id.detailViewFlipper);

        // This cast only works when the app's Application object is a GlobalSettings.
        globalSettings = (GlobalSettings) getApplicationContext(); //Erstelle globales Settings-Objekt

        startReadDetails(); //Starte "readDetails"

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        _theAdapter.setSelectedPosition(position);
        _theAdapter.notifyDataSetChanged();


        // A click on the header at position 0 still moves the highlight but starts no activity.
        if (position != 0) { //Wenn nicht auf den Listheader geklickt wurde
            // ListView position 0 is the header view added in displayDetails2, so item i of the
            // feed sits at position i + 1.
            if (myDetailItemFeed.getItem(position - 1).getItem_isSubmenuitem()) { //wenn es sich um ein SubMenuItem handelt

                Intent intent = new Intent(this, DetailSubmenuActivity.class);
                Bundle bundle = new Bundle(); //Schreibe Veriablen in bundle und sende diese weiter an die SubMenuItem-Activity
                bundle.putString("shopid", shopid);
                bundle.putString("sessionid", sid);
                bundle.putInt("menueid", myDetailItemFeed.getItem(position - 1).getItem_id());

                intent.putExtras(bundle); //Schicke Bundle an die Zielactivity
                intent.putExtra("submenuItemsList", myDetailItemFeed.getItem(position - 1).getSubItemList());
                intent.putExtra("LayoutConfigList", myDetailLayoutConfigFeed);
                intent.putExtra("shopInfoList", myDetailShopInfoFeed);

                startActivity(intent);
            } else if (myDetailItemFeed.getItem(position - 1).getItem_isSubitemTitle()) {
                Log.d("test", "issubitemtitle");

                Intent intent = new Intent(this, WarengruppeActivity.class);
                Bundle bundle = new Bundle(); //Schreibe Veriablen in bundle und sende diese weiter an die Warengruppe-Activity
                bundle.putString("shopid", shopid);
                bundle.putString("sessionid", sid);
                // For a subitem title, the title's own id comes first, followed by the ids of all
                // its subitems in list order.
                ArrayList<Integer> menueIdArray = new ArrayList<Integer>();
                menueIdArray.add(myDetailItemFeed.getItem(position - 1).getItem_id());
                for (int i = 0; myDetailItemFeed.getItem(position - 1).getSubItemList().size() > i; i++) {
                    menueIdArray.add(myDetailItemFeed.getItem(position - 1).getSubItem(i).getItem_id());
                }
                bundle.putIntArray("menueid", toIntArray(menueIdArray));

                intent.putExtras(bundle); //Schicke Bundle an die Zielactivity

                intent.putExtra("LayoutConfigList", myDetailLayoutConfigFeed);
                intent.putExtra("shopInfoList", myDetailShopInfoFeed);

                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WarengruppeActivity.class);
                Bundle bundle = new Bundle(); //Schreibe Veriablen in bundle und sende diese weiter an die Warengruppe-Activity
                bundle.putString("shopid", shopid);
                bundle.putString("sessionid", sid);
                // A plain item passes a one-element id array.
                ArrayList<Integer> menueIdArray = new ArrayList<Integer>(Arrays.asList(myDetailItemFeed.getItem(position - 1).getItem_id()));
                bundle.putIntArray("menueid", toIntArray(menueIdArray));
                intent.putExtras(bundle); //Schicke Bundle an die Zielactivity


                intent.putExtra("LayoutConfigList", myDetailLayoutConfigFeed);
                intent.putExtra("shopInfoList", myDetailShopInfoFeed);

                startActivity(intent);
            }
        }


    }


    /**
     * The list is unboxed into a primitive array of the same length and order, because
     * Bundle.putIntArray takes int[].
     */
    private int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }


    /*BUTTONS --- START*/
    public void lieferdienst_backbutton_clicked(View view) {
        showBackAlert();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        // Only the first press is handled here. Key repeats from holding Back are passed on to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Log.d("test", "DetailActivity_onBackPressed");
            showBackAlert();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void showBackAlert() {
        ArrayList<Integer> cardID_Array = globalSettings.getCardID_Array();

        // With an empty cart the shop is left at once. Otherwise the user must confirm, because
        // leaving clears the cart.
        if (!cardID_Array.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Wollen Sie den Shop wirklich verlassen? Ihr Warenkorb wird dadurch zurückgesetzt.");
            builder.setCancelable(false);
            // The positive button uses this activity's onClick, which starts
            // WarenkorbLeerenLoadingTask.
            builder.setPositiveButton("Ja, verlassen", this);
            builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alertdialog = builder.create();
            alertdialog.show();
        } else {
            deleteGlobalShopSettings();
            finish();
        }
    }

    /**
     * This resets every shop-specific global value: counts, prices, payment data, address and cart
     * ids. A later shop then starts from empty values.
     */
    public void deleteGlobalShopSettings() {
        // Lösche global gespeicherte Shopspezifische Daten
        Log.d("test", "globale shop daten werden gelöscht");
        globalSettings.setArtikelAnzahl(0);
        globalSettings.setArtikelPreis(0.00);
        globalSettings.setMbw(0.00);

        globalSettings.setAnmerkungen("");
        globalSettings.setLieferzeit("");

        globalSettings.setZahlweise("");
        globalSettings.setZahlweiseGebuehr(0.0);
        globalSettings.setZahlweiseGebuehrart("");
        globalSettings.setZahlweiseID("");
        globalSettings.setZahlweiseMbw(0.0);
        List<DetailShopZahlweisenItem> zahlweisen_array = new Vector<DetailShopZahlweisenItem>(0);
        globalSettings.setZahlweisen_Array(zahlweisen_array);

        AdressItem adress = new AdressItem();
        adress.setAnrede("");
        adress.setVorname("");
        adress.setNachname("");
        adress.setFirma("");
        adress.setStrasse("");
        adress.setHausnr("");
        adress.setLage("");
        adress.setPlz("");
        adress.setOrt("");
        adress.setVorwahl("");
        adress.setRufnummer("");
        adress.setEmail("");
        globalSettings.setAdress(adress);

        ArrayList<Integer> array = new ArrayList<Integer>();
        globalSettings.setCardID_Array(array);

    }


    /**
     * This listener is used only by the positive button of the leave dialog.
     */
    public void onClick(DialogInterface dialog, int id) {
        new WarenkorbLeerenLoadingTask().execute();
    }

    /** Wechselt mit Flip-Animation zur Info-Seite **/

    public void info_btn_clicked(View view) {
        Log.d("test", "info_btn_clicked");
        vf.setInAnimation(this, android.R.anim.slide_in_left);
        vf.setOutAnimation(this, android.R.anim.slide_out_right);
        vf.showNext();
    }

    /** Methode die die Flip-Animation ausruft und von der Info-Seite wieder zurück zur Liste wechselt **/

    public void info_flipped_btn_clicked(View view) {
        Log.d("test", "info_flipped_btn_clicked");
        vf.setInAnimation(this, android.R.anim.slide_in_left);
        vf.setOutAnimation(this, android.R.anim.slide_out_right);
        vf.showPrevious();
    }

	/*BUTTONS --- ENDE*/

    public void warenkorbButton_clicked(View view) {
        Log.d("test", "info_flipped_btn_clicked");

        // After this, onResume updates the minimum order text when the user comes back from the
        // cart.
        firstVisit = false;

        // Starte die WarenkorbActivity
        Intent intent = new Intent(this, WarenkorbActivity.class); //Erstelle neue IntentActivity mit an warenkorb-Klasse
        Bundle bundle = new Bundle();

        /*Bundlen der 2 Keys und der Values um dies and die folgende Intent anzuhängen.*/

        bundle.putString("shopid", shopid);
        bundle.putString("sessionid", sid);

        intent.putExtras(bundle);

        intent.putExtra("LayoutConfigList", myDetailLayoutConfigFeed);
        intent.putExtra("shopInfoList", myDetailShopInfoFeed);
        startActivity(intent);

    }

    /**
     * onResume also runs right after onCreate, before loading has finished. At that point
     * firstVisit is still true and _theAdapter is null, so only the price line is updated.
     */
    protected void onResume() {
        super.onResume();

        //Anzeige Einstellungen

        DecimalFormat f = new DecimalFormat("#0.00");

        TextView preisTextView = (TextView) findViewById(R.id.warenkorbPreise);
        Double preis = globalSettings.getArtikelPreis();
        Log.d("test", String.valueOf(globalSettings.getArtikelPreis()));
        preisTextView.setText(globalSettings.getArtikelAnzahl() + " Artikel " + f.format(preis) + "€");


        if (!firstVisit) {
            TextView mbwTextView = (TextView) findViewById(R.id.mindestbestellwert);
            if (globalSettings.getMbw() == 0) {
                mbwTextView.setVisibility(View.GONE);
                mbwTextView.setText("");
            } else {
                mbwTextView.setVisibility(View.VISIBLE);
                mbwTextView.setText("Mindestbestellwert: " + f.format(globalSettings.getMbw()) + "€");
            }
        }

        if (_theAdapter != null) {
            // A position of -1 removes the highlight of the last clicked row.
            _theAdapter.setSelectedPosition(-1); //Markierung des geklickten Listitems zurücksetzen
            _theAdapter.notifyDataSetChanged();
        }

    }

    /** Klassen für Threads **/
    /*Task der den Warenkorb leert, die Shopdaten löscht und ggf. ladebalken anzeigt */
    public class WarenkorbLeerenLoadingTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            dialog = new ProgressDialog(DetailActivity.this);
            dialog.setMessage(getResources().getString(R.string.progress_loading));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }


        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Each cart entry is removed with its own request. Any exception is swallowed, so the
         * local shop data is still cleared and the activity still finishes when the requests fail.
         */
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<Integer> cardID_Array = globalSettings.getCardID_Array(); //lade Liste von Items
                //delete data in cart
                // removeProduct löscht produkt nach id
                Warenkorb_actions actions;
                Log.d("TEST", "Delete warenkorb");
                for (int i = 0; i < cardID_Array.size(); i++) {
                    actions = new Warenkorb_actions();
                    actions.postStringObject(getString(R.string.cartActions_URL), sid, "removeProduct", cardID_Array.get(i).toString());
                }
            } catch (Exception e) {

            }
            // This runs on the background thread and only resets fields of globalSettings.
            deleteGlobalShopSettings(); //löscht die Globalen Shopeinstellungen

            return null;
        }

        /**
         * The dialog is dismissed before finish so it is not left attached to the finishing
         * activity.
         */
        protected void onPostExecute(Void result) {
            dialog.dismiss();

            finish(); //beende Activity

        }

    }


    /*Methode die den Detailthread startet und ggf. Ladebalken anzeigt */
    public class DetailsLoadingTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            preReadDetails(); //starte "preReadDetails"
        }

        protected void onProgressUpdate(Void... values) {

        }

        protected Void doInBackground(Void... params) {
            readDetails(); //rufe methode "readDetails" auf (aktiviert Hauptteil des Threads)
            return null;
        }

        /**
         * A non-empty error text ends the activity with a toast. Otherwise the data is displayed
         * before the loading dialog is dismissed.
         */
        protected void onPostExecute(Void result) { //wenn ein Fehler beim Lesen aufgetreten ist, Activity beenden
            if (error.length() != 0) {
                dialog.dismiss();
                Toast.makeText(DetailActivity.this, "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                displayDetails(); //rufe displayDetails auf
                dialog.dismiss();
            }
        }
    }


    public class MyDetailAdapter extends ArrayAdapter<DetailItem> {
        private int _selectedItemPosition = -1;
        private Activity _theActivity = null;

        public MyDetailAdapter(Context context, int textViewResourceId, List<DetailItem> items) {
            super(context, textViewResourceId, items);
            // The context passed in must be an Activity.
            _theActivity = (Activity) context;
        }

        public void setSelectedPosition(int position) {
            _selectedItemPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.details_row, parent, false);
            }

            TextView itemName = (TextView) row.findViewById(R.id.itemname);
            // The text colour uses the same "#RRGGBB" minus 0x1000000 conversion as the background
            // colours.
            Integer textColor = (Integer.parseInt(myDetailLayoutConfigFeed.getColor_text().substring(1), 16) - 16777216);
            itemName.setTextColor(textColor);

            itemName.setText(myDetailItemFeed.getList().get(position).getItem_name());
            // In test mode the shop id and item id are appended to each row name.
            if (globalSettings.testModus) {
                itemName.setText(myDetailItemFeed.getList().get(position).getItem_name() + " " + myDetailShopInfoFeed.getShopid() + " " + myDetailItemFeed.getItem(position).getItem_id());
            }

            // Adapter positions count items without the list header, but _selectedItemPosition
            // holds the ListView position, which includes the header, so one is subtracted. The
            // value -1 set in onResume gives -2, which matches no row and so clears the highlight.
            if (position != (_selectedItemPosition - 1)) { //Setze Farbe des Hintergrundes
                // Rows that are not selected alternate between the even and odd colours of the
                // layout config.
                if ((position % 2) == 0) {
                    Integer color = (Integer.parseInt(myDetailLayoutConfigFeed.getColor_row_even().substring(1), 16) - 16777216);
                    row.setBackgroundColor(color);
                } else {
                    Integer color = (Integer.parseInt(myDetailLayoutConfigFeed.getColor_row_odd().substring(1), 16) - 16777216);
                    row.setBackgroundColor(color);

                }
            } else {


                row.setBackgroundDrawable(_theActivity.getResources().getDrawable(R.drawable.cell_active));
            }

            return row;
        }
    }


}
