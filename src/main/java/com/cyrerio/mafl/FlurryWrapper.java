/*
 * Forwards analytics sessions and events from static entry points to FlurryAgent, through a lazily
 * created singleton that holds the context. initWrapper must run first to store the Activity
 * context, which startSession and endSession pass to FlurryAgent. The sessionStarted flag pairs
 * each startSession with at most one effective endSession. Event parameters arrive as one string
 * of "key|value" pairs separated by semicolons, and they are parsed into a map before logging.
 */
package com.cyrerio.mafl;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {
	public static final String LOG_TAG = "MAFL-JAVA";
	private static FlurryWrapper instance=null;
	
	private Context context;
	/**
	 * When false, this class's log output is off, and initWrapper also turns off FlurryAgent's own
	 * logging.
	 */
	private static final boolean DEBUG = false;
 	
	/**
	 * Set by startSession and cleared by endSession, so calling endSession without a started
	 * session does nothing.
	 */
	boolean sessionStarted;
	
	/**
	 * Private constructor - this is necessary for the Singleton pattern
	 */
	private FlurryWrapper() {
	}

	/**
	 * Function for getting access to the singleton
	 */
	public static FlurryWrapper getInstance() {
		if (instance == null) {
			instance = new FlurryWrapper();
		}
		return instance;
	}
	
	public static void log(String msg) {
		if (!DEBUG)
			return;
		
		Log.d("Majoynaise-JAVA", "----------------------------");
		Log.d("Majoynaise-JAVA", msg);
		Log.d("Majoynaise-JAVA", "----------------------------");
	}
	
	
	/**
	 * init function that should be called as soon as the Activity is initialized (onCreate);
	 * @param context Activity context the function is called from
	 */
	public void initWrapper(Context context) {
		log ("initWrapper");
		this.context = context;
		
		FlurryAgent.setLogEnabled(DEBUG);
	}
	
	public static void startSession(String apiKey) {
		log ("startSession: " + apiKey);
		FlurryWrapper obj = getInstance();
		// init runs before onStartSession, and both use the context stored by initWrapper, so
		// initWrapper must come first.
		FlurryAgent.init(obj.context, apiKey);
		FlurryAgent.onStartSession(obj.context);
		obj.sessionStarted = true;
	}

	public static void endSession() {
		FlurryWrapper obj = getInstance();		
		if (obj.sessionStarted) {
			log ("endSession");			
			FlurryAgent.onEndSession(obj.context);
			obj.sessionStarted = false;
		}
	}
		
	/**
	 * Example: params "level|3;mode|hard" splits into "level|3" and "mode|hard", giving the map
	 * {level=3, mode=hard}. A segment without '|' is dropped, "a|b|c" keeps only a=b, and a
	 * repeated key keeps its last value.
	 */
	public static void logEvent(String eventName, String params) {
		log ("logEvent: " + eventName + ", " + params);
		
		Map<String, String> map = new HashMap<String, String>();
		String[] parts = params.split(";");
		
		for (String str : parts) {
			if (str != "") {
				String[] kv = str.split("\\|");
				if (kv.length > 1) {
					map.put(kv[0], kv[1]);
				}
			}						
		}		
		
		FlurryAgent.logEvent(eventName, map);
	}
	
	public static void logTimedEvent(String eventName, String params) {
		log ("logEvent: " + eventName + ", " + params);
		
		Map<String, String> map = new HashMap<String, String>();
		String[] parts = params.split(";");
		
		for (String str : parts) {
			if (str != "") {
				String[] kv = str.split("\\|");
				if (kv.length > 1) {
					map.put(kv[0], kv[1]);
				}
			}						
		}
		
		// The third argument marks the event as timed, so it stays open until endTimedEvent is
		// called with the same name.
		FlurryAgent.logEvent(eventName, map, true);		
	}
	
	public static void endTimedEvent(String eventName) {
		log ("endTimedEvent: " + eventName);
		
		FlurryAgent.endTimedEvent(eventName);
		
	}
}
