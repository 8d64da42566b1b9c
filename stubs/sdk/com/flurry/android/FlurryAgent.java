package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): it keeps the API
 * key, whether a session is open and the events logged, as the SDK would before sending them,
 * and prints one line for each thing it records.
 */
public final class FlurryAgent {
	private static String apiKey = null;
	private static boolean sessionOpen = false;
	// start time of each timed event still open, by name
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	// The stand-in writes no log of its own, so there is nothing to switch.
	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void onStartSession(Context context) {
		sessionOpen = true;
		record("session started for key " + apiKey);
	}

	public static void onEndSession(Context context) {
		record("session ended for key " + apiKey);
		sessionOpen = false;
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		logEvent(eventName, parameters, false);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		if (timed) {
			timedEvents.put(eventName, SystemClock.elapsedRealtime());
		}
		record((timed ? "timed event " : "event ") + eventName + " " + parameters);
	}

	public static void endTimedEvent(String eventName) {
		Long start = timedEvents.remove(eventName);
		if (start != null) {
			record("timed event " + eventName + " ended after " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	private static void record(String what) {
		System.out.println("Flurry: " + what + (sessionOpen ? "" : " (no session)"));
	}
}
