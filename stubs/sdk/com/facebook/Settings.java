package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's Settings (a sign-in service, not rebuilt): notes the app's
 * install once per app id and prints what it noted.
 */
public final class Settings {
	private static final Set<String> installs = new HashSet<String>();

	public static void publishInstallAsync(Context context, String applicationId) {
		if (installs.add(applicationId)) {
			System.out.println("Facebook: install published for app " + applicationId);
		}
	}
}
