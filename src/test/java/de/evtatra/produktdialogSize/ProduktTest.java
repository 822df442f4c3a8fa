/*
 * Robolectric tests of a shop's product groups and of the product dialog, which picks a size and
 * ingredients before a product goes into the cart. group() opens a menu row of the first shop for
 * 01069, productDialog() taps a product row, and tap() drives the dialog's expandable list by
 * calling its child-click handler directly. Cart contents are checked on screen and at the server
 * through serverCart, and whileServerBusy checks that the screens do not block while an add is in
 * flight. catalogueWith gets pairs of texts, the second of each replacing the first in the
 * catalogue, to add escaped ampersands or extra data.
 */
package de.evtatra.produktdialogSize;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.evtatra.AppTest;
import de.evtatra.GlobalSettings;
import de.evtatra.R;
import de.evtatra.detailactivity.DetailActivity;
import de.evtatra.warengruppeactivity.WarengruppeActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Product groups and the product dialog: putting things in the cart. */
public class ProduktTest extends AppTest {

	/** The product group behind a menu row of Pizzeria Bella (delivering to 01069). */
	static WarengruppeActivity group(int menuRow) {
		// Shop row 0 for postcode 01069; menuRow picks the product group from its menu.
		DetailActivity menu = openShop("01069", 0);
		tapRow(menu.getListView(), menuRow);
		return started(WarengruppeActivity.class);
	}

	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Row 0 is the group header holding the header picture, so rows start at 1; rows are
		// joined with "; " and, as texts() renders them, a row's texts with " | ".
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			out.append(i > 1 ? "; " : "").append(texts(row(list, i)));
		return out.toString();
	}

	static String price(WarengruppeActivity group) {
		// The cart line at the foot of the group, in the form "<count> Artikel <sum>".
		return ((TextView) group.findViewById(R.id.warenkorbPreise)).getText().toString();
	}

	/** The product dialog for a product row of a group. */
	static Produktsizedialogactivity productDialog(WarengruppeActivity group, int row) {
		tapRow(group.getListView(), row);
		return started(Produktsizedialogactivity.class);
	}

	/** Taps an entry of the dialog's list, as the list hands it on. */
	static void tap(Produktsizedialogactivity dialog, int groupPosition, int childPosition) {
		ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.listView);
		// The child view is built from the adapter rather than found among the list's children,
		// and the child position also serves as the row id.
		View row = list.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, null, list);
		dialog.onChildClick(list, row, groupPosition, childPosition, childPosition);
		// idle() runs what the click posted, and waitForLoading waits for any server request it
		// started, such as loading the next step after a size is chosen.
		idle();
		waitForLoading();
	}

	static String entry(Produktsizedialogactivity dialog, int groupPosition, int childPosition) {
		ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.listView);
		return texts(list.getExpandableListAdapter().getChildView(groupPosition, childPosition, false, null, list));
	}

	static String groupNotes(Produktsizedialogactivity dialog, int groupPosition) {
		ExpandableListView list = (ExpandableListView) dialog.findViewById(R.id.listView);
		// A group header shows the group's title and its notes, such as limits, free ingredients
		// or what it depends on.
		return texts(list.getExpandableListAdapter().getGroupView(groupPosition, true, null, list));
	}

	static String button(Produktsizedialogactivity dialog) {
		return ((Button) dialog.findViewById(R.id.warenkorb_button)).getText().toString();
	}

	@Test
	public void productGroupShowsItsProductsWithPricesColoursAndCartLine() {
		// The ampersand is served escaped as &amp; and must appear as a plain & in the row.
		catalogueWith("Gefüllt mit Schinken und Käse", "Gefüllt mit Schinken &amp; Käse");
		WarengruppeActivity pizza = group(1);
		ListView list = pizza.getListView();
		assertEquals("Alle Pizzen mit Tomatensoße und Mozzarella; "
				+ "Pizza Margherita | Tomaten, Mozzarella, Basilikum | ab 6,50€; "
				+ "Pizza Calzone | Gefüllt mit Schinken & Käse | ab 7,00€; "
				+ "Pizza Tartufo | Mit Trüffel, zurzeit nicht lieferbar | nicht lieferbar", rows(list));
		// Row 2, the Margherita, is checked for its ARGB background colour.
		assertEquals(0xFFFFECB3, ((ColorDrawable) row(list, 2).getBackground()).getColor());
		// Logo and header pictures come from the server, so the check polls until both are drawn
		// at their widths of 64 and 320.
		waitUntil("logo and header from the server", () -> pictureWidth(pizza.findViewById(R.id.logo_image)) == 64
				&& pictureWidth(row(list, 0).findViewById(R.id.listheaderimage)) == 320);
		assertEquals("0 Artikel 0,00€", price(pizza));
		// With an empty cart the whole 12,00€ minimum remains. After 7,50€ of pasta the same field
		// reads 4,50€, so it shows what is still missing.
		assertEquals("Mindestbestellwert: 12,00€", ((TextView) pizza.findViewById(R.id.mindestbestellwert)).getText().toString());

		// The info button flips to the view's second child with the shop's details, and the
		// flipped button turns back.
		pizza.info_btn_clicked(null);
		assertEquals(1, ((ViewFlipper) pizza.findViewById(R.id.detailViewFlipper)).getDisplayedChild());
		assertTrue(texts(pizza.findViewById(R.id.flippedInfoSite)).contains("Bella Gastro GmbH"));
		pizza.info_flipped_btn_clicked(null);
		pizza.warenkorbButton_clicked(null);
		// The cart opens for shop id 101, passed on from this group's shop.
		assertEquals("101", started(WarenkorbActivity.class).getIntent().getStringExtra("shopid"));
		pizza.warengruppen_backbutton_clicked(null);
		assertTrue(pizza.isFinishing());
	}

	@Test
	public void inlineGroupJoinsTheProductsOfEachMenuId() {
		// Unlike the pizza group, row 1 is already a product, because this group has no note row.
		assertEquals("Spaghetti Bolognese | Mit Rinderhack | 7,50€; Lasagne | Hausgemacht | 8,90€",
				rows(group(2).getListView()));
	}

	@Test
	public void failedLoadShowsErrorAndCloses() {
		WarengruppeActivity pizza = group(1);
		// Stopping the backend makes the next load fail. The group screen is rebuilt from the same
		// intent so that it loads again.
		de.evtatra.stubs.backend.Backend.stop();
		WarengruppeActivity again = Robolectric.buildActivity(WarengruppeActivity.class, pizza.getIntent()).setup().get();
		waitForLoading();
		assertEquals("Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", ShadowToast.getTextOfLatestToast());
		// After the error toast the screen closes itself.
		assertTrue(again.isFinishing());
	}

	@Test
	public void simpleProductIsAddedAfterConfirmation() {
		WarengruppeActivity pasta = group(2);
		tapRow(pasta.getListView(), 1);
		// Tapping this product asks for confirmation in a dialog instead of opening the product
		// dialog.
		assertEquals("Spaghetti Bolognese in den Warenkorb legen?", latestDialogMessage());
		// Declining leaves the server cart empty.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, serverCart(pasta).getList().size());

		tapRow(pasta.getListView(), 1);
		// The confirmation is given while the server is held busy, so the price line is read
		// before the add completes.
		whileServerBusy(() -> clickDialogButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("the screen does not wait for the server", "0 Artikel 0,00€", price(pasta));
		waitUntil("added", () -> price(pasta).equals("1 Artikel 7,50€"));
		// A 12,00€ minimum less 7,50€ in the cart leaves 4,50€.
		assertEquals("Mindestbestellwert: 4,50€", ((TextView) pasta.findViewById(R.id.mindestbestellwert)).getText().toString());
		assertEquals("Spaghetti Bolognese", serverCart(pasta).getItem(0).getName());
	}

	@Test
	public void sizeOfAProductWithoutIngredientsIsAddedAtOnce() {
		// Row 3 is the Calzone. Its size list is offered first, and picking a size adds it at once
		// because no ingredient step follows.
		Produktsizedialogactivity calzone = productDialog(group(1), 3);
		assertEquals("Bitte eine Variante auswählen!", groupNotes(calzone, 0));
		assertEquals("klein | 24 cm | 7,00€", entry(calzone, 0, 0));
		assertEquals("groß | 30 cm | 9,00€", entry(calzone, 0, 1));
		whileServerBusy(() -> tap(calzone, 0, 1));
		assertFalse("the screen does not wait for the server", calzone.isFinishing());
		waitUntil("added", calzone::isFinishing);
		assertEquals(9.0, serverCart(calzone).getSumme(), 0.001);
		// Child 1 (groß, 9,00€) is stored as size 2, so sizes count from 1 while child positions
		// count from 0.
		assertEquals(2, serverCart(calzone).getItem(0).getSize());
	}

	@Test
	public void ingredientsArePickedOnceTwiceThenRemovedAndPricedBeyondTheFreeOnes() {
		catalogueWith("name=\"Schinken\"", "name=\"Schinken &amp; Ei\"");
		Produktsizedialogactivity margherita = productDialog(group(1), 2);
		// Child 1 of the Margherita's sizes costs 8,50€, and picking it replaces the size list
		// with the ingredient groups.
		tap(margherita, 0, 1);
		assertEquals("Extra Belag | Bis zu drei Zutaten | 1 kostenlose Zutat in dieser Gruppe", groupNotes(margherita, 0));
		assertEquals("Rand", groupNotes(margherita, 1));
		assertEquals("In den Warenkorb (8,50€)", button(margherita));

		// The first tap picks Salami once, which is free as one ingredient in the group is free,
		// so the price stays 8,50€. The second makes it 2x with one paid 1,00€, giving 9,50€, and
		// the third removes it.
		tap(margherita, 0, 0);
		assertEquals("1x Salami | 1,00€", entry(margherita, 0, 0));
		assertEquals("In den Warenkorb (8,50€)", button(margherita));
		tap(margherita, 0, 0);
		assertEquals("2x Salami | 1,00€", entry(margherita, 0, 0));
		assertEquals("In den Warenkorb (9,50€)", button(margherita));
		tap(margherita, 0, 0);
		assertEquals("Salami | 1,00€", entry(margherita, 0, 0));
		assertEquals("In den Warenkorb (8,50€)", button(margherita));

		// Row 3 once and row 1 twice make three picks, one of them free: 8,50€ + 2 × 1,00€ =
		// 10,50€.
		tap(margherita, 0, 3);
		tap(margherita, 0, 1);
		tap(margherita, 0, 1);
		assertEquals("2x Schinken & Ei | 1,00€", entry(margherita, 0, 1));
		assertEquals("In den Warenkorb (10,50€)", button(margherita));
		// A fourth pick exceeds the three allowed, so the warning shows and Pilze stays unpicked.
		tap(margherita, 0, 2);
		assertEquals("Sie dürfen nur 3 Zutaten auswählen!", latestDialogMessage());
		assertEquals("Pilze | 1,00€", entry(margherita, 0, 2));
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

		// Picking Knoblauchrand after Käserand leaves only Knoblauchrand picked, adding 2,00€:
		// 10,50€ + 2,00€ = 12,50€.
		tap(margherita, 1, 0);
		tap(margherita, 1, 1);
		assertEquals("Käserand | 2,00€", entry(margherita, 1, 0));
		assertEquals("1x Knoblauchrand | 2,00€", entry(margherita, 1, 1));
		assertEquals("In den Warenkorb (12,50€)", button(margherita));

		// Sent while the server is busy. The dialog stays open until the add is done.
		whileServerBusy(() -> margherita.in_warenkorb_clicked(null));
		assertFalse("the screen does not wait for the server", margherita.isFinishing());
		waitUntil("added", margherita::isFinishing);
		assertEquals(12.5, serverCart(margherita).getSumme(), 0.001);
		// The line carries three ingredient entries: the two Extra Belag picks and the Rand.
		assertEquals(3, serverCart(margherita).getItem(0).getList().size());
		// The application's getProduktDialogSaveFeed holds one entry after this single add.
		assertEquals(1, ((GlobalSettings) margherita.getApplicationContext()).getProduktDialogSaveFeed().size());
	}

	@Test
	public void requiredGroupAndMinimumAreEnforced() {
		// Lasagne in one size only, its sauces offered for that size, and a second cheese
		catalogueWith("<price preis=\"8.90\"/>", "<price variante=\"2\" preis=\"8.90\"/>",
				"titel=\"Soße\"", "size=\"2\" titel=\"Soße\"",
				"<zutat id=\"23\" name=\"Parmesan\"/>", "<zutat id=\"23\" name=\"Parmesan\"/><zutat id=\"24\" name=\"Mozzarella\"/>");
		// Row 2 of the pasta group is the Lasagne, now with a Soße and a Käse group.
		Produktsizedialogactivity lasagne = productDialog(group(2), 2);
		assertTrue(groupNotes(lasagne, 0).startsWith("Soße"));
		// Käse depends on Soße, and its header names the group that needs a pick first.
		assertEquals("Käse | Diese Gruppe erfordert erst eine Auswahl in der Gruppe \"Soße\"", groupNotes(lasagne, 1));
		assertEquals("In den Warenkorb (8,90€)", button(lasagne));
		// Picking a cheese before any sauce is refused with a dialog, and Parmesan stays unpicked.
		tap(lasagne, 1, 0);
		assertEquals("Diese Auswahl erfordert erst eine Auswahl in der Gruppe \"Soße\"", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Parmesan | 0,80€", entry(lasagne, 1, 0));

		// Soße needs at least one pick, so adding is refused and nothing reaches the server.
		lasagne.in_warenkorb_clicked(null);
		assertEquals("Sie müssen in der Gruppe \"Soße\" mindestens 1 Zutat auswählen!", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(lasagne.isFinishing());
		assertEquals(0, serverCart(lasagne).getList().size());

		tap(lasagne, 0, 1);
		tap(lasagne, 1, 0);
		tap(lasagne, 1, 1);
		assertEquals("1x Parmesan | 0,80€", entry(lasagne, 1, 0));
		// Cream sauce and two cheeses at 0,80€ each: 8,90€ + 1,60€ = 10,50€.
		assertEquals("In den Warenkorb (10,50€)", button(lasagne));
		// Switching to tomato sauce drops both cheeses, which depend on the cream sauce, and the
		// button falls back to 8,90€.
		tap(lasagne, 0, 0);
		assertEquals("1x Tomatensoße | 0,50€", entry(lasagne, 0, 0));
		assertEquals("Parmesan | 0,80€", entry(lasagne, 1, 0));
		assertEquals("both cheeses need the cream sauce", "Mozzarella | 0,80€", entry(lasagne, 1, 1));
		assertEquals("In den Warenkorb (8,90€)", button(lasagne));
		lasagne.in_warenkorb_clicked(null);
		waitUntil("added", lasagne::isFinishing);
		// The line goes in as size 2, the only size this catalogue gives the Lasagne.
		assertEquals(2, serverCart(lasagne).getItem(0).getSize());
	}

	@Test
	public void aendernGoesBackToTheSizesAndCancelCloses() {
		Produktsizedialogactivity margherita = productDialog(group(1), 2);
		tap(margherita, 0, 0);
		tap(margherita, 0, 0);
		// After a size and one ingredient are picked, the change button is shown.
		assertEquals(View.VISIBLE, margherita.findViewById(R.id.aendern_btn).getVisibility());
		// aendern returns to the size list and disables the add button until a size is picked
		// again.
		margherita.aendern_clicked(null);
		assertEquals("Bitte eine Variante auswählen!", groupNotes(margherita, 0));
		assertFalse(margherita.findViewById(R.id.warenkorb_button).isEnabled());
		// Cancelling closes the dialog without adding anything.
		margherita.abbrechen_clicked(null);
		assertTrue(margherita.isFinishing());
		assertEquals(0, serverCart(margherita).getList().size());
	}
}
