package de.evtatra;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.evtatra.detailactivity.DetailActivity;
import de.evtatra.stubs.backend.Backend;
import de.evtatra.warengruppeactivity.WarengruppeActivity;
import de.evtatra.warenkorbactivity.WarenkorbActivity;
import de.evtatra.warenkorbactivity.WarenkorbFeed;
import de.evtatra.warenkorbactivity.Warenkorb_actions;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does, with the backend stand-in running, and reads its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start();
	}

	@After
	public void keepBackendRunning() {
		Backend.start();
	}

	/** The backend's catalogue, as the stand-in reads it. */
	protected static String catalogue() {
		try (java.io.InputStream in = Backend.class.getResourceAsStream("/backend/catalogue.xml")) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The backend serves its catalogue with texts replaced: old, new, old, new… */
	protected void catalogueWith(String... replacements) {
		String xml = catalogue();
		for (int i = 0; i < replacements.length; i += 2)
			xml = xml.replace(replacements[i], replacements[i + 1]);
		backend.useCatalogue(xml);
	}

	/** Runs a step while the server serves another caller for a second: a step that waits for its answer waits that long. */
	protected void whileServerBusy(Runnable step) {
		java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
		new Thread(() -> {
			synchronized (backend) {
				busy.countDown();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		try {
			busy.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		step.run();
	}

	/** Runs the main looper until the condition holds (background tasks run meanwhile). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		waitUntil(what, 10000, condition);
	}

	protected static void waitUntil(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** Waits until no progress dialog shows any more: what the screen was loading has come. */
	protected static void waitForLoading() {
		waitUntil("loaded", () -> {
			for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog && dialog.isShowing())
					return false;
			return true;
		});
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app from its launcher, once its version check has been handled. */
	protected static TabWidget startApp() {
		TabWidget app = Robolectric.buildActivity(TabWidget.class).setup().visible().get();
		waitUntil("version check handled", () -> (Boolean) ReflectionHelpers.getField(app, "_didCheckForUpdate"));
		// a user works by touch: buttons then take no focus, as on a phone
		ReflectionHelpers.callInstanceMethod(app.getWindow().getDecorView().getViewRootImpl(), "ensureTouchMode",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		return app;
	}

	/** The screen a tab shows: the current child of the tab's TabGroupActivity. */
	protected static Activity screenOf(TabWidget app) {
		ActivityGroup group = (ActivityGroup) app.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The visible texts of a view and its children, joined by " | ". */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** The row the list shows at a position, as its adapter builds it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row of a list, as a user does. */
	protected static void tapRow(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** The activity the app started last, created as the system creates it from the intent. */
	protected static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		waitForLoading();
		return activity;
	}

	/** The screen comes back to the front, as after a screen it started has closed. */
	protected static void comeBack(Activity activity) {
		android.app.Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread())
				.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		idle();
		waitForLoading();
	}

	/** The shop list for a postcode, searched on the screen the search tab shows, once it has loaded. */
	protected static ListActivity shopList(TabWidget app, String plz) {
		EditText field = (EditText) screenOf(app).findViewById(R.id.complete_plz);
		field.setText(plz);
		waitForLoading();
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		waitForLoading();
		return (ListActivity) screenOf(app);
	}

	/** The menu of a shop, tapped in the shop list for a postcode. */
	protected static DetailActivity openShop(String plz, int position) {
		tapRow(shopList(startApp(), plz).getListView(), position);
		return started(DetailActivity.class);
	}

	/** The cart, opened from the pasta group of a menu after confirming Spaghetti Bolognese (7,50) so many times. */
	protected static WarenkorbActivity spaghettiCart(DetailActivity menu, int times) {
		tapRow(menu.getListView(), 2);
		WarengruppeActivity pasta = started(WarengruppeActivity.class);
		for (int i = 0; i < times; i++) {
			tapRow(pasta.getListView(), 1);
			String before = ((TextView) pasta.findViewById(R.id.warenkorbPreise)).getText().toString();
			clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
			waitUntil("in the cart", () -> !before.equals(((TextView) pasta.findViewById(R.id.warenkorbPreise)).getText().toString()));
		}
		pasta.warenkorbButton_clicked(null);
		return started(WarenkorbActivity.class);
	}

	/** The session's cart as the backend stand-in holds it (read through a change that changes nothing). */
	protected static WarenkorbFeed serverCart(Activity activity) {
		return new Warenkorb_actions().postStringObject(activity.getString(R.string.cartActions_URL),
				((GlobalSettings) activity.getApplicationContext()).getSID(), "removeProduct", "0");
	}

	/** The width of the picture an image view shows (the server's logo is 64 wide, its header 320). */
	protected static int pictureWidth(View image) {
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Shops open at 0:00 take orders as pre-orders until 0:29, which need a delivery time: then the
	 * user picks one, as the app asks.
	 */
	protected static void deliveryTimeIfPreorder(Activity activity) {
		if (java.time.LocalTime.now().isBefore(java.time.LocalTime.of(0, 30)))
			((GlobalSettings) activity.getApplicationContext()).setLieferzeit("1:00");
	}

	/** Taps a button of the dialog on top. */
	protected static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	protected static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}
}
