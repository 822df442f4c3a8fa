/*
 * Drives the profile and registration tabs of a started app through the same calls a user
 * triggers, against the backend that AppTest starts before each test. The helpers build on one
 * another: profileTab switches to tab 1, and login types and submits there. orderAtBella places a
 * real order through search tab 0, and annaWithAnOrder combines the two, so the order-list,
 * detail, rating and reorder tests all begin from one placed order. The assertions read toasts,
 * dialog messages, ViewFlipper pages and list rows as their adapters build them.
 */
package de.evtatra;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.evtatra.detailactivity.DetailActivity;
import de.evtatra.lieferdienstactivity.LieferdienstListActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs Profil and Registrieren: login, past orders, addresses, rating, reorder, registration. */
public class ProfileTest extends AppTest {

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Switches the TabHost to index 1 and idles the main looper, so the tab's child screen exists
	 * before it is cast to ProfileLoginActivity.
	 */
	static ProfileLoginActivity profileTab(TabWidget app) {
		app.getTabHost().setCurrentTab(1);
		idle();
		return (ProfileLoginActivity) screenOf(app);
	}

	/** Logs in on the profile tab, as the user types and taps. */
	static ProfileLoginActivity login(TabWidget app, String user, String password, boolean remember) {
		ProfileLoginActivity profile = profileTab(app);
		type(profile, R.id.username, user);
		type(profile, R.id.password, password);
		((CheckBox) profile.findViewById(R.id.checkbox)).setChecked(remember);
		profile.loginBtnPressed(null);
		waitForLoading();
		return profile;
	}

