/*
 * Drives the Suchen tab through the home screen and the shop list: postcode typing and its
 * suggestion list, opening the shop list by suggestion or Enter, locating through shadowed
 * location providers and a fixed geocoder, the rows of the shop list, and the dialogs for closed
 * shops. Each test starts the app, reaches a screen and acts on its views directly, then lets
 * pending loads finish before asserting. The catalogue the backend stub serves can be swapped per
 * test. The static address list of FixedGeocoder outlives a test, so each test that uses it sets
 * it before locating.
 */
package de.evtatra;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import de.evtatra.detailactivity.DetailActivity;
import de.evtatra.lieferdienstactivity.LieferdienstListActivity;

import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab Suchen: postcode search on HomeActivity and the shop list. */
public class SuchenTest extends AppTest {

	/**
	 * setText replaces the whole text rather than appending, so typing "x" after "0106" leaves
	 * just "x" in the field. Waiting afterwards lets the suggestion list catch up with the new
	 * text before the caller asserts.
	 */
	static String typeInto(EditText field, String text) {
		field.setText(text);
		waitForLoading();
		return text;
	}

	/**
	 * Only the key-down of Enter is sent. Idling afterwards lets any screen change it triggers run
	 * before the caller checks screenOf.
	 */
	static void pressEnter(EditText field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/**
	 * Joins the text of every adapter row with ", ": rows "01067 Dresden" and "01069 Dresden" give
	 * "01067 Dresden, 01069 Dresden", and an empty adapter gives an empty string.
	 */
	static String suggestions(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(i > 0 ? ", " : "").append(texts(row(list, i)));
		return out.toString();
	}

	@Test
	public void typingLoadsMatchingSuggestionsAndNonDigitChangesNothing() {
		Activity home = screenOf(startApp());
		EditText field = (EditText) home.findViewById(R.id.complete_plz);
		ListView list = (ListView) home.findViewById(R.id.complete_list);
		typeInto(field, "0106");
		assertEquals("01067 Dresden, 01069 Dresden", suggestions(list));
		// Only "x" is in the field now, and the list is expected to keep the two previous
		// suggestions.
		typeInto(field, "x");
		assertEquals("01067 Dresden, 01069 Dresden", suggestions(list));
		// A single "1" is expected to give seven suggestions, the first being 10115 Berlin.
		typeInto(field, "1");
		assertEquals(7, list.getAdapter().getCount());
		assertTrue(suggestions(list).startsWith("10115 Berlin"));
	}

	@Test
	public void suggestionsStopAtFiftyOnHomeAndAtThirtyInTheShopList() {
		TabWidget app = startApp();
		EditText field = (EditText) screenOf(app).findViewById(R.id.complete_plz);
		typeInto(field, "0");
		ListView home = (ListView) screenOf(app).findViewById(R.id.complete_list);
		// Home is expected to cap the list at 50 rows, so index 49 is the last row.
		assertEquals(50, home.getAdapter().getCount());
		assertEquals("04299 Leipzig", texts(row(home, 49)));

		LieferdienstListActivity shops = (LieferdienstListActivity) shopList(app, "01067");
		EditText listField = (EditText) shops.findViewById(R.id.complete_plz);
		// The click puts the shop list's field into search mode before typing; another test sees
		// it cleared to an empty string by this click.
		listField.performClick();
		typeInto(listField, "0");
		// In the shop list, suggestions replace the shop rows in the activity's own ListView, and
		// they are capped at 30 there.
		assertEquals(30, shops.getListView().getAdapter().getCount());
	}

	@Test
	public void openingTimesShowOneLinePerWindow() {
		// Two opening windows, 11:00–14:00 and 17:30–22:00, are expected to become two lines
		// joined by a newline in the row's time field.
		backend.useCatalogue("<catalogue><shop id='7' name='Mittagstisch' strasse='Weg' hausnr='1' plz='01067' ort='Dresden'"
				+ " lieferung='1' anfang1='11:00' ende1='14:00' anfang2='17:30' ende2='22:00'>"
				+ "<liefergebiet id='1' plz='01067' orte='Altstadt' mbw='0' anfahrt='0'/></shop></catalogue>");
		ListView list = shopList(startApp(), "01067").getListView();
		assertEquals("11:00 - 14:00 Uhr\n17:30 - 22:00 Uhr",
				((android.widget.TextView) row(list, 0).findViewById(R.id.listzeit)).getText().toString());
	}

	@Test
	public void tappedSuggestionOrEnterOnFiveDigitsOpensShopListInTheTab() {
		TabWidget app = startApp();
		Activity home = screenOf(app);
		EditText field = (EditText) home.findViewById(R.id.complete_plz);
		ListView list = (ListView) home.findViewById(R.id.complete_list);
		// Clicking the field is what brings up the suggestion list.
		field.performClick();
		assertTrue(list.isShown());
		typeInto(field, "0106");
		pressEnter(field);
		assertEquals("fewer than five digits stay", home, screenOf(app));

		// Row 1 is the second suggestion for "0106", 01069 Dresden, so the shop list must receive
		// that postcode as its plz extra.
		tapRow(list, 1);
		assertEquals(LieferdienstListActivity.class, screenOf(app).getClass());
		assertEquals("01069", screenOf(app).getIntent().getStringExtra("plz"));

		screenOf(app).onBackPressed();
		idle();
		// The field is looked up again from whatever screen is shown after Back, instead of
		// reusing the earlier reference.
		field = (EditText) screenOf(app).findViewById(R.id.complete_plz);
		typeInto(field, "10115");
		pressEnter(field);
		assertEquals("10115", screenOf(app).getIntent().getStringExtra("plz"));
	}

	@Test
	public void abbrechenHidesSuggestionsAndKeyboard() {
		Activity home = screenOf(startApp());
		EditText field = (EditText) home.findViewById(R.id.complete_plz);
		field.performClick();
		// Cancelling must hide both the list and the button itself, and leave the soft keyboard
		// hidden.
		home.findViewById(R.id.abbrechen_btn).performClick();
		assertFalse(home.findViewById(R.id.complete_list).isShown());
		assertFalse(home.findViewById(R.id.abbrechen_btn).isShown());
		assertFalse(shadowOf((android.view.inputmethod.InputMethodManager) home
				.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	/** The device's geocoder, answering with the address a test gives, or unreachable without one. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * Static, so the value carries over from test to test. Null makes getFromLocation throw,
		 * which is how an unreachable geocoder is simulated.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws java.io.IOException {
			if (addresses == null)
				throw new java.io.IOException("service not available");
			return addresses;
		}
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void locatingAsksForLocationThenFillsThePostcode() {
		TabWidget app = startApp();
		Activity home = screenOf(app);
		LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLocation = shadowOf(location);
		// With both GPS and network off, the locate button is expected to show a dialog saying
		// both are off.
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home.findViewById(R.id.mypostal).performClick();
		assertTrue(latestDialogMessage().startsWith("GPS und auch die WLAN Ortung ist ausgeschaltet"));

		// With only network enabled, the dialog changes to the WLAN-only warning.
		shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		home.findViewById(R.id.mypostal).performClick();
		assertTrue(latestDialogMessage().startsWith("Es ist nur die WLAN Ortung aktiviert"));

		Address address = new Address(Locale.GERMANY);
		address.setPostalCode("01067");
		// Set before the dialog is passed, so the geocoder has an answer once a fix arrives.
		FixedGeocoder.addresses = Collections.singletonList(address);
		// The negative button is the path that goes on to locate here: the simulated fix that
		// follows fills the field.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// The coordinates only need to form a fix, because FixedGeocoder ignores them.
		here.setLatitude(51.05);
		here.setLongitude(13.74);
		shadowLocation.simulateLocation(here);
		idle();
		EditText field = (EditText) home.findViewById(R.id.complete_plz);
		assertEquals("01067", field.getText().toString());
		// Suggestions for the filled-in postcode load after the field changes, so this polls
		// instead of checking once.
		waitUntil("suggestions for the located postcode",
				() -> suggestions((ListView) home.findViewById(R.id.complete_list)).equals("01067 Dresden"));

		ListActivity shops = shopList(app, "01067");
		shadowLocation = shadowOf((LocationManager) shops.getSystemService(Context.LOCATION_SERVICE));
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Changes the Address already inside FixedGeocoder's list, so the next lookup answers
		// 10115.
		address.setPostalCode("10115");
		shops.findViewById(R.id.mypostal).performClick();
		shadowLocation.simulateLocation(here);
		waitForLoading();
		assertEquals("10115", ((EditText) shops.findViewById(R.id.complete_plz)).getText().toString());
		// In the shop list, suggestions for the located postcode show in its own ListView.
		assertEquals("the shop list locates too", "10115 Berlin", suggestions(shops.getListView()));
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void locatingStopsWhenCancelledAndTellsWhenNoAddressComes() {
		// Reset here because an earlier test may have left an address in the static field; null
		// makes the lookup throw.
		FixedGeocoder.addresses = null;
		Activity home = screenOf(startApp());
		ShadowLocationManager shadowLocation = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
		shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		home.findViewById(R.id.mypostal).performClick();
		// Clicking with GPS on registers at least one location listener.
		assertFalse(shadowLocation.getLocationUpdateListeners().isEmpty());
		// Cancelling the latest dialog must remove every registered listener.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue("cancelled: no more locating", shadowLocation.getLocationUpdateListeners().isEmpty());

		home.findViewById(R.id.mypostal).performClick();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// This fix has no coordinates set, but the lookup throws either way. The app is expected
		// to close its dialog and toast that no result came.
		shadowLocation.simulateLocation(here);
		idle();
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Die Ortung hat leider keine Ergebnisse ergeben, versuchen sie es noch einmal.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopListShowsTheShopsThatDeliverThereAndKeepsTheSession() {
		// a name that the parser hands on in pieces, and a shop that leaves its kind of delivery empty
		catalogueWith("Pizzeria Bella", "Pizzeria Bella &amp; Figli", "ustid=\"DE987654321\" lieferung=\"1\"", "ustid=\"DE987654321\" lieferung=\"\"");
		TabWidget app = startApp();
		LieferdienstListActivity shops = (LieferdienstListActivity) shopList(app, "01067");
		ListView list = shops.getListView();
		// Rows are expected to be: row 0 the open pizzeria, row 1 a closed shop, row 2 pickup
		// only.
		assertEquals(3, list.getAdapter().getCount());
		String pizzeria = texts(row(list, 0));
		// The escaped ampersand must show as a plain & in the name, so the pieces must be joined
		// before display.
		assertTrue(pizzeria, pizzeria.startsWith("Pizzeria Bella & Figli | Königstraße 12 | 0:00 - 23:59 Uhr | Shop ist geöffnet"));
		assertTrue(pizzeria, pizzeria.contains("2x bewertet"));
		assertFalse(pizzeria.contains("nur Abholung"));
		// The rating is compared with a tolerance of 0.05, so anything from 4.45 to 4.55 passes.
		assertEquals(4.5f, ((RatingBar) row(list, 0).findViewById(R.id.RatingBar01)).getRating(), 0.05f);
		assertTrue(texts(row(list, 1)).contains("Shop ist geschlossen"));
		assertTrue(texts(row(list, 2)).endsWith("nur Abholung"));
		// ListView children exist only after layout, and populateItems creates them so
		// getChildAt(0) returns a row view.
		shadowOf(list).populateItems();
		ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.image);
		// The logo loads in the background; 64 is the width of the picture served for this shop.
		waitUntil("logo from the server", () -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
		// Captured so the reload below can be checked to keep the same session.
		String sid = ((GlobalSettings) shops.getApplicationContext()).getSID();
		assertNotNull(sid);

		EditText field = (EditText) shops.findViewById(R.id.complete_plz);
		typeInto(field, "10115");
		pressEnter(field);
		// 10115 is expected to have exactly one shop.
		waitUntil("reloaded", () -> shops.getListView().getAdapter().getCount() == 1);
		assertEquals(sid, ((GlobalSettings) shops.getApplicationContext()).getSID());
	}

	@Test
	public void postcodeWithoutShopsSaysSoAndFailedLoadShowsError() {
		TabWidget app = startApp();
		// 99084 has no shop in the catalogue, so the list is expected to open with a no-results
		// dialog.
		shopList(app, "99084");
		assertEquals("Die suche ergab leider keine Treffer, für diese Postleitzahl.", latestDialogMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		screenOf(app).onBackPressed();
		idle();
		// Stopping the backend stub makes the next load fail, which must show the error toast.
		de.evtatra.stubs.backend.Backend.stop();
		shopList(app, "01067");
		assertEquals("Es ist leider ein Fehler aufgetreten bitte versuchen Sie es noch einmal!",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopListChangesPostcodeBySuggestionAndAbbrechenRestoresIt() {
		TabWidget app = startApp();
		LieferdienstListActivity shops = (LieferdienstListActivity) shopList(app, "01067");
		EditText field = (EditText) shops.findViewById(R.id.complete_plz);
		// Entering search mode empties the field instead of keeping 01067.
		field.performClick();
		assertEquals("", field.getText().toString());
		typeInto(field, "1011");
		assertEquals("10115 Berlin", texts(row(shops.getListView(), 0)));
		// Cancel restores the postcode the list was loaded for and reloads its three shops.
		shops.findViewById(R.id.abbrechen_btn).performClick();
		assertEquals("01067", field.getText().toString());
		waitForLoading();
		assertEquals(3, shops.getListView().getAdapter().getCount());

		field.performClick();
		typeInto(field, "1011");
		// Unlike cancelling, tapping a suggestion switches the list to 10115 and leaves that
		// postcode in the field.
		tapRow(shops.getListView(), 0);
		waitUntil("shops of the new postcode", () -> shops.getListView().getAdapter().getCount() == 1
				&& texts(row(shops.getListView(), 0)).startsWith("Curry Spree"));
		assertEquals("10115", field.getText().toString());
	}

	@Test
	public void tappingAnOpenShopOpensItsMenu() {
		TabWidget app = startApp();
		LieferdienstListActivity shops = (LieferdienstListActivity) shopList(app, "01067");
		// Row 0 is the open pizzeria, so the tap starts DetailActivity without a dialog.
		tapRow(shops.getListView(), 0);
		Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("101", menu.getStringExtra("shopid"));
		assertEquals("01067", menu.getStringExtra("plz"));
		assertEquals("Pizzeria Bella", menu.getStringExtra("keyName"));
		// The menu must carry the same session id the app holds.
		assertEquals(((GlobalSettings) shops.getApplicationContext()).getSID(), menu.getStringExtra("sessionid"));
	}

	/** A catalogue of one closed shop with these opening windows, delivering to 01067. */
	private void closedShop(String anfang1, String ende1, String anfang2, String ende2) {
		// Values are spliced into single-quoted attributes, so an empty string gives an attribute
		// that is present but blank.
		backend.useCatalogue("<catalogue><shop id='7' name='Nachtküche' strasse='Weg' hausnr='1' plz='01067' ort='Dresden'"
				+ " lieferung='1' anfang1='" + anfang1 + "' ende1='" + ende1 + "' anfang2='" + anfang2 + "' ende2='"
				+ ende2 + "'><liefergebiet id='1' plz='01067' orte='Altstadt' mbw='0' anfahrt='0'/></shop></catalogue>");
	}

	private static String hm(LocalTime time) {
		// Hours stay unpadded and minutes are padded to two digits: 9:05 gives "9:05", 14:00 gives
		// "14:00".
		return time.getHour() + ":" + String.format("%02d", time.getMinute());
	}

	@Test
	public void closedShopsTellWhyAndOfferPreorderWhenTheyOpenLaterToday() {
		// Read once, so both branches below decide on the same time.
		LocalTime now = LocalTime.now();
		// All four windows blank means the shop has no opening time at all.
		closedShop("", "", "", "");
		TabWidget app = startApp();
		LieferdienstListActivity shops = (LieferdienstListActivity) shopList(app, "01067");
		tapRow(shops.getListView(), 0);
		assertEquals("Der Shop ist leider auf unbestimmte Zeit geschlossen.", latestDialogMessage());

		// A 0:00–0:00 window lies before now only once the hour is past 0, so between 0:00 and
		// 0:59 this case is skipped.
		if (now.getHour() > 0) { // a window that closed before now, none ahead
			closedShop("0:00", "0:00", "", "");
			// Dismisses the previous dialog. Enter on the postcode still in the field then reloads
			// the list from the catalogue just swapped in.
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			pressEnter((EditText) shops.findViewById(R.id.complete_plz));
			waitForLoading();
			tapRow(shops.getListView(), 0);
			assertEquals("Der Shop hat leider den restlichen Tag geschlossen, versuchen Sie es morgen wieder!",
					latestDialogMessage());
		}
		// Now plus 30 minutes must stay before 23:59 on the same day. At 14:20 the window is
		// 14:50–23:59, while from 23:00 on, adding 30 minutes could pass midnight, so this case is
		// skipped.
		if (now.getHour() < 23) { // a window still ahead today
			closedShop(hm(now.plusMinutes(30)), "23:59", "", "");
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			pressEnter((EditText) shops.findViewById(R.id.complete_plz));
			waitForLoading();
			tapRow(shops.getListView(), 0);
			assertEquals("Der Shop hat zurzeit geschlossen, möchten Sie vorbestellen?", latestDialogMessage());
			// Accepting the preorder question opens the shop's menu.
			clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			assertEquals(DetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
					.getNextStartedActivity().getComponent().getClassName());
		}
	}
}
