package de.evtatra.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: Robolectric's ShadowActivity
 * answers getParent() with null, so an activity embedded in an ActivityGroup (every screen of a tab
 * here) could not reach its group. This shadow keeps all of ShadowActivity and hands out the real
 * parent.
 */
@Implements(Activity.class)
public class EmbeddingActivityShadow extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
