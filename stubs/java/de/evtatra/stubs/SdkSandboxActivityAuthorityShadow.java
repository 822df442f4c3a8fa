package de.evtatra.stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a piece of the Android platform that Robolectric lacks: launching an embedded
 * activity (tab content, a child of a TabGroupActivity) asks whether the intent is an SDK sandbox
 * activity, through a package-manager call Robolectric does not support. None of this app's
 * activities is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxActivityAuthorityShadow {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
