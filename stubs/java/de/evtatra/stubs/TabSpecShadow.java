package de.evtatra.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: replaces Robolectric's
 * ShadowTabSpec, so a TabSpec keeps its real indicator and content.
 */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
