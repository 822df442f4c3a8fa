package de.evtatra.stubs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: replaces Robolectric's
 * ShadowTabActivity, which hands out a new, detached TabHost, so the real TabActivity finds the
 * TabHost of its layout.
 */
@Implements(TabActivity.class)
public class TabActivityShadow extends EmbeddingActivityShadow {
}