	/**
	 * In these tests page 0 is the login form, page 1 the order list after login, and page 2 the
	 * address list reached with viewFlipper_next.
	 */
	static int page(ProfileLoginActivity profile) {
		return ((ViewFlipper) profile.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/** Anna logs in, orders at Pizzeria Bella and comes back to her orders. */
	static ProfileLoginActivity annaWithAnOrder(TabWidget app) {
		login(app, "anna", "geheim123", false);
		orderAtBella(app);
		ProfileLoginActivity profile = profileTab(app);
		// The order was placed in tab 0, so the list is reloaded explicitly before any test reads
		// it.
		profile.reload_bestellungen(null);
		waitForLoading();
		return profile;
	}

	/** Two Spaghetti Bolognese ordered at Pizzeria Bella (01069) in the search tab, until they are on their way. */
	static void orderAtBella(TabWidget app) {
		app.getTabHost().setCurrentTab(0);
		idle();
		tapRow(shopList(app, "01069").getListView(), 0);
		WarenkorbActivity cart = spaghettiCart(started(DetailActivity.class), 2);
		((GlobalSettings) cart.getApplicationContext()).getAdress().setNachname("Schmidt");
		// Before 0:30 the shop takes pre-orders only, which need a delivery time. At any other
		// hour this call does nothing.
		deliveryTimeIfPreorder(cart);
		cart.warenkorb_bestellen_clicked(null);
		// Confirms the dialog that ordering opens, then waits up to 40 seconds, instead of the
		// usual 10, for the on-its-way message.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntil("order on its way", 40000, () -> "Bestellung ist zu Ihnen unterwegs".equals(latestDialogMessage()));
		// Dismisses the status dialog, so the next step starts with no dialog on top.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** The detail of the first order in the list, as tapped. */
	static Bestellung_DetailAnsicht_Activity firstOrder(ProfileLoginActivity profile) {
		tapRow((ListView) profile.findViewById(R.id.bestell_list), 0);
		return started(Bestellung_DetailAnsicht_Activity.class);
	}

	@Test
	public void registrationChecksThePasswordsAndKeepsTheNewUser() {
		TabWidget app = startApp();
		app.getTabHost().setCurrentTab(2);
		idle();
		RegisterActivity register = (RegisterActivity) screenOf(app);
		type(register, R.id.regusername, "bernd");
		type(register, R.id.regemail, "bernd@example.org");
		type(register, R.id.regpassword, "kurz");
		type(register, R.id.regpassword2, "kurz");
		register.registerBtnPressed(null);
		// The checks run in order. Length comes first, and "kurz" has 4 of the 8 required
		// characters. Only then are the two fields compared.
		assertEquals("Das Passwort muss mindestens 8 Zeichen enthalten!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regpassword, "langes-passwort");
		register.registerBtnPressed(null);
		assertEquals("Die Passwörter stimmen nicht überein!", ShadowToast.getTextOfLatestToast());
		type(register, R.id.regpassword2, "langes-passwort");
		// Another thread holds the backend for a second, yet the toast is still the old mismatch
		// message. So the press returned without waiting, and the request runs in the background.
		whileServerBusy(() -> register.registerBtnPressed(null));
		assertEquals("the screen does not wait for the server", "Die Passwörter stimmen nicht überein!", ShadowToast.getTextOfLatestToast());
		waitUntil("registered", () -> ShadowToast.getTextOfLatestToast().startsWith("Der Account wurde erfolgreich angelegt!"));
		// Registering the same name a second time is refused by the server.
		register.registerBtnPressed(null);
		waitUntil("refused", () -> "Der Benutzername ist bereits vergeben.".equals(ShadowToast.getTextOfLatestToast()));

		// The new account can log in at once and lands on page 1, the order list.
		assertEquals(1, page(login(app, "bernd", "langes-passwort", false)));
		// With the backend stopped the request fails, and the user gets the generic error toast.
		de.evtatra.stubs.backend.Backend.stop();
		register.registerBtnPressed(null);
		waitUntil("no server: told so", () -> "Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!"
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginRefusesWrongDataAndRemembersTheUserWhenTicked() {
		TabWidget app = startApp();
		ProfileLoginActivity profile = login(app, "anna", "falsch", false);
		assertEquals("Die Anmeldedaten waren falsch!", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login form on page 0.
		assertEquals(0, page(profile));

		profile = login(app, "anna", "geheim123", true);
		assertEquals("Sie sind nun angemeldet!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, page(profile));
		assertEquals("7", ((GlobalSettings) profile.getApplicationContext()).getUserID());

		// A second startApp in the same test shares the saved preferences. With remember ticked,
		// the user is logged in without typing, and the button turns into Ausloggen.
		ProfileLoginActivity next = profileTab(startApp());
		waitForLoading();
		assertEquals("next start logs in by itself", 1, page(next));
		assertEquals("Ausloggen", ((TextView) next.findViewById(R.id.submit)).getText().toString());

		((CheckBox) next.findViewById(R.id.checkbox)).setChecked(false);
		// Unticking the box clears the stored username at once, without waiting for another login.
		assertEquals("", next.getSharedPreferences("de.evtatra_preferences", 0).getString("username", ""));
	}

	@Test
	public void ordersAddressesReloadAndLogoff() {
		// The shop name gets an XML-escaped ampersand, so the order row must show it decoded as a
		// plain &.
		catalogueWith("Pizzeria Bella", "Pizzeria Bella &amp; Figli");
		TabWidget app = startApp();
		ProfileLoginActivity profile = annaWithAnOrder(app);
		ListView orders = (ListView) profile.findViewById(R.id.bestell_list);
		assertEquals(1, orders.getAdapter().getCount());
		String order = texts(row(orders, 0));
		assertTrue(order, order.startsWith("Pizzeria Bella & Figli\n"));
		// Two separate "1 x" lines, not one "2 x" line, show that each cart addition is listed on
		// its own.
		assertTrue(order, order.endsWith("Königstraße 12, 01097 Dresden | 1 x Spaghetti Bolognese\n1 x Spaghetti Bolognese\n"));

		profile.viewFlipper_next(null);
		assertEquals(2, page(profile));
		ListView addresses = (ListView) profile.findViewById(R.id.adress_list);
		assertEquals("Frau Anna Schmidt | Schnorrstraße 3 | 01069 Dresden", texts(row(addresses, 0)));
		assertEquals("Frau Anna Schmidt | Friedrichstraße 100 | 10117 Berlin", texts(row(addresses, 1)));
		profile.logoff_adressen(null);
		assertEquals("Sie sind jetzt abgemeldet!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page(profile));

		// After logging off, a guest order at the same shop must not join the test user's orders,
		// so her list still holds the single earlier order.
		TabWidget again = startApp(); // as the app restarts after an order
		orderAtBella(again);
		ProfileLoginActivity next = login(again, "anna", "geheim123", false);
		assertEquals("the guest order is not Anna's", 1,
				((ListView) next.findViewById(R.id.bestell_list)).getAdapter().getCount());
		next.logoff_bestellungen(null);
		// Logging off from the orders page resets the user id to an empty string.
		assertEquals("", ((GlobalSettings) next.getApplicationContext()).getUserID());
	}

	@Test
	public void orderDetailShowsTheOrderAndRatingNeedsEveryCategoryOnceOnly() {
		TabWidget app = startApp();
		ProfileLoginActivity profile = annaWithAnOrder(app);
		Bestellung_DetailAnsicht_Activity detail = firstOrder(profile);
		assertEquals("Pizzeria Bella", ((TextView) detail.findViewById(R.id.shopName)).getText().toString());
		assertEquals("01097 Dresden", ((TextView) detail.findViewById(R.id.shopOrt)).getText().toString());
		assertEquals("1 x Spaghetti Bolognese\n1 x Spaghetti Bolognese\n", ((TextView) detail.findViewById(R.id.produkte)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.nochmalBestellenBtn).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bewertenBtn).getVisibility());

		detail.bewertenClicked(null);
		((RatingBar) detail.findViewById(R.id.ratingBar1)).setRating(5);
		((RatingBar) detail.findViewById(R.id.ratingBar2)).setRating(5);
		// Only two of the three rating bars are set, so finishing is refused with a dialog.
		detail.fertigClicked(null);
		assertEquals("Sie müssen jede Kategorie bewerten!", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		((RatingBar) detail.findViewById(R.id.ratingBar3)).setRating(5);
		detail.fertigClicked(null);
		waitForLoading();
		// A successful rating hides the rate button and flips the detail back to page 0.
		assertEquals(View.GONE, detail.findViewById(R.id.bewertenBtn).getVisibility());
		assertEquals(0, ((ViewFlipper) detail.findViewById(R.id.viewFlipper)).getDisplayedChild());

		// A second detail built from the same intent still lets the user submit. What stops the
		// second rating is the server's refusal, shown as a toast.
		Bestellung_DetailAnsicht_Activity again = org.robolectric.Robolectric
				.buildActivity(Bestellung_DetailAnsicht_Activity.class, detail.getIntent()).setup().get();
		for (int bar : new int[] { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3 })
			((RatingBar) again.findViewById(bar)).setRating(3);
		again.fertigClicked(null);
		waitForLoading();
		assertEquals("Diese Bestellung wurde bereits bewertet.", ShadowToast.getTextOfLatestToast());

		profile.reload_bestellungen(null);
		waitForLoading();
		// Reloaded orders carry the rated state, so the button stays hidden in a newly opened
		// detail too.
		assertEquals(View.GONE, firstOrder(profile).findViewById(R.id.bewertenBtn).getVisibility());
		app.getTabHost().setCurrentTab(0);
		idle();
		LieferdienstListActivity shops = (LieferdienstListActivity) screenOf(app);
		// Cancel followed by Enter reruns the shop search, so the list row shows the updated
		// rating count.
		shops.findViewById(R.id.abbrechen_btn).performClick();
		((EditText) shops.findViewById(R.id.complete_plz)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForLoading();
		assertTrue(texts(row(shops.getListView(), 0)).contains("3x bewertet"));
	}

	@Test
	public void nochmalBestellenOpensTheShopWithTheOldOrderInTheCart() {
		TabWidget app = startApp();
		Bestellung_DetailAnsicht_Activity detail = firstOrder(annaWithAnOrder(app));
		detail.bestellenClicked(null);
		waitForLoading();
		DetailActivity menu = started(DetailActivity.class);
		// The reorder reply names shop 101, which reaches the menu screen as its shopid extra.
		assertEquals("101", menu.getIntent().getStringExtra("shopid"));
		// After item 3 of the dialog is picked, the cart holds both old portions: 2 × 7,50 =
		// 15,00.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();
		assertEquals("2 Artikel 15,00€", ((TextView) menu.findViewById(R.id.warenkorbPreise)).getText().toString());
		assertEquals("Pizza", texts(row(menu.getListView(), 1)));
		menu.lieferdienst_backbutton_clicked(null);
		// Leaving a shop while the cart is filled asks for confirmation first.
		assertTrue(latestDialogMessage().startsWith("Wollen Sie den Shop wirklich verlassen?"));

		// With every delivery area removed from the catalogue, reordering must still open the
		// shop's menu.
		backend.useCatalogue(catalogue().replaceAll("<liefergebiet [^>]*/>", "")); // the shop no longer delivers anywhere
		detail.bestellenClicked(null);
		waitForLoading();
		DetailActivity again = started(DetailActivity.class);
		assertEquals("Pizza", texts(row(again.getListView(), 1)));
	}

	@Test
	public void registrierenOnTheLoginPageOpensTheFormInTheTab() {
		TabWidget app = startApp();
		ProfileLoginActivity profile = profileTab(app);
		// Registrieren on the login page shows the form inside tab group 2, and the form is not
		// finishing.
		profile.registerBtnPressed(null);
		idle();
		assertEquals(RegisterActivity.class, screenOf(app).getClass());
		assertEquals(TabGroup2Activity.class, app.getLocalActivityManager().getCurrentActivity().getClass());
		assertFalse(screenOf(app).isFinishing());
	}
}
