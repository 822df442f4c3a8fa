package de.evtatra.stubs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import de.evtatra.TabWidget;
import de.evtatra.stubs.backend.Backend;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the backend stand-in and launches TabWidget under Robolectric, the host that
 * stands in for the device, with the project's manifest and resources. It prints what each tab
 * shows and writes a picture of each to target/screen-N.png. Run it with the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		TabWidget app = Robolectric.buildActivity(TabWidget.class).setup().visible().get();
		TabHost tabs = app.getTabHost();
		for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
			tabs.setCurrentTab(tab);
			shadowOf(Looper.getMainLooper()).idle();
			Activity group = app.getLocalActivityManager().getCurrentActivity();
			Activity screen = ((android.app.ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
			System.out.println("== Tab " + tab + " \"" + tabs.getCurrentTabTag() + "\": "
					+ group.getClass().getSimpleName() + " shows " + screen.getClass().getSimpleName());
			View screenView = app.getWindow().getDecorView();
			print(screenView, "  ");
			save(screenView, "target/screen-" + tab + ".png");
		}
		tabs.setCurrentTab(0);
	}

	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (text.getText().length() == 0 && text.getHint() == null)
				shown = "";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}

	static void save(View view, String file) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (picture: " + file + ")");
	}
}
