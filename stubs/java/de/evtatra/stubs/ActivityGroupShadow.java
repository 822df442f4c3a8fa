package de.evtatra.stubs;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: replaces Robolectric's
 * ShadowActivityGroup, which reports no current child, with none at all, so the real ActivityGroup
 * code runs.
 */
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends EmbeddingActivityShadow {
}
