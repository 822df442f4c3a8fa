package de.evtatra.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: replaces Robolectric's
 * ShadowTabHost, which keeps its own list and never starts tab content, so real tabs start their
 * activities.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
