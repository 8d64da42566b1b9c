/*
 * Connects native code to the Tapjoy SDK through one shared instance that holds the Activity
 * context, UI handler and ad container. Static methods called from native code forward currency,
 * offer and connect requests to TapjoyConnect, most of them only after initTJ has set
 * isInitialized. SDK results come back through the notifier interfaces this instance implements,
 * and each is passed on to a native callback. The required order is initWrapper, then initTJ, then
 * the other calls; shutdown clears the references and drops the instance. Display ads the SDK
 * delivers are posted to the UI handler and placed in a container pinned to the bottom of the
 * given layout.
 */
package com.cyrerio.majoynaise.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

import java.util.Hashtable;

/**
 * Singleton Java Wrapper for TapjoyConnect. Should be used to interact with TapjoyConnect from the Native layer.
 */
public class TapJoyWrapper implements TapjoySpendPointsNotifier, TapjoyDisplayAdNotifier, TapjoyAwardPointsNotifier, TapjoyEarnedPointsNotifier, 
		TapjoyFullScreenAdNotifier, TapjoyNotifier {
	public static final String LOG_TAG = "Majoynaise-JAVA";
	private static TapJoyWrapper instance=null;
	public static final int MSG_MAJOYNAISE = 400;
	public static final int MSG_MAJOYNAISE_LAYOUT = 401;
	
	private Context context;
	private Activity activity;
	private Handler uiHandler;
	private RelativeLayout viewGroup;
	public  View adView;
	public static boolean isDebug = false;
	/**
	 * Height in pixels of the display ad: 75 until initWrapper sets it to 10% of the screen
	 * height, with a minimum of 48.
	 */
	private int adSize;
	/**
	 * Set only by initTJ and cleared by shutdown; checkIfInitialized reads it to gate the public
	 * actions.
	 */
	private boolean isInitialized;
	private LinearLayout adLinearLayout;
	
	/**
	 * Private constructor - this is necessary for the Singleton pattern
	 */
	private TapJoyWrapper() {
		adView = null;
		uiHandler = null;
		viewGroup = null;
		adSize = 75;
		isInitialized = false;		
		adLinearLayout = null;
	}
	
	/**
	 * Private function that logs Errors occuring during the call of the native functions provided here.
	 * @param caller the name of the native function
	 * @param e the error raised during the native function
	 */
	private void nativeError(String caller, Error e) {
		// Each SDK callback catches the Error thrown by a native method, such as
		// UnsatisfiedLinkError when that method is not bound, and passes it here, so the failure
		// is only logged and not thrown back into the Tapjoy caller.
		log ("Error while calling native function '" + caller + "': " + e.getMessage());		
	}
	
	/**
	 * Function for getting access to the singleton
	 */
	public static TapJoyWrapper getInstance() {
		// shutdown sets instance to null, so the next call builds a new object with the
		// constructor defaults, and initWrapper and initTJ must then run again.
		if (instance == null) {
			instance = new TapJoyWrapper();
		}
		return instance;
	}
	
	/**
	 * Logs the message when debugging is enabled
	 * @param msg
	 */
	public void log(String msg) {
		if (!isDebug)
			return;
		
		Log.d(LOG_TAG, "----------------------------");
		Log.d(LOG_TAG, msg);
		Log.d(LOG_TAG, "----------------------------");
	}
	
	
	/**
	 * init function that should be called as soon as the Activity is initialized (onCreate);
	 * @param context Activity context the function is called from
	 * @param uiHandler the uiHandler to be notifed when ads are loaded etc
	 * @param viewGroup the view to attach the ads to
	 */
	public void initWrapper(Context context, Handler uiHandler, RelativeLayout viewGroup) {
		log ("initWrapper");
		this.context = context;
		this.uiHandler = uiHandler;
		this.viewGroup = viewGroup;
		
		// The context must be an Activity; any other Context fails this cast.
		final WindowManager w = ((Activity) context).getWindowManager(); 
		final Display d = w.getDefaultDisplay(); 
		final DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		// Example: a screen 1280 px high gives round(128.0) = 128; one 400 px high gives 40, which
		// is raised to 48.
		adSize = (int) Math.round(Math.max(48, metrics.heightPixels * 0.1));
		
		// The container spans the full width, wraps its content's height and is pinned to the
		// bottom of viewGroup; createAd fills it when an ad arrives.
		adLinearLayout = new LinearLayout(this.context);
		adLinearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLinearLayout.setLayoutParams(linearLayoutParams);
		viewGroup.addView(adLinearLayout);
	}

	/**
	 * Connects to Tapjoy
	 * @param app_id
	 * @param secret_key
	 */
	public static void initTJ(String app_id, String secret_key) {  
		getInstance().log("Initialized TapJoy . . .\nApp ID: " + app_id);
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		
		// Tapjoy's SDK logging is requested only while isDebug is true.
		if (isDebug)
			connectFlags.put("enable_logging", "true");
	    
	    // Uses the context stored by initWrapper. The connect notifier only logs success or
	    // failure.
	    TapjoyConnect.requestTapjoyConnect(getInstance().context, app_id, secret_key, connectFlags, new TapjoyConnectNotifier()
			{
				public void connectSuccess()
				{
					getInstance().log("connectSuccess");
				}
				public void connectFail()
				{
					getInstance().log("connectFail");
				}
			});	
		
		// Turns on automatic display ad refresh and starts caching videos; the video notifier
		// below only logs.
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
		TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
		
		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {
			  @Override
			  public void videoComplete() {
			    getInstance().log("videoComplete >> TODO: get Tappoints?");
			  }
			  @Override
			  public void videoError(int statusCode) {
			    getInstance().log("videoError:" + statusCode);
			  }
			  @Override
			  public void videoStart() {
			    getInstance().log("videoStart");
			  }
		});
		
		// Set once the connect request has been issued, not in connectSuccess, so the gate
		// confirms only that initTJ ran.
		getInstance().isInitialized = true;
	}
	
	/**
	 * checks if the singleton has been initialized -> if not, it makes no sense to call any function.
	 * @return boolean status whether initialized or not
	 */
	public boolean checkIfInitialized() {
		if (!isInitialized) {
			log ("TapJoyWrapper has not been initialized (call initTJ() to do so) -> ignoring function!");
		}
		return isInitialized;
	}
	
	/**
	 * Checks if there is Internet; shows a toast when there is none
	 */
	public static boolean checkIfOnline() {
		// Returns true when Wi-Fi or mobile is CONNECTED. Otherwise, if either one reports
		// DISCONNECTED, it shows a toast and returns false. With neither one in that state, for
		// example both CONNECTING, it returns true.
		ConnectivityManager cm = 
			(ConnectivityManager) getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (cm != null) {
			if (stateOf(cm, ConnectivityManager.TYPE_WIFI) == 
				NetworkInfo.State.CONNECTED)
				return true;
		}
		if (stateOf(cm, ConnectivityManager.TYPE_MOBILE) == 
				NetworkInfo.State.CONNECTED)
				return true;
		else {
			if (stateOf(cm, ConnectivityManager.TYPE_MOBILE) == 
					NetworkInfo.State.DISCONNECTED || 
					stateOf(cm, ConnectivityManager.TYPE_WIFI) == 
						NetworkInfo.State.DISCONNECTED) {
			
						((Activity) getInstance().context).runOnUiThread(new Runnable() { 
								public void run() { 
									Toast.makeText(getInstance().context.getApplicationContext(), "Sorry, you must be connected to the internet!", Toast.LENGTH_LONG).show(); 
								} 
						});			
						return false;
		}
		}
		return true;		
	}
	
	/**
	 * The state of the given network; a device without that network (no mobile radio, say) counts
	 * as DISCONNECTED.
	 */
	private static NetworkInfo.State stateOf(ConnectivityManager cm, int type) {
		// A null NetworkInfo is treated as DISCONNECTED, so a device without that radio cannot
		// pass as online through it.
		NetworkInfo info = cm.getNetworkInfo(type);
		return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
	}
	
	/**
	 * Currency
	 */
	public static void actionComplete(String actionId) {
		if (getInstance().checkIfInitialized()) {
			getInstance().log("CALLED: actionComplete");
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
		}
	}
	
	/**
	 * Currency
	 */
	public static void getTapPoints() {
		if (getInstance().checkIfInitialized()) {
			getInstance().log("CALLED: getTapPoints");		
			// The point total arrives later through getUpdatePoints or getUpdatePointsFailed on
			// this instance.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getInstance());
		}
	}
	
	/**
	 * Currency
	 */
	public static void spendTapPoints(float amount) {
		if (getInstance().checkIfInitialized()) {	
			getInstance().log("CALLED: spendTapPoints");		
			// The cast truncates toward zero: 2.9 becomes 2 and -1.5 becomes -1. The result
			// arrives through getSpendPointsResponse or getSpendPointsResponseFailed.
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints((int) amount, getInstance());
		}
	}
	
	/**
	 * Currency
	 */
	public static void awardTapPoints(float amount) {
		if (getInstance().checkIfInitialized()) {
			getInstance().log("CALLED: awardTapPoints");		
			// Truncated the same way as in spendTapPoints; the result arrives through
			// getAwardPointsResponse or getAwardPointsResponseFailed.
			TapjoyConnect.getTapjoyConnectInstance().awardTapPoints((int) amount, getInstance());
		}
	}

	/**
	 * Shows the offers overlay when online
	 */
	public static void showOffers() {		
		getInstance().log("showOffers");
		if (getInstance().checkIfInitialized()) {
			getInstance().log("check if online");
			if (checkIfOnline()) {
				// Video caching is requested again before each offers screen, which opens only if
				// the wrapper is initialized and the device is online.
				TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
				getInstance().log("CALLED: showOffers");
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		}
	}
	
	/**
	 * Deprecated, only logs the call
	 */
	public static void showFeaturedApp() {
		if (getInstance().checkIfInitialized()) {			
			getInstance().log("DEPRECATED!!!! CALLED: showFeaturedApp");
		}		
	}
	
	/**
	 * Deprecated, only logs the call
	 */
	public static void showFullScreenAd() {
		getInstance().log("DEPRECATED CALLED: showFullScreenAd 1");
	}
	
	/**
	 * Does nothing
	 */
	public static void showAd() {
	}
	
	/**
	 * Does nothing
	 */
	public static void hideAd() {
	}
	
	/**
	 * Does nothing
	 */
	public static void setAdVisible(boolean visible) {
	}	
	
	/**
	 * Remove references
	 * 
	 */
	public static void shutdown() {
		getInstance().log("TapjoyWrapper.shutdown");
		getInstance().context = null;
		getInstance().activity = null;
		getInstance().uiHandler = null;
		getInstance().viewGroup = null;
		getInstance().adView = null;
		getInstance().isInitialized = false;
		
		// Automatic ad refresh is turned off before the instance is dropped, so initTJ must run
		// again before any later use.
		TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		instance = null;
	}
	
	/**
	 * Callbacks that should be used to get back to the native layer
	 */
	public native void awardPointsResponseCallback(String currencyName, int points);
	/**
	 * Implemented in the native layer. Each notifier method below forwards to one of these and
	 * catches the Error a call can raise.
	 */
	public native void awardPointsResponseFailedCallback(String error);
	public native void displayAdResponseFailedCallback(String error); 
	public native void earnedTapPointsCallback(int points);
	public native void featuredAppResponseFailedCallback(String error); 
	public native void spendPointsResponseCallback(String currencyName, int points);
	public native void spendPointsResponseFailedCallback(String error);
	public native void updatePointsCallback(String currencyName, int points);
	public native void updatePointsFailedCallback(String error);
	
	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		try{
			// The point total is passed on unchanged; nothing is logged on success.
			awardPointsResponseCallback(currencyName, pointTotal);
		}
		catch (Error e) {
			nativeError("awardPointsResponseCallback", e);
		}
	}
	
	@Override
	public void getAwardPointsResponseFailed(String error) {
		log ("Awarding failed: " + error);
		
		try{
			awardPointsResponseFailedCallback(error);
		}
		catch (Error e) {
			nativeError("awardPointsResponseFailedCallback", e);
		}
	}
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		try{
			spendPointsResponseCallback(currencyName, pointTotal);
		}
		catch (Error e) {
			nativeError("spendPointsResponseCallback", e);
		}
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) {
		log ("Spending of Points failed: " + error);
		try{
			spendPointsResponseFailedCallback(error);
		}
		catch (Error e) {
			nativeError("spendPointsResponseFailedCallback", e);
		}
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		try{
			updatePointsCallback(currencyName, pointTotal);
		}
		catch (Error e) {
			nativeError("updatePointsCallback", e);
		}
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		log ("Update of Points failed: " + error);
		
		try{
			updatePointsFailedCallback(error);
		}
		catch (Error e) {
			nativeError("updatePointsFailedCallback", e);
		}
	}
	
	@Override
	public void getDisplayAdResponse(View v) {
		log ("Displaying ad . . .");
		this.adView = v;
		// The view has to be attached on the UI thread, so createAd is posted to the handler from
		// initWrapper, and this requires that initWrapper has run.
		uiHandler.post(createAd);
	}
	
	@Override 
	public void getDisplayAdResponseFailed(String error) {
		log ("Displaying ad failed: " + error);
		
		try {
			displayAdResponseFailedCallback(error);
		}
		catch (Error e) {
			nativeError("displayAdResponseFailedCallback", e);
		}
	}
	
	@Override
	public void earnedTapPoints(int pointTotal) {
		try{
			// Points earned outside a request are forwarded here, in the same way as the other
			// responses.
			earnedTapPointsCallback(pointTotal);
		}
		catch (Error e) {
			nativeError("earnedTapPointsCallback", e);
		}
	}
	
	/**
	 * Shows the ad container, but only when initialized and only once initWrapper has created the
	 * container.
	 */
	final Runnable setAdViewVisible = new Runnable() {
		public void run() {
			if (getInstance().checkIfInitialized()) {
				getInstance().log("Showing ad . . .");
				
				if (adLinearLayout != null)
					adLinearLayout.setVisibility(LinearLayout.VISIBLE);
			}
		}		
	};
	
	/**
	 * Hides the container with INVISIBLE, so it keeps its place in the layout.
	 */
	final Runnable setAdViewInvisible = new Runnable() {
		public void run() {
			if (getInstance().checkIfInitialized()) {
				getInstance().log("Hiding ad . . .");				
				if (adLinearLayout != null)
					adLinearLayout.setVisibility(LinearLayout.INVISIBLE);
			}
		}		
	};
	
	final Runnable createAd = new Runnable() {
		public void run() {
			log("createAd run ...");
			
			// Full width and adSize pixels high, bottom-aligned and centred horizontally.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT, adSize);

			// ALIGN_PARENT_BOTTOM 
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// CENTER
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// Clearing the container first makes each refreshed ad replace the previous one
			// instead of stacking below it.
			adLinearLayout.removeAllViews();		
			adLinearLayout.addView(adView, params);
			// Raising both the container and the ad keeps them above the other children of
			// viewGroup.
			adLinearLayout.bringToFront();
			adView.bringToFront();
		}		
	};
	
	@Override
	public void getFullScreenAdResponse() {
		log("---> getFullScreenAdResponse!");
		// The full-screen ad is shown as soon as the SDK reports that it is ready.
		TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
	}
	
	@Override
	public void getFullScreenAdResponseFailed(int error) {
		// A failure is only logged; no native callback is made.
		log("---> getFullScreenAdResponseFailed!");
	}
}
