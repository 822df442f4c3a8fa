/*
 * Robolectric tests of the info tab, which sits at index 3 of the app's tab host. infoTab() starts
 * the app and switches to that tab for each test. Its list rows open screens that load the imprint
 * and terms pages into a web view, and page() fetches the same addresses over HTTP to check that
 * the backend serves the expected markup. The contact form tests send messages and read what
 * arrived from backend.messages.
 */
package de.evtatra.infoActivity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;

import de.evtatra.AppTest;
import de.evtatra.R;
import de.evtatra.TabWidget;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info tab: imprint, terms and the contact form. */
public class InfoTest extends AppTest {

	static InfoActivity infoTab() {
		TabWidget app = startApp();
		// idle() lets the tab switch settle before the current screen is read and cast to
		// InfoActivity.
		app.getTabHost().setCurrentTab(3);
		idle();
		return (InfoActivity) screenOf(app);
	}

	/** What the browser gets at a page's address: the page the backend stand-in serves. */
	static String page(String url) throws Exception {
		// Sends a blocking GET and reads the body as a string, so a refused connection fails the
		// test with an exception.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void infoListShowsItsThreeEntries() {
		ListView list = infoTab().getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Impressum", texts(row(list, 0)));
		assertEquals("Nutzungsbedingungen | Nutzung, Bestellung, Datenschutz", texts(row(list, 1)));
		assertEquals("Kontakt | Fragen, Probleme oder Vorschläge?", texts(row(list, 2)));
		// Only the contact row's icon is checked, by the drawable resource the image was created
		// from.
		assertEquals(R.drawable.info_kontakt,
				shadowOf(((ImageView) row(list, 2).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void impressumAndNutzungsbedingungenLoadTheServersPages() throws Exception {
		InfoActivity info = infoTab();
		tapRow(info.getListView(), 0);
		InfoImpressumActivity impressum = started(InfoImpressumActivity.class);
		String url = shadowOf((WebView) impressum.findViewById(R.id.info_text)).getLastLoadedUrl();
		assertEquals(impressum.getString(R.string.impressum_URL), url);
		assertTrue(page(url).contains("<h1>Impressum</h1>"));
		assertEquals("Impressum", texts(impressum.findViewById(R.id.impressum_title)));
		impressum.backClicked(null);
		assertTrue(impressum.isFinishing());

		// The info list is still usable after the imprint screen closed, so the same list now
		// opens the terms.
		tapRow(info.getListView(), 1);
		InfoNutzungsbedingungenActivity terms = started(InfoNutzungsbedingungenActivity.class);
		url = shadowOf((WebView) terms.findViewById(R.id.info_text)).getLastLoadedUrl();
		assertEquals(terms.getString(R.string.nutzungsbedingungen_URL), url);
		assertTrue(page(url).contains("Datenschutz"));
		// The terms screen shows its title in the view with the imprint's id.
		assertEquals("Nutzungsbedingungen", texts(terms.findViewById(R.id.impressum_title)));
	}

	@Test
	public void contactFormNeedsBothFieldsAndSendsTheMessage() {
		InfoActivity info = infoTab();
		tapRow(info.getListView(), 2);
		InfoKontaktActivity contact = started(InfoKontaktActivity.class);
		((EditText) contact.findViewById(R.id.emailadresse)).setText("max@example.org");
		// Only the address is filled in, so the form refuses with a toast and nothing reaches the
		// backend.
		contact.fertigClicked(null);
		assertEquals("Bitte E-Mail Adresse und Nachricht eingeben!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.messages.isEmpty());

		((EditText) contact.findViewById(R.id.emailText)).setText("Wann liefert ihr nach Pirna?");
		contact.fertigClicked(null);
		// Sending runs in the background, and waitForLoading blocks until it ends so the toast and
		// the backend can be checked.
		waitForLoading();
		assertEquals("Ihre Nachricht wurde erfolgreich übermittelt!", ShadowToast.getTextOfLatestToast());
		assertTrue(contact.isFinishing());
		// The first message received by the backend carries the typed text under the key "text".
		assertEquals("Wann liefert ihr nach Pirna?", backend.messages.get(0).get("text"));
	}

	@Test
	public void refusedMessageShowsAnErrorAndKeepsTheForm() {
		InfoActivity info = infoTab();
		tapRow(info.getListView(), 2);
		InfoKontaktActivity contact = started(InfoKontaktActivity.class);
		((EditText) contact.findViewById(R.id.emailadresse)).setText("keine-adresse");
		((EditText) contact.findViewById(R.id.emailText)).setText("Hallo");
		// "keine-adresse" is no e-mail address. The send fails with the error toast, and the form
		// stays open instead of finishing.
		contact.fertigClicked(null);
		waitForLoading();
		assertEquals("Es ist ein Fehler aufgetreten!", ShadowToast.getTextOfLatestToast());
		assertFalse(contact.isFinishing());
	}
}
