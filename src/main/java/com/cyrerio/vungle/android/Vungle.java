/*
 * Bridges calls between native code and the VunglePub ad library through one shared Vungle object.
 * The static on* methods forward requests to VunglePub. Results and ad events come back through
 * the native *Response methods declared at the end. init() must run before onInitialize(), since
 * onInitialize() hands the stored activity to VunglePub.init. onPause and onResume pass the
 * activity lifecycle on to VunglePub.
 */
package com.cyrerio.vungle.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vungle.sdk.VunglePub;

public class Vungle extends Activity {
	private static final boolean DEBUG = false;
	public static final String LOG_TAG = "VUNGLE-JAVA";
	
	/**
	 * Created on demand by getInstance(). Every static entry point reads and calls through this
	 * one object, so its activity must be set by init() first.
	 */
	private static Vungle instance = null;
	private Activity activity;
	private ViewGroup view;
	private boolean initialized = false;
	
	/**
	 * Builds the shared object on the first call and returns that same object on every later call.
	 */
	public static Vungle getInstance() {
		if(instance == null) {
			instance = new Vungle();
		}
		return instance;
	}

	private Vungle() {
	}
	
	public void onCreate(Bundle savedInstanceState)
    {
        // required super call
        super.onCreate(savedInstanceState);
    }
	
	@Override protected void onPause()
	{
		super.onPause();
		// Each lifecycle event reaches VunglePub only after the required super call has run.
		VunglePub.onPause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		VunglePub.onResume();
	}
	
	public void init(Activity a) {
		log("init()");
		getInstance().activity = a;
		// Builds the layout from this object's activity field, which the line above has only just
		// set when init() is called on the singleton.
		getInstance().view = new RelativeLayout(activity);
		// initialized becomes true only for a non-null activity. A null argument still overwrites
		// the stored activity with null.
		if(a != null) {
			initialized = true;
		}
	}
	
	public void log(String msg) {
	}
	
	public void logE(String msg) {
	}
	
	static public void onInitialize(String sAppId) {
		Vungle.getInstance().log("onInitialize( " +sAppId+ " )");
		VunglePub.init(Vungle.getInstance().activity, sAppId);
		// Each callback logs its event and passes it to the matching native method, so view
		// duration, ad start and ad end all reach native code.
		VunglePub.setEventListener(new VunglePub.EventListener() {
			@Override
			public void onVungleView(double secondsWatched, double totalAdDuration) {
				Vungle.getInstance().log("onVungleView( " +secondsWatched+ ", " +totalAdDuration+ " )");
				Vungle.getInstance().onAdViewResponse(secondsWatched, totalAdDuration);
			}
			
			@Override
			public void onVungleAdStart() {
				Vungle.getInstance().log("onVungleAdStart()");
				Vungle.getInstance().onAdStartResponse();
			}
			
			@Override
			public void onVungleAdEnd() {
				Vungle.getInstance().log("onVungleAdEnd()");
				Vungle.getInstance().onAdEndResponse();
			}
		});
	}
	
	static public void onIsVideoAvailable() {
		// The availability result is not returned to the caller but delivered through
		// onIsVideoAvailableResponse. onGetSoundEnabled reports its result the same way.
		boolean ret = VunglePub.isVideoAvailable();
		Vungle.getInstance().log("onIsVideoAvailable() = " +ret);
		Vungle.getInstance().onIsVideoAvailableResponse(ret);
	}
	
	static public void onDisplayAdvert() {
		Vungle.getInstance().log("onDisplayAdvert()");
		VunglePub.displayAdvert();
	}
	
	static public void onDisplayIncentivizedAdvert(boolean showCloseBtn, String name) {
		Vungle.getInstance().log("onDisplayIncentivizedAdvert( " +showCloseBtn+ ", " +name+ " )");
		// A null name selects the VunglePub overload that takes no name. Otherwise the name is
		// passed ahead of the close-button flag.
		if(name == null) {
			VunglePub.displayIncentivizedAdvert(showCloseBtn);
		} else {
			VunglePub.displayIncentivizedAdvert(name, showCloseBtn);
		}
	}
	
	static public void onGetSoundEnabled() {
		boolean isSoundEnabled = VunglePub.getSoundEnabled();
		Vungle.getInstance().log("onGetSoundEnabled() = " +isSoundEnabled);
		Vungle.getInstance().onGetSoundEnabledResponse(isSoundEnabled);
	}
	
	static public void onSetSoundEnabled(boolean isSoundEnabled) {
		Vungle.getInstance().log("onSetSoundEnabled( " +isSoundEnabled+ " )");
		VunglePub.setSoundEnabled(isSoundEnabled);
	}
	
	// NATIVE CALLBACKS
	public native void onAdViewResponse(double secondsWatched, double totalAdDuration);
	/**
	 * These methods have no Java body. A call throws UnsatisfiedLinkError unless a loaded native
	 * library supplies them.
	 */
	public native void onIsVideoAvailableResponse(boolean isVideoAvailable);
	public native void onAdStartResponse();
	public native void onAdEndResponse();
	public native void onGetSoundEnabledResponse(boolean isSoundEnabled);
}
