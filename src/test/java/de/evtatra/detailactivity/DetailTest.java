/*
 * Tests a shop's menu screen reached through openShop. It covers the entry list, the logos, the
 * cart line and minimum order, the delivery-area dialog shown for 01067, navigation into product
 * groups and a submenu, the info page flip, the cart button, and leaving with an empty or filled
 * cart. Results are checked in two places: the GlobalSettings application object and the backend
 * stub's cart reached through serverCart.
 */
package de.evtatra.detailactivity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.evtatra.AppTest;
import de.evtatra.GlobalSettings;
import de.evtatra.R;
import de.evtatra.warengruppeactivity.WarengruppeActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop's menu: details, delivery area, entries, shop info, cart button, leaving. */
public class DetailTest extends AppTest {

	/**
	 * Skips row 0, the header that holds the header image, and joins the rest with ", "; a list of
	 * five rows gives four entries.
	 */
	static String entries(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			out.append(i > 0 ? ", " : "").append(texts(row(list, i + 1)));
		return out.toString();
	}

	/**
	 * The application context is the GlobalSettings object where the menu keeps shop state.
	 */
	static GlobalSettings settings(DetailActivity menu) {
		return (GlobalSettings) menu.getApplicationContext();
	}

	@Test
	public void openingAShopShowsItsMenuCartLineAndMinimumOrder() {
		// 01069 opens the shop directly, without the delivery-area dialog that 01067 brings up.
		DetailActivity menu = openShop("01069", 0);
		ListView list = menu.getListView();
		assertEquals("Pizza, Pasta, Getränke, Salate", entries(list));
		waitUntil("logo and header from the server", () -> pictureWidth(menu.findViewById(R.id.logo_image)) == 64
				&& pictureWidth(row(list, 0).findViewById(R.id.listheaderimage)) == 320);
		// Entry rows alternate backgrounds: opaque white on row 1, a different opaque colour on
		// row 2.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, 1).getBackground()).getColor());
		assertEquals(0xFFFFECB3, ((ColorDrawable) row(list, 2).getBackground()).getColor());
		assertEquals("0 Artikel 0,00€", ((TextView) menu.findViewById(R.id.warenkorbPreise)).getText().toString());
		assertEquals("Mindestbestellwert: 12,00€", ((TextView) menu.findViewById(R.id.mindestbestellwert)).getText().toString());
		// The minimum order also lands in the settings as 12.0, matching the 12,00€ shown.
		assertEquals(12.0, settings(menu).getMbw(), 0.001);
		assertEquals("101", settings(menu).getShopID());
	}

