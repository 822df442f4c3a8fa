/*
 * Robolectric tests of the cart screen: its lines, the footer rows with delivery details, the
 * address screens and placing an order while following its status dialogs. Most tests fill a cart
 * at the server through spaghettiCart. They then call the screen's handlers or click its views and
 * check both the screen and serverCart. Footer rows are found by the key text in each row's hidden
 * view, and the 2000dp tall screen qualifier gives the list room to lay out all its rows, footers
 * included. Delivery choices land in the GlobalSettings application object, read through
 * settings().
 */
package de.evtatra.warenkorbactivity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.evtatra.AdressItem;
import de.evtatra.AppTest;
import de.evtatra.GlobalSettings;
import de.evtatra.R;
import de.evtatra.TabWidget;
import de.evtatra.anmerkungenActivity.AnmerkungenActivity;
import de.evtatra.detailactivity.DetailActivity;
import de.evtatra.lieferadressenActivity.LieferadressenActivity;
import de.evtatra.lieferadressenActivity.LieferadressenLoginActivity;
import de.evtatra.produktdialogSize.Produktsizedialogactivity;
import de.evtatra.warengruppeactivity.WarengruppeActivity;

import java.time.LocalTime;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: its lines, the delivery details, the address and the order with its status. */
@Config(qualifiers = "+h2000dp")
public class WarenkorbTest extends AppTest {

	/** The cart of a shop (a row of the shop list for the postcode) after adding Spaghetti twice. */
	static WarenkorbActivity cart(String plz, int shop) {
		// Two Spaghetti at 7,50€ each make 15,00€, above the 12,00€ minimum of the first 01069
		// shop.
		return spaghettiCart(openShop(plz, shop), 2);
	}

