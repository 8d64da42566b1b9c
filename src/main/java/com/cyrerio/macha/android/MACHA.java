/*
 * Sets up ads with compiled-in credentials and reports ad events over SNB. init starts Chartboost
 * and installs a single delegate, and the static entry points cache and show ads at the "Default"
 * location. onInitialize and onLoadMoreApps check the initialized flag set by init and return
 * early without it, while the other show methods skip that check. The nextAdIsRewarded field is
 * state kept between calls, so onLoadInterstitial switches between rewarded video and
 * interstitial. All SNB errors are only logged.
 */
package com.cyrerio.macha.android;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBRequest;

/**
 * Singleton wrapper around Chartboost. Delegate events and query results go out over SNB under
 * "com.cyrerio.macha", each tagged with "sAction".
 */
public class MACHA {
	// TODO: add your own Chartboost appID and appSignature
	private static final String sAppId 				= "YOUR_CHARTBOOST_APP_ID";
	private static final String sAppSignature		= "YOUR_CHARTBOOST_APP_SIGNATURE";

	/**
	 * Being false, this silences log and logE, including the warning isInitialized prints when a
	 * call comes before init.
	 */
	private final static boolean DEBUG = false;

	public void log( String sMessage )
	{
		if( DEBUG ) Log.d( LOG_TAG, "MACHA: " + sMessage );
	}
	public void logE( String sMessage )
	{
		if( DEBUG )
			Log.e( LOG_TAG, "MACHA: " + sMessage );
	}
	
	public final static String LOG_TAG = "MACHA-JAVA";
	
	// Singleton instance
	private static MACHA instance = null;

	/**
	 * The constructor is private, so getInstance is the only way to reach the delegate and the
	 * alternation flag.
	 */
	private MACHA() {}
	
	// Helper function to get access to the singleton instance
	public static MACHA getInstance()
	{
		if ( instance == null )
			instance = new MACHA();
		return instance;
	}
	
	private boolean initialized = false;
	/**
	 * Returns the flag that init sets and logs a warning when it is false; onLoadMoreApps and
	 * onInitialize use it as a guard.
	 */
	public boolean isInitialized() {
		if ( !initialized )
			logE( "MACHA has not been initialized, aborting action! " +
					"- call MACHA.getInstance().init(this) in your Main Activity to solve this problem." );
		return initialized;
	}