	@Test
	public void failedLoadShowsErrorAndCloses() {
		DetailActivity menu = openShop("01069", 0);
		de.evtatra.stubs.backend.Backend.stop();
		// A second DetailActivity is built from the same intent with the stub stopped, so its load
		// fails.
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, menu.getIntent()).setup().get();
		waitForLoading();
		assertEquals("Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void chosenDeliveryAreaSetsPostcodeMinimumAndTheServersCart() {
		DetailActivity menu = openShop("01067", 0);
		assertEquals("Wählen Sie ihr Liefergebiet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Item 1 is the second area, expected to have id 2 and a minimum of 15.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("Mindestbestellwert: 15,00€", ((TextView) menu.findViewById(R.id.mindestbestellwert)).getText().toString());
		assertEquals(2, settings(menu).getLiefergebietID());
		assertEquals("01067", settings(menu).getPlz());
		// The server's cart is expected to hold the same minimum of 15.
		assertEquals(15.0, serverCart(menu).getMindestbestellwert(), 0.001);
	}

	@Test
	public void menuEntriesOpenTheirProductGroupsAndSubmenus() {
		DetailActivity menu = openShop("01069", 0);
		ListView list = menu.getListView();
		tapRow(list, 1);
		// Row 1, Pizza, passes a single menu id to the product group screen.
		WarengruppeActivity pizza = started(WarengruppeActivity.class);
		assertArrayEquals(new int[] { 10 }, pizza.getIntent().getIntArrayExtra("menueid"));
		// While the group screen is open, the tapped row has a bitmap background; comeBack returns
		// it to a colour.
		assertTrue(row(list, 1).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		comeBack(menu);
		assertTrue(row(list, 1).getBackground() instanceof ColorDrawable);

		tapRow(list, 2);
		assertArrayEquals(new int[] { 20, 21, 22 }, started(WarengruppeActivity.class).getIntent().getIntArrayExtra("menueid"));

		// Row 3, Getränke, opens a submenu rather than a product group.
		tapRow(list, 3);
		DetailSubmenuActivity drinks = started(DetailSubmenuActivity.class);
		assertEquals("Alkoholfreie Getränke, Bier", entries(drinks.getListView()));
		// Row 2 of the submenu is its second entry, Bier, because row 0 is the header.
		tapRow(drinks.getListView(), 2);
		assertArrayEquals(new int[] { 32 }, started(WarengruppeActivity.class).getIntent().getIntArrayExtra("menueid"));
	}

	@Test
	public void infoButtonFlipsToTheShopInfoAndBack() {
		// The escaped company name must show with a plain & on the info page.
		catalogueWith("company=\"Bella Gastro GmbH\"", "company=\"Bella Gastro GmbH &amp; Co. KG\"");
		DetailActivity menu = openShop("01069", 0);
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.detailViewFlipper);
		// Handlers are called directly with a null view; flipping moves the flipper to child 1,
		// and the flipped button moves it back to 0.
		menu.info_btn_clicked(null);
		assertEquals(1, flipper.getDisplayedChild());
		String info = texts(menu.findViewById(R.id.flippedInfoSite));
		assertTrue(info, info.contains("Bella Gastro GmbH & Co. KG | Herr Marco Rossi"));
		assertTrue(info, info.contains("01097 Dresden | Telefon: 0351 123456 | E-Mail: info@bella.example"));
		assertTrue(info, info.contains("Steuernummer: 201/123/45678 | Ustid: DE123456789 | Status: Shop ist geöffnet"));
		assertTrue(info, info.contains("Öffnungszeiten heute:\n0:00 - 23:59 Uhr | Frische Pizza aus dem Steinofen."));
		menu.info_flipped_btn_clicked(null);
		assertEquals(0, flipper.getDisplayedChild());

		menu.getListView();
		tapRow(menu.getListView(), 3);
		DetailSubmenuActivity drinks = started(DetailSubmenuActivity.class);
		// The submenu has its own info page with the same shop data.
		drinks.info_btn_clicked(null);
		assertTrue(texts(drinks.findViewById(R.id.flippedInfoSite)).contains("Bella Gastro GmbH"));
	}

	@Test
	public void cartButtonOpensTheCartWithTheShop() {
		DetailActivity menu = openShop("01069", 0);
		menu.warenkorbButton_clicked(null);
		WarenkorbActivity cart = started(WarenkorbActivity.class);
		assertEquals("101", cart.getIntent().getStringExtra("shopid"));
		assertEquals(settings(menu).getSID(), cart.getIntent().getStringExtra("sessionid"));
	}

	@Test
	public void leavingWithAnEmptyCartClosesAndClearsTheShopSettings() {
		DetailActivity menu = openShop("01069", 0);
		// Back with an empty cart must finish without asking and reset the shop settings.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		assertEquals(0.0, settings(menu).getMbw(), 0.001);
		assertEquals("", settings(menu).getZahlweise());
	}

	@Test
	public void leavingWithItemsAsksAndEmptiesTheServersCart() {
		DetailActivity menu = openShop("01069", 0);
		tapRow(menu.getListView(), 2);
		WarengruppeActivity pasta = started(WarengruppeActivity.class);
		// Row 1 of the group is its first product, and the dialog confirms adding it.
		tapRow(pasta.getListView(), 1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Adding completes in the background, so this waits until the local card id list fills.
		waitUntil("added", () -> !settings(menu).getCardID_Array().isEmpty());
		pasta.warengruppen_backbutton_clicked(null);
		assertEquals(1, serverCart(menu).getList().size());

		menu.lieferdienst_backbutton_clicked(null);
		assertTrue(latestDialogMessage().startsWith("Wollen Sie den Shop wirklich verlassen?"));
		// Declining keeps the shop open with its cart.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());

		menu.lieferdienst_backbutton_clicked(null);
		// Confirming is expected to finish the screen, empty the server's cart and clear the local
		// card ids.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil("left", menu::isFinishing);
		assertEquals(0, serverCart(menu).getList().size());
		assertTrue(settings(menu).getCardID_Array().isEmpty());
	}
}