	/** The footer row of the cart with this key. */
	static View footer(WarenkorbActivity cart, String key) {
		ListView list = cart.getListView();
		// populateItems lays out the rows so that getChildAt reaches them, and rows without a
		// hiddenID view are skipped.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView hidden = (TextView) list.getChildAt(i).findViewById(R.id.hiddenID);
			if (hidden != null && hidden.getText().toString().equals(key))
				return list.getChildAt(i);
		}
		// A footer that is not found fails the test and names its key.
		throw new AssertionError("no footer " + key);
	}

	/** The delete button of the first line: the last button beside its − and + buttons. */
	static View deleteButton(ListView list) {
		// Row 0 is no product line, so the first line is child 1, and its buttons share the parent
		// of its − button.
		android.view.ViewGroup buttons = (android.view.ViewGroup) list.getChildAt(1).findViewById(R.id.decrease_btn).getParent();
		return buttons.getChildAt(buttons.getChildCount() - 1);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static GlobalSettings settings(android.app.Activity activity) {
		// The application object is GlobalSettings, which holds the order state the screens share,
		// such as Lieferart, Zahlweise, time and address.
		return (GlobalSettings) activity.getApplicationContext();
	}

	@Test
	public void cartShowsLinesDeliveryDetailsAndTheSum() {
		// The ampersand is served escaped and must show as & in the cart line.
		catalogueWith("name=\"Spaghetti Bolognese\"", "name=\"Spaghetti Bolognese &amp; Salat\"");
		WarenkorbActivity cart = cart("01069", 0);
		ListView list = cart.getListView();
		assertEquals("1 x Spaghetti Bolognese & Salat | 7,50€ | − | + | Löschen", texts(row(list, 1)));
		assertEquals("2 Artikel 15,00€", text(cart, R.id.warenkorbPreise));
		// 15,00€ for two items plus 2,00€ Anfahrtskosten gives 17,00€.
		assertEquals("Summe: 17,00€", text(cart, R.id.warenkorbSumme));
		// 15,00€ reaches the 12,00€ minimum, so the minimum hint is hidden.
		assertFalse(cart.findViewById(R.id.mindestbestellwert).isShown());
		assertEquals("2,00€", texts(footer(cart, "Anfahrtskosten")));
		assertEquals("Lieferung", texts(footer(cart, "Lieferart")));
		assertEquals("Barzahlung", texts(footer(cart, "Zahlweise")));
		assertEquals("Lieferadresse wählen", texts(footer(cart, "Lieferadresse")));
		assertEquals("keine Anmerkungen", texts(footer(cart, "Anmerkungen")));
		assertEquals("so schnell wie möglich", texts(footer(cart, "Lieferzeit")));

		// The info button flips to the shop details, and the flipped button turns back before the
		// cart is closed.
		cart.info_btn_clicked(null);
		assertEquals(1, ((ViewFlipper) cart.findViewById(R.id.detailViewFlipper)).getDisplayedChild());
		assertTrue(texts(cart.findViewById(R.id.flippedInfoSite)).contains("Bella Gastro GmbH"));
		cart.info_flipped_btn_clicked(null);
		cart.warenkorb_close_clicked(null);
		assertTrue(cart.isFinishing());
	}

	@Test
	public void plusMinusAndDeleteChangeTheLinesAtTheServer() {
		WarenkorbActivity cart = cart("01069", 0);
		ListView list = cart.getListView();
		shadowOf(list).populateItems();
		// + on the first line makes three items: 3 × 7,50€ + 2,00€ delivery = 24,50€.
		list.getChildAt(1).findViewById(R.id.increase_btn).performClick();
		waitForLoading();
		assertEquals(2, serverCart(cart).getItem(0).getMenge());
		assertEquals("Summe: 24,50€", text(cart, R.id.warenkorbSumme));
		// Rows are laid out again before each click so that the click reaches the current row
		// views.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.decrease_btn).performClick();
		waitForLoading();
		shadowOf(list).populateItems();
		// Two − clicks from quantity 2 leave 1, because the second click at quantity 1 does not
		// lower it.
		list.getChildAt(1).findViewById(R.id.decrease_btn).performClick();
		waitForLoading();
		assertEquals(1, serverCart(cart).getItem(0).getMenge());

		shadowOf(list).populateItems();
		deleteButton(list).performClick();
		// Delete asks first, and declining keeps both lines at the server.
		assertEquals("Wollen Sie 1 x Spaghetti Bolognese wirklich aus dem Warenkorb löschen?", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, serverCart(cart).getList().size());
		deleteButton(list).performClick();
		// Confirming removes the line at the server, leaving one item at 7,50€.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForLoading();
		assertEquals(1, serverCart(cart).getList().size());
		assertEquals("1 Artikel 7,50€", text(cart, R.id.warenkorbPreise));
	}

	@Test
	public void aendernOpensTheLineWithItsIngredientsAndUpdatesIt() {
		// The line is built by hand: size child 1, then Salami, so the cart line carries an
		// ingredient.
		DetailActivity menu = openShop("01069", 0);
		tapRow(menu.getListView(), 1);
		WarengruppeActivity pizza = started(WarengruppeActivity.class);
		tapRow(pizza.getListView(), 2);
		Produktsizedialogactivity margherita = started(Produktsizedialogactivity.class);
		android.widget.ExpandableListView sizes = (android.widget.ExpandableListView) margherita.findViewById(R.id.listView);
		margherita.onChildClick(sizes, sizes.getExpandableListAdapter().getChildView(0, 1, false, null, sizes), 0, 1, 1);
		waitForLoading();
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) margherita.findViewById(R.id.listView);
		margherita.onChildClick(groups, groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups), 0, 0, 0);
		margherita.in_warenkorb_clicked(null);
		waitUntil("added", margherita::isFinishing);
		pizza.warenkorbButton_clicked(null);
		WarenkorbActivity cart = started(WarenkorbActivity.class);
		ListView list = cart.getListView();
		shadowOf(list).populateItems();
		View line = list.getChildAt(1);
		// This line shows its ingredients and an ändern button, which the plain Spaghetti line
		// does not have.
		assertEquals("1 x Pizza Margherita | + 1x Salami\n | 8,50€ | ändern | − | + | Löschen", texts(line));

		line.findViewById(R.id.change_btn).performClick();
		ProduktChangedialogactivity change = started(ProduktChangedialogactivity.class);
		android.widget.ExpandableListView ingredients = (android.widget.ExpandableListView) change.findViewById(R.id.listView);
		// The change dialog opens with the line's ingredients already picked.
		assertEquals("1x Salami | 1,00€", texts(ingredients.getExpandableListAdapter().getChildView(0, 0, false, null, ingredients)));
		assertEquals("Übernehmen (8,50€)", text(change, R.id.warenkorb_button));
		// A second ingredient costs 1,00€ because one is free: 8,50€ + 1,00€ = 9,50€.
		change.onChildClick(ingredients, ingredients.getExpandableListAdapter().getChildView(0, 1, false, null, ingredients), 0, 1, 1);
		assertEquals("Übernehmen (9,50€)", text(change, R.id.warenkorb_button));
		// The dialog closes at once, and the server line then holds two ingredients and a sum of
		// 9,50€.
		change.in_warenkorb_clicked(null);
		assertTrue(change.isFinishing());
		assertEquals(2, serverCart(cart).getItem(0).getList().size());
		assertEquals(9.5, serverCart(cart).getSumme(), 0.001);
	}

	@Test
	public void aendernKeepsWhatTheIngredientsRequire() {
		// Adds Mozzarella as a second cheese next to Parmesan.
		catalogueWith("<zutat id=\"23\" name=\"Parmesan\"/>", "<zutat id=\"23\" name=\"Parmesan\"/><zutat id=\"24\" name=\"Mozzarella\"/>");
		DetailActivity menu = openShop("01069", 0);
		tapRow(menu.getListView(), 2);
		WarengruppeActivity pasta = started(WarengruppeActivity.class);
		tapRow(pasta.getListView(), 2);
		Produktsizedialogactivity lasagne = started(Produktsizedialogactivity.class);
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) lasagne.findViewById(R.id.listView);
		for (int[] pick : new int[][] { { 0, 1 }, { 1, 0 }, { 1, 1 } }) // cream sauce, Parmesan, Mozzarella
			lasagne.onChildClick(groups, groups.getExpandableListAdapter().getChildView(pick[0], pick[1], false, null, groups), pick[0], pick[1], pick[1]);
		// The line holds the cream sauce and both cheeses.
		lasagne.in_warenkorb_clicked(null);
		waitUntil("added", lasagne::isFinishing);
		pasta.warenkorbButton_clicked(null);
		WarenkorbActivity cart = started(WarenkorbActivity.class);
		// "Sahnesoße" contains ß, so a wrong decoding of the server's answer would show up in the
		// name.
		assertEquals("the server's answer without a charset is UTF-8", "Sahnesoße", serverCart(cart).getItem(0).getItem(0).getName());
		shadowOf(cart.getListView()).populateItems();
		cart.getListView().getChildAt(1).findViewById(R.id.change_btn).performClick();
		ProduktChangedialogactivity change = started(ProduktChangedialogactivity.class);
		android.widget.ExpandableListView ingredients = (android.widget.ExpandableListView) change.findViewById(R.id.listView);
		// Picking tomato sauce in the change dialog drops both cheeses, as in the product dialog,
		// back to 8,90€.
		change.onChildClick(ingredients, ingredients.getExpandableListAdapter().getChildView(0, 0, false, null, ingredients), 0, 0, 0);
		assertEquals("both cheeses need the cream sauce", "Übernehmen (8,90€)", text(change, R.id.warenkorb_button));
		assertEquals("Mozzarella | 0,80€", texts(ingredients.getExpandableListAdapter().getChildView(1, 1, false, null, ingredients)));
	}

	@Test
	public void lieferartZahlweiseZeitpunktAndBemerkungen() {
		WarenkorbActivity cart = cart("01069", 0);
		// The Lieferart footer opens a list dialog whose item 1 is Abholung; idle() lets the
		// footer refresh.
		footer(cart, "Lieferart").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Abholung", settings(cart).getLieferart());
		assertEquals("Abholung", texts(footer(cart, "Lieferart")));

		footer(cart, "Zahlweise").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// Item 1 of Zahlweise is the EC card with a 0,50€ fee: 17,00€ + 0,50€ = 17,50€. Its stored
		// id is "2".
		assertEquals("EC-Karte 0.5 €", texts(footer(cart, "Zahlweise")));
		assertEquals("Summe: 17,50€", text(cart, R.id.warenkorbSumme));
		assertEquals("2", settings(cart).getZahlweiseID());

		LocalTime now = LocalTime.now();
		footer(cart, "Lieferzeit").performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The current time is refused because the time must be at least 30 minutes ahead, so
		// Lieferzeit stays empty.
		picker.updateTime(now.getHour(), now.getMinute());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(latestDialogMessage().startsWith("Sie müssen eine Zeit frühstens in 30 Minuten"));
		assertEquals("", settings(cart).getLieferzeit());
		LocalTime later = now.plusMinutes(40);
		// Forty minutes ahead passes the 30-minute rule. The step is skipped when the time wraps
		// past midnight, for example 23:40 becoming 0:20.
		if (later.getHour() >= 4 && later.isAfter(now)) { // the app takes hours 0 to 3 as the next day's
			footer(cart, "Lieferzeit").performClick();
			picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(later.getHour(), later.getMinute());
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Stored as the hour without padding and a two-digit minute, for example 9:05.
			assertEquals(later.getHour() + ":" + String.format("%02d", later.getMinute()), settings(cart).getLieferzeit());
		}

		footer(cart, "Anmerkungen").performClick();
		AnmerkungenActivity notes = started(AnmerkungenActivity.class);
		((EditText) notes.findViewById(R.id.anmerkungenText)).setText("Bitte klingeln");
		notes.fertigClicked(null);
		// Once the notes screen has finished, the cart's footer shows the saved text.
		comeBack(cart);
		assertEquals("Bitte klingeln", texts(footer(cart, "Anmerkungen")));
	}

	@Test
	public void addressFormRefusesEmptyRequiredFieldsThenSetsTheAddress() {
		WarenkorbActivity cart = cart("01069", 0);
		footer(cart, "Lieferadresse").performClick();
		LieferadressenActivity addresses = started(LieferadressenActivity.class);
		ListView list = addresses.getListView();
		assertEquals("Login", texts(row(list, 0)));
		// Row 1 opens the form for a new address on the flipper's second page, with the cart's
		// postcode already filled in.
		tapRow(list, 1);
		assertEquals(1, ((ViewFlipper) addresses.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertEquals("01069", text(addresses, R.id.Plz));
		addresses.fertig_clicked(null);
		// With the required fields empty, fertig refuses with a dialog.
		assertEquals("Sie müssen alle Pflichtfelder ausfüllen!", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		int[] fields = { R.id.Vorname, R.id.Nachname, R.id.Strasse, R.id.Hausnummer, R.id.Ort, R.id.Vorwahl, R.id.Rufnummer, R.id.Email };
		String[] values = { "Max", "Muster", "Hauptstraße", "1", "Dresden", "0351", "123", "max@example.org" };
		for (int i = 0; i < fields.length; i++)
			((EditText) addresses.findViewById(fields[i])).setText(values[i]);
		addresses.fertig_clicked(null);
		assertTrue(addresses.isFinishing());
		comeBack(cart);
		// No salutation was entered, so "Frau" in the footer is what the form starts with.
		assertEquals("Frau Max Muster\nHauptstraße 1\n01069 Dresden", texts(footer(cart, "Lieferadresse")));
	}

	@Test
	public void loginShowsTheUsersAddressesAndOnlyThoseForThePostcodeCanBeChosen() {
		WarenkorbActivity cart = cart("01069", 0);
		footer(cart, "Lieferadresse").performClick();
		LieferadressenActivity addresses = started(LieferadressenActivity.class);
		tapRow(addresses.getListView(), 0);
		LieferadressenLoginActivity login = started(LieferadressenLoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("anna");
		((EditText) login.findViewById(R.id.password)).setText("geheim123");
		((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
		// With the checkbox ticked, the username is saved in the default shared preferences, and
		// user id 7 comes from the login answer.
		login.loginBtnPressed(null);
		waitForLoading();
		assertEquals("Sie sind nun angemeldet!", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals("anna", login.getSharedPreferences("de.evtatra_preferences", 0).getString("username", ""));
		assertEquals("7", settings(login).getUserID());

		assertTrue(settings(login).getLogged_in());

		comeBack(addresses);
		comeBack(addresses);
		ListView list = addresses.getListView();
		// The list holds the user's two addresses and one row for entering another.
		assertEquals("two addresses and one row to enter another", 3, list.getAdapter().getCount());
		assertEquals("Frau Anna Schmidt | Schnorrstraße 3 | 01069 Dresden", texts(row(list, 0)));
		assertEquals("Frau Anna Schmidt | Friedrichstraße 100 | 10117 Berlin | Nicht auswählbar für 01069", texts(row(list, 1)));
		// The Berlin address with 10117 does not match the cart's 01069, so tapping it keeps the
		// screen open, while the Dresden address is taken.
		tapRow(list, 1);
		assertFalse(addresses.isFinishing());
		tapRow(list, 0);
		assertTrue(addresses.isFinishing());
		AdressItem chosen = settings(cart).getAdress();
		assertEquals("Schnorrstraße 3 01069", chosen.getStrasse() + " " + chosen.getHausnr() + " " + chosen.getPlz());
	}

	@Test
	public void orderingChecksMinimumThenAddressThenSendsAndFollowsTheStatus() throws Exception {
		// One Spaghetti, 7,50€, is below the 12,00€ minimum, so ordering is refused first.
		WarenkorbActivity cart = spaghettiCart(openShop("01069", 0), 1);
		deliveryTimeIfPreorder(cart);
		cart.warenkorb_bestellen_clicked(null);
		assertEquals("Sie haben noch nicht den Mindestbestellwert erreicht!", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		shadowOf(cart.getListView()).populateItems();
		// + raises the cart to 15,00€, so the next refusal is the missing address.
		cart.getListView().getChildAt(1).findViewById(R.id.increase_btn).performClick();
		waitForLoading();
		cart.warenkorb_bestellen_clicked(null);
		assertEquals("Sie müssen erst eine Adresse wählen!", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		// An address with only a surname passes the address check.
		AdressItem address = new AdressItem();
		address.setNachname("Muster");
		settings(cart).setAdress(address);
		cart.warenkorb_bestellen_clicked(null);
		assertEquals("Wollen Sie kaufen?", latestDialogMessage());
		// Declining the purchase leaves the server cart untouched.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, serverCart(cart).getItem(0).getMenge());
		cart.warenkorb_bestellen_clicked(null);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// A LinkedHashSet keeps each progress message once, in the order first seen.
		java.util.Set<String> shown = new java.util.LinkedHashSet<String>();
		// Polls with a limit of 40000, recording the message of any showing progress dialog, until
		// the final status dialog appears.
		waitUntil("final status", 40000, () -> {
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing())
				shown.add(String.valueOf(shadowOf((android.app.ProgressDialog) dialog).getMessage()));
			return "Bestellung ist zu Ihnen unterwegs".equals(latestDialogMessage());
		});
		assertTrue(shown.toString(), shown.contains("Bestellung wartet auf Bearbeitung"));
		assertTrue(shown.toString(), shown.contains("Bestellung wird zubereitet"));
		// Once ordered, the cart is empty at the server.
		assertEquals(0, serverCart(cart).getList().size());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming the final status starts the tab screen again.
		assertEquals(TabWidget.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedOrderShowsTheError() {
		WarenkorbActivity cart = cart("01069", 0);
		settings(cart).getAdress().setNachname("Muster");
		deliveryTimeIfPreorder(cart);
		// Every line is removed directly at the server, so the order is sent for an empty cart and
		// is refused.
		for (WarenkorbItem line : serverCart(cart).getList())
			new Warenkorb_actions().postStringObject(cart.getString(R.string.cartActions_URL), settings(cart).getSID(),
					"removeProduct", String.valueOf(line.getId_cart()));
		cart.warenkorb_bestellen_clicked(null);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForLoading();
		// The refusal shows the error toast and closes the cart.
		assertEquals("Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", ShadowToast.getTextOfLatestToast());
		assertTrue(cart.isFinishing());
	}

	@Test
	public void preorderNeedsADeliveryTimeFirst() {
		// The shop opens at the full hour of now plus 60 minutes: at 14:20 it opens at 15:00, so
		// it is closed now. A result in hour 0 means no later opening today.
		LocalTime opening = LocalTime.now().plusMinutes(60);
		if (opening.getHour() == 0)
			return; // no opening later today to pre-order for
		// replaceFirst changes only the first opening slot that spans the whole day.
		String catalogue = catalogue()
				.replaceFirst("anfang1=\"0:00\" ende1=\"23:59\"", "anfang1=\"" + opening.getHour() + ":00\" ende1=\"23:59\"");
		backend.useCatalogue(catalogue);
		tapRow(shopList(startApp(), "01069").getListView(), 0);
		// Tapping the closed shop offers a pre-order.
		assertEquals("Der Shop hat zurzeit geschlossen, möchten Sie vorbestellen?", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		WarenkorbActivity cart = spaghettiCart(started(DetailActivity.class), 2);
		cart.warenkorb_bestellen_clicked(null);
		// A pre-order needs a delivery time before anything else is checked.
		assertEquals("Bitte eine Lieferzeit auswählen.", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		// The opening hour is at most 23:00, so 23:30 always lies after it.
		settings(cart).setLieferzeit("23:30");
		settings(cart).getAdress().setNachname("Muster");
		cart.warenkorb_bestellen_clicked(null);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// While the shop is closed, the first status is already final and says the order goes out
		// once the shop opens.
		waitUntil("the shop is closed: final at once", () -> latestDialogMessage() != null
				&& latestDialogMessage().endsWith("Ihre Bestellung wird übermittelt, sobald der Lieferdienst öffnet."));
	}
}
