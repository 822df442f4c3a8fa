/*
 * Checks the tab host at start-up and the version check against the backend stub. It covers four
 * tabs with the search tab current, the screen each tab opens first, the update and too-old
 * dialogs with their buttons, silence for an older or unreachable server, the close menu item, and
 * Back within the search tab. Version fields are set on the stub before startApp, because the
 * dialogs are already present right after it returns.
 */
package de.evtatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import de.evtatra.infoActivity.InfoActivity;
import de.evtatra.lieferdienstactivity.LieferdienstListActivity;
import de.evtatra.stubs.backend.Backend;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabWidgetTest extends AppTest {

	@Test
	public void startsOnSearchTabAndEachTabOpensItsFirstScreen() {
		TabWidget app = startApp();
		assertEquals(4, app.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, app.getTabHost().getCurrentTab());
		// Tab 0 hosts TabGroup1Activity, whose current child is the HomeActivity on screen.
		assertEquals(TabGroup1Activity.class, app.getLocalActivityManager().getCurrentActivity().getClass());
		Activity home = screenOf(app);
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(home.findViewById(R.id.complete_plz).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Indexed by tab - 1, so tab 1 expects ProfileLoginActivity and tab 3 expects
		// InfoActivity.
		Class<?>[] expected = { ProfileLoginActivity.class, RegisterActivity.class, InfoActivity.class };
		for (int tab = 1; tab <= 3; tab++) {
			app.getTabHost().setCurrentTab(tab);
			// Idling runs the queued tab switch so the new screen exists before it is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[tab - 1], screenOf(app).getClass());
			assertTrue(screenOf(app).getWindow().getDecorView().isShown());
		}
	}

	@Test
	public void newerMinorVersionOnServerOffersUpdate() {
		backend.currentVersion = "1.1";
		TabWidget app = startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_available_string), shadowOf(dialog).getMessage().toString());
		// OK on the update dialog must dismiss it without finishing the app.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isFinishing());
	}

	@Test
	public void higherMinimumMajorVersionClosesAppOnOk() {
		backend.minimumVersion = "2.0";
		backend.currentVersion = "2.0";
		TabWidget app = startApp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.version_too_old_string), shadowOf(dialog).getMessage().toString());
		// Back must not get past this dialog; only OK closes it, and it finishes the app.
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("Back does not get past it", dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void olderServerVersionShowsNoDialog() {
		backend.currentVersion = "0.9";
		backend.minimumVersion = "0.5";
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreachableServerShowsNoDialog() {
		// With the stub stopped the version request fails, and that failure must produce no
		// dialog.
		Backend.stop();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void appBeendenClosesApp() {
		TabWidget app = startApp();
		assertTrue(((ShadowActivity) Shadow.extract(app)).clickMenuItem(R.id.opt_appBeenden));
		assertTrue(app.isFinishing());
	}

	@Test
	public void backReturnsToPreviousScreenOfTheTab() {
		TabWidget app = startApp();
		EditText plz = (EditText) screenOf(app).findViewById(R.id.complete_plz);
		plz.setText("01067");
		// Five digits plus Enter opens the shop list inside the tab.
		plz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LieferdienstListActivity.class, screenOf(app).getClass());

		// Back from the shop list must return to HomeActivity within the tab, with its window
		// visible, and not finish the app.
		screenOf(app).onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeActivity.class, screenOf(app).getClass());
		assertTrue(screenOf(app).findViewById(R.id.complete_plz).isShown());
		assertEquals(View.VISIBLE, screenOf(app).getWindow().getDecorView().getVisibility());
		assertFalse(app.isFinishing());
	}
}
