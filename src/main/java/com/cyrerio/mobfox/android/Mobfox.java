/*
 * Bridges an ad SDK to native code through one shared instance. init stores the activity and marks
 * the object ready. onInitialize then records the publisher id and posts installRunnable to the UI
 * thread, which builds the AdManager and registers this instance as its listener.
 * onLoadInterstitialVideo and onShowVideoAd post requestAd and showAd to the UI thread, so they
 * depend on both earlier steps. The listener callbacks are declared native, so ad events are
 * handled outside Java.
 */
package com.cyrerio.mobfox.android;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

public class Mobfox implements AdListener {

	// Debugging
	public static final String LOG_TAG = "MOBFOX-JAVA"; //$NON-NLS-1$
	/**
	 * While false, log and logE return at once, so no message reaches logcat, including the
	 * isInitialized warning.
	 */
	private static final boolean DEBUG = false;

	private boolean initialized = false;
	/**
	 * Every static entry point calls this guard before touching activity, since activity stays
	 * null until init is given one.
	 */
	public boolean isInitialized() {
		if (!initialized) {
			Mobfox.getInstance().logE("Mobfox has not been initialized, aborting action! - call Mobfox.getInstance().init(this) in your Main Activity to solve this problem."); //$NON-NLS-1$
		}
		return initialized;
	}

	private ViewGroup view;
	private Activity activity;
	private String sPublisherId = "";
	private AdManager manager;
	
	// Singleton
    private static Mobfox instance = null;
    
    // Constructor
    private Mobfox() {
    	
	}
    
    // Getter
    public static Mobfox getInstance() {
        if(instance == null) {
           instance = new Mobfox();
        }
        return instance;
     }
    
    
    public void init(Activity activity) {
    	log("init()");
    	
    	Mobfox.getInstance().activity = activity;
    	Mobfox.getInstance().view = new RelativeLayout(activity);
    	
    	// A null activity does not set the flag, so a first init(null) leaves later calls refused
    	// instead of failing on a null activity.
    	if (activity != null) {
    		this.initialized = true;
    	}
    }
    
    private AdView adview;
    
    public native void noAdFound();
	public native void adLoadSucceeded(Ad ad);
	public native void adShown(Ad ad, boolean fullscreen);
	public native void adClosed(Ad ad, boolean completed);
	public native void adClicked();

	/**
	 * Reads activity and sPublisherId when it runs, not when it is built, so each onInitialize
	 * replaces the manager with one for the id just stored.
	 */
	private Runnable installRunnable = new Runnable() {
		public void run() {
			log("installRunnable");
			
			manager = new AdManager(activity, "http://my.mobfox.com/vrequest.php", sPublisherId, true);
			manager.setListener(Mobfox.getInstance());
		}
	};
	
	public static void onInitialize(String sPublisherId) {
		
		getInstance().log("Mobfox onInitialize( ..., "); //$NON-NLS-1$
		getInstance().log("sPublisherId: " + sPublisherId); //$NON-NLS-1$
		getInstance().log(")"); //$NON-NLS-1$
		
		if (getInstance().isInitialized()) {
			// Stored before posting so that installRunnable sees the new id.
			Mobfox.getInstance().sPublisherId = sPublisherId;	
			Mobfox.getInstance().activity.runOnUiThread(Mobfox.getInstance().installRunnable);
		}
		
	}
	
	public static void onLoadInterstitialVideo() {
		getInstance().log("onLoadInterstitialVideo"); //$NON-NLS-1$
		if (getInstance().isInitialized()) {
			// manager is assigned only by installRunnable, so this requires onInitialize to have
			// been called; posting to the UI thread runs the request after that runnable.
			getInstance().activity.runOnUiThread(new Runnable() {
				public void run() {
					getInstance().manager.requestAd();
				}
			});
		}
	}
	
	public static void onShowVideoAd() {
		getInstance().log("onShowVideoAd"); //$NON-NLS-1$
		if (getInstance().isInitialized()) {
			getInstance().activity.runOnUiThread(new Runnable() {
				public void run() {
					getInstance().manager.showAd();
				}
			});
		}
	}
	
	public void log(String msg) {
		if (!DEBUG) {
			return;
		}

		Log.d(LOG_TAG, msg);
	} 
	
	public void logE(String msg) {
		if (!DEBUG) {
			return;
		}

		Log.e(LOG_TAG, msg);
	} 
	
	
}
