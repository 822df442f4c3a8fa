package de.evtatra.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: Robolectric's ShadowActivity
 * answers getParent() with null, so an activity embedded in an ActivityGroup (every screen of a tab
 * here) could not reach its group, and its finish() never told the group; and Back (onBackPressed)
 * asks the system's task manager, which the host does not have, so nothing closed. This shadow keeps
 * all of ShadowActivity, hands out the real parent, hands a child's finish() to its parent, and lets
 * Back finish the activity, as on the devices this app targets.
 */
@Implements(Activity.class)
public class EmbeddingActivityShadow extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	protected void onBackPressed() {
		realActivity.finish();
	}

	@Implementation
	protected void finish() {
		Activity parent = getParent();
		if (parent != null)
			parent.finishFromChild(realActivity);
		else
			super.finish();
	}
}