	/**
	 * This one object is passed to setDelegate in init. Most callbacks forward through notify with
	 * an empty error string, while failure callbacks pass the error's toString text.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate()
	{
		// sError must not be null, because its length is read for the log line; every caller
		// passes either "" or a toString result.
		private void notify( String sAction, String sLocation, String sError ) {
			// Forward the event through SNB
			log( "generic delegate: " 
					+ "sAction='" 		+ sAction + "'"
					+ ", sLocation='" 	+ sLocation + "'"
					+ ( sError.length() > 0 ? ", sError='" + sError.toString() + "'" : "" ) );

			try {
				SNBRequest request = new SNBRequest( "com.cyrerio.macha" );
				request.addParameter( "sAction", 	sAction );
				request.addParameter( "sLocation", 	sLocation );
				request.addParameter( "sError", 	sError );
				SNB.getInstance().sendRequest( request );
			} catch ( Exception e ) {
				log( e.getMessage() );
			}
		}

		public void didCacheInPlay( String location )
		{
			notify( "didCacheInPlay", location, "" );
		}

		public void didCacheInterstitial( String location )
		{
			notify( "didCacheInterstitial", location, "" );
		}
		
		public void didCacheMoreApps( String location )
		{
			notify( "didCacheMoreApps", location, "" );
		}

		public void didCacheRewardedVideo( String location )
		{
			notify( "didCacheRewardedVideo", location, "" );
		}

		public void didClickInterstitial( String location )
		{
			notify( "didClickInterstitial", location, "" );
		}
	
		public void didClickMoreApps( String location )
		{
			notify( "didClickMoreApps", location, "" );
		}

		public void didClickRewardedVideo( String location )
		{
			notify( "didClickRewardedVideo", location, "" );
		}
	
		public void didCloseInterstitial( String location )
		{
			notify( "didCloseInterstitial", location, "" );
		}
	
		public void didCloseMoreApps( String location )
		{
			notify( "didCloseMoreApps", location, "" );
		}

		public void didCloseRewardedVideo( String location )
		{
			notify( "didCloseRewardedVideo", location, "" );
		}

		// Sends the reward as a double under nReward with no location, e.g. a reward of 10 is sent
		// as 10.0.
		public void didCompleteRewardedVideo( String location, int reward )
		{
    		log( "didCompleteRewardedVideo" );
    		// Forward the reward through SNB
        	try {
        		SNBRequest request = new SNBRequest( "com.cyrerio.macha" );
        		request.addParameter( "sAction", 		"didCompleteRewardedVideo" );
        		request.addParameter( "nReward", 	(double)reward );
        		SNB.getInstance().sendRequest( request );
			} catch ( Exception e ) {
				log( e.getMessage() );
			}
		}

		public void didDismissInterstitial( String location )
		{
			notify( "didDismissInterstitial", location, "" );
		}
	
		public void didDismissMoreApps( String location )
		{
			notify( "didDismissMoreApps", location, "" );
		}

		public void didDismissRewardedVideo( String location )
		{
			notify( "didDismissRewardedVideo", location, "" );
		}

		public void didDisplayInterstitial( String location )
		{
			notify( "didDisplayInterstitial", location, "" );
		}
	
		public void didDisplayMoreApps( String location )
		{
			notify( "didDisplayMoreApps", location, "" );
		}

		public void didDisplayRewardedVideo( String location )
		{
			notify( "didDisplayRewardedVideo", location, "" );
		}

		public void didFailToLoadInPlay( String location, CBError.CBImpressionError error )
		{
			notify( "didFailToLoadInPlay", location, error.toString() );
		}

		public void didFailToLoadInterstitial( String location, CBError.CBImpressionError error )
		{
			notify( "didFailToLoadInterstitial", location, error.toString() );
		}

		public void didFailToLoadMoreApps( String location, CBError.CBImpressionError error )
		{
			notify( "didFailToLoadMoreApps", location, error.toString() );
		}
	
		public void didFailToLoadRewardedVideo( String location, CBError.CBImpressionError error )
		{
			notify( "didFailToLoadRewardedVideo", location, error.toString() );
		}

		public void didFailToRecordClick( String location, CBError.CBClickError error )
		{
			notify( "didFailToRecordClick", location, error.toString() );
		}
	};
	
	// Starts Chartboost with the given activity and registers the delegate.
	public void init( Activity mainActivity ) {
		log( "MACHA.onCreate( Bundle )" );

		// initialized becomes true right after these calls, without any check that the start
		// succeeded.
		Chartboost.startWithAppId(mainActivity, sAppId, sAppSignature);
		
		Chartboost.setDelegate(delegate);
		
		initialized = true;
	}

	// Shows a rewarded video and an interstitial by turns.
	public static void onLoadInterstitial() {
		// Starting from true, the first call with a video available shows the video and sets the
		// flag false, and the next call shows an interstitial and sets it true again. If no video
		// is available, an interstitial is shown and the flag stays true.
		if ( Chartboost.hasRewardedVideo( "Default" ) && getInstance().nextAdIsRewarded ) {
			getInstance().log("onLoadInterstitial - showRewardedVideo");
			Chartboost.showRewardedVideo( "Default" );
			getInstance().nextAdIsRewarded = false;
		} else {
			getInstance().log("onLoadInterstitial - showInterstitial");
			Chartboost.showInterstitial( "Default" );
			getInstance().nextAdIsRewarded = true;
		}
	}

	/**
	 * Starts true, so the first onLoadInterstitial prefers a rewarded video when one is available.
	 */
	boolean nextAdIsRewarded = true;

	public static void onLoadRewardedVideo() {
    	getInstance().log("onLoadRewardedVideo");
		Chartboost.showRewardedVideo( "Default" );
	}

	public static void onLoadJustInterstitial() {
    	getInstance().log("onLoadJustInterstitial");
		Chartboost.showInterstitial( "Default" );
	}

	/**
	 * Unlike the show methods, this replies over SNB, sending the boolean under bHasRewardedVideo
	 * with sAction hasRewardedVideo.
	 */
	public static void onHasRewardedVideo() {
    		// Report through SNB whether a rewarded video is available
    		boolean bHasRewardedVideo = Chartboost.hasRewardedVideo( "Default" );
    		getInstance().log("onHasRewardedVideo => " + bHasRewardedVideo );
        	try {
        		SNBRequest request = new SNBRequest( "com.cyrerio.macha" );
        		request.addParameter( "sAction", 			"hasRewardedVideo" 	);
        		request.addParameter( "bHasRewardedVideo",	bHasRewardedVideo 	);
        		SNB.getInstance().sendRequest( request );
			} catch ( Exception e ) {
				getInstance().log( e.getMessage() );
			}
	}

	// Shows the "more apps" page.
	public static void onLoadMoreApps() {
		if ( !getInstance().isInitialized() )
			return;
    	getInstance().log("onLoadMoreApps");
		Chartboost.showMoreApps( "Default" );
	}
	
	// Caches ads; the parameters are ignored.
	public static void onInitialize( String sAppIdParam, String sAppSignatureParam ) {
		if ( !getInstance().isInitialized() )
			return;
		getInstance().log("MACHA.onInitialize() - NOTE: parameters are ignored, because since Chartboost v5 they have to be backed into .java file" );

		// enable auto-caching
		Chartboost.cacheInterstitial( "Default" );
		Chartboost.cacheRewardedVideo( "Default" );
		Chartboost.setAutoCacheAds( true );
	}
}
