/*
 * Runs the billing lifecycle in a fixed order: startSetup binds the service and reports
 * asynchronously through the connection callback, after which queryInventory, consume and
 * launchPurchaseFlow call the bound mService directly, and dispose unbinds it. Queries and
 * consumes block on the service and report failure by throwing IabException. The purchase flow
 * reports through its listener instead, at once when it cannot start and otherwise when the
 * activity forwards its result to handleActivityResult. mPurchaseListener and mRequestCode hold
 * the only per-flow state, so one purchase flow can be outstanding at a time. Every Purchase the
 * helper builds from service data has passed verifyPurchase first.
 */
package com.cyrerio.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3) for one app: binds the service,
 * queries owned items and product details, runs the purchase flow and consumes purchases. Every
 * purchase is checked against the app's public key before it is believed.
 */
public class IabHelper {
	public static final String LOG_TAG = "IabHelper";

	/**
	 * Passed to every service call, and used in the setup check as the version the service must
	 * support.
	 */
	public static final int API_VERSION = 3;
	public static final String ITEM_TYPE_INAPP = "inapp";

	// Play's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	// The helper's own codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	// Keys of the service's bundles and of the purchase result
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished( IabResult result );
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished( IabResult result, Purchase info );
	}

	/** A failed query or consume, with its result. */
	public static class IabException extends Exception {
		/**
		 * Keeps the code, so callers can branch on getResult().getResponse() rather than on the
		 * message.
		 */
		IabResult mResult;

		public IabException( int response, String message ) {
			this( new IabResult( response, message ) );
		}

		public IabException( IabResult result ) {
			super( result.getMessage() );
			mResult = result;
		}

		public IabResult getResult() { return mResult; }
	}

	/** Thrown when a purchase flow is launched while another one waits for its result. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException( String message ) {
			super( message );
		}
	}

	/**
	 * The application context, not the caller's activity, so the helper does not keep an activity
	 * alive; bindService and unbindService both go through this same object.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose; query,
	 * consume and launch use it without a check, so they belong after setup has reported success.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	// The purchase flow waiting for its activity result
	int mRequestCode;
	/**
	 * Non-null marks a pending purchase flow; set just before the buy intent starts and cleared
	 * when handleActivityResult takes the result.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper( Context ctx, String base64PublicKey ) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging( boolean enable ) {
		mDebugLog = enable;
	}

	/**
	 * Binds Play's billing service; once it is connected, whether it supports in-app items of
	 * API_VERSION decides the result handed to the listener.
	 */
	public void startSetup( final OnIabSetupFinishedListener listener ) {
		// Stored before binding so dispose can unbind the same connection later.
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected( ComponentName name ) {
				logDebug( "Billing service disconnected." );
				mService = null;
			}

			public void onServiceConnected( ComponentName name, IBinder service ) {
				logDebug( "Billing service connected." );
				mService = IInAppBillingService.Stub.asInterface( service );
				IabResult result;
				try {
					// Any response other than OK becomes the setup result's code, so the listener
					// sees the service's own reason, e.g. 3 for billing unavailable.
					int response = mService.isBillingSupported( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP );
					result = new IabResult( response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Error checking for billing v" + API_VERSION + " support." );
				} catch ( RemoteException e ) {
					result = new IabResult( IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing." );
				}
				// Runs inside the connection callback, so when the bind succeeds the listener is
				// called later, not within startSetup.
				listener.onIabSetupFinished( result );
			}
		};

		Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
		// Restricting the intent to the Play Store's package makes it explicit, which bindService
		// requires on current Android versions.
		serviceIntent.setPackage( "com.android.vending" );
		// bindService returns false when nothing can be bound; the listener then hears
		// synchronously with code 3 and there is no connection to dispose.
		if ( !mContext.bindService( serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE ) ) {
			mServiceConn = null;
			listener.onIabSetupFinished( new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device." ) );
		}
	}

	/** Unbinds the billing service; the helper is not to be used afterwards. */
	public void dispose() {
		// Unbinding only a stored connection keeps repeated dispose calls, or dispose after a
		// failed bind, from unbinding something that was never bound.
		if ( mServiceConn != null ) mContext.unbindService( mServiceConn );
		mServiceConn = null;
		mService = null;
	}

	/**
	 * The owned in-app items whose signatures verify, following the service's continuation
	 * tokens; with querySkuDetails also the details of those items and of moreItemSkus.
	 */
	public Inventory queryInventory( boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus ) throws IabException {
		Inventory inv = new Inventory();
		try {
			// A null token asks for the first page; each later page is requested with the token
			// the previous one returned.
			String continueToken = null;
			do {
				Bundle owned = mService.getPurchases( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken );
				checkResponse( owned, "Error refreshing inventory (querying owned items)." );
				ArrayList<String> purchases = owned.getStringArrayList( RESPONSE_INAPP_PURCHASE_DATA_LIST );
				ArrayList<String> signatures = owned.getStringArrayList( RESPONSE_INAPP_SIGNATURE_LIST );
				// A missing data list is treated as no purchases; purchases and signatures are
				// paired by index.
				for ( int i = 0; purchases != null && i < purchases.size(); i++ ) {
					// A purchase that fails verification is only logged and left out; the query
					// still succeeds without it.
					if ( verifyPurchase( mSignatureBase64, purchases.get( i ), signatures.get( i ) ) ) {
						inv.addPurchase( new Purchase( purchases.get( i ) ) );
					} else {
						logWarn( "Purchase signature verification FAILED, not adding item: " + purchases.get( i ) );
					}
				}
				// A missing or empty token ends the loop, so a single page needs no extra round
				// trip.
				continueToken = owned.getString( INAPP_CONTINUATION_TOKEN );
			} while ( continueToken != null && continueToken.length() > 0 );

			if ( querySkuDetails ) {
				// Owned SKUs first, then moreItemSkus not already present; owned [a] with more [a,
				// b] gives [a, b].
				ArrayList<String> skus = new ArrayList<String>( inv.getAllOwnedSkus() );
				if ( moreItemSkus != null ) {
					for ( String sku : moreItemSkus ) {
						if ( !skus.contains( sku ) ) skus.add( sku );
					}
				}
				// With nothing to ask about, the details call is skipped entirely.
				if ( skus.size() > 0 ) {
					Bundle query = new Bundle();
					query.putStringArrayList( GET_SKU_DETAILS_ITEM_LIST, skus );
					Bundle details = mService.getSkuDetails( API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query );
					checkResponse( details, "Error querying product details." );
					for ( String json : details.getStringArrayList( RESPONSE_GET_SKU_DETAILS_LIST ) ) {
						inv.addSkuDetails( new SkuDetails( json ) );
					}
				}
			}
		} catch ( RemoteException e ) {
			// Both kinds of failure are rethrown as IabException, so callers handle a single
			// exception type.
			throw new IabException( IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory." );
		} catch ( JSONException e ) {
			throw new IabException( IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory." );
		}
		return inv;
	}

	/** Consumes an owned item, so that it can be bought again; anything but OK throws. */
	public void consume( Purchase purchase ) throws IabException {
		if ( purchase == null ) {
			// Null is reported as item-not-owned, code 8, and the service is not called.
			throw new IabException( BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Nothing to consume." );
		}
		try {
			int response = mService.consumePurchase( API_VERSION, mContext.getPackageName(), purchase.getToken() );
			if ( response != BILLING_RESPONSE_RESULT_OK ) {
				// The service's own code travels in the exception, e.g. 8 when the item is not
				// owned.
				throw new IabException( response, "Error consuming sku " + purchase.getSku() );
			}
			logDebug( "Successfully consumed sku: " + purchase.getSku() );
		} catch ( RemoteException e ) {
			throw new IabException( IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase );
		}
	}

	/**
	 * Asks the service for the item's buy intent and starts it under requestCode; the result
	 * arrives through handleActivityResult.
	 */
	public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener ) throws IabAsyncInProgressException {
		// A second launch before the first result arrives is refused without touching the first
		// flow's state.
		if ( mPurchaseListener != null ) {
			throw new IabAsyncInProgressException( "Can't launch the purchase of " + sku + ": another purchase is in progress." );
		}
		IabResult result;
		try {
			// The last argument is the developer payload, always empty here.
			Bundle buyIntentBundle = mService.getBuyIntent( API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "" );
			int response = getResponseCode( buyIntentBundle );
			if ( response == BILLING_RESPONSE_RESULT_OK ) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable( RESPONSE_BUY_INTENT );
				// Recorded before the intent starts, so a result that arrives quickly still finds
				// the pending flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
				return;
			}
			result = new IabResult( response, "Unable to buy item" );
		} catch ( IntentSender.SendIntentException e ) {
			// The listener was already stored before startIntentSenderForResult threw, so it is
			// cleared to allow a new launch.
			mPurchaseListener = null;
			result = new IabResult( IABHELPER_SEND_INTENT_FAILED, "Failed to send intent." );
		} catch ( RemoteException e ) {
			result = new IabResult( IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow" );
		}
		// Every failure path reaches here with a null purchase; on these paths no listener is left
		// pending.
		listener.onIabPurchaseFinished( result, null );
	}

	/**
	 * Finishes the purchase flow that waits for this request code; false for any other result.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		// False lets the caller offer the result to other handlers; a wrong request code leaves
		// the pending flow untouched.
		if ( mPurchaseListener == null || requestCode != mRequestCode ) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so the listener may launch another flow from inside its own
		// callback.
		mPurchaseListener = null;

		// Cancel or missing data is reported as -1005 whatever code the service may have sent.
		if ( resultCode != Activity.RESULT_OK || data == null ) {
			listener.onIabPurchaseFinished( new IabResult( IABHELPER_USER_CANCELLED, "User canceled." ), null );
			return true;
		}
		// Extras may be null, which getResponseCode reads as OK; verification then fails on the
		// missing data.
		int response = getResponseCode( data.getExtras() );
		String purchaseData = data.getStringExtra( RESPONSE_INAPP_PURCHASE_DATA );
		String signature = data.getStringExtra( RESPONSE_INAPP_SIGNATURE );
		// The order of checks is response code first, then signature, then JSON parsing, and the
		// listener is called exactly once.
		if ( response != BILLING_RESPONSE_RESULT_OK ) {
			listener.onIabPurchaseFinished( new IabResult( response, "Problem purchasing item." ), null );
		} else if ( !verifyPurchase( mSignatureBase64, purchaseData, signature ) ) {
			listener.onIabPurchaseFinished( new IabResult( IABHELPER_VERIFICATION_FAILED, "Signature verification failed." ), null );
		} else {
			try {
				listener.onIabPurchaseFinished( new IabResult( BILLING_RESPONSE_RESULT_OK, "Success" ), new Purchase( purchaseData ) );
			} catch ( JSONException e ) {
				listener.onIabPurchaseFinished( new IabResult( IABHELPER_BAD_RESPONSE, "Failed to parse purchase data." ), null );
			}
		}
		return true;
	}

	/**
	 * Whether signature is the SHA1withRSA signature of signedData under the base64 X.509 RSA
	 * public key; an empty or unparsable key, data or signature verifies nothing.
	 */
	public static boolean verifyPurchase( String base64PublicKey, String signedData, String signature ) {
		if ( isEmpty( base64PublicKey ) || isEmpty( signedData ) || isEmpty( signature ) ) {
			return false;
		}
		try {
			// The key is base64 of an X.509 SubjectPublicKeyInfo-encoded RSA key.
			PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic(
					new X509EncodedKeySpec( Base64.decode( base64PublicKey, Base64.DEFAULT ) ) );
			Signature sig = Signature.getInstance( "SHA1withRSA" );
			sig.initVerify( key );
			// Bytes are taken in the platform's default charset, which is UTF-8 on Android.
			sig.update( signedData.getBytes() );
			return sig.verify( Base64.decode( signature, Base64.DEFAULT ) );
		} catch ( Exception e ) {
			Log.e( LOG_TAG, "Purchase not verified: " + e );
			return false;
		}
	}

	/** A human-readable name for a response code. */
	public static String getResponseDesc( int code ) {
		// Codes without a case fall to Unknown, including all the helper's negative codes, e.g.
		// -1003 gives "-1003:Unknown".
		switch ( code ) {
			case BILLING_RESPONSE_RESULT_OK: return code + ":OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return code + ":User Canceled";
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return code + ":Billing Unavailable";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return code + ":Item not owned";
			default: return code + ":Unknown";
		}
	}

	// A bundle without a response code means OK.
	static int getResponseCode( Bundle b ) {
		// A null bundle or a missing key both end up as OK.
		Object o = b == null ? null : b.get( RESPONSE_CODE );
		// Accepting any Number covers a code stored as an Integer or as a Long.
		return o instanceof Number ? ( (Number) o ).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Throws with the bundle's code and the caller's message; OK and a missing code pass.
	 */
	static void checkResponse( Bundle b, String message ) throws IabException {
		int response = getResponseCode( b );
		if ( response != BILLING_RESPONSE_RESULT_OK ) {
			throw new IabException( response, message );
		}
	}

	static boolean isEmpty( String s ) {
		return s == null || s.length() == 0;
	}

	/**
	 * Debug output appears only after enableDebugLogging(true); warnings are always logged.
	 */
	void logDebug( String msg ) {
		if ( mDebugLog ) Log.d( LOG_TAG, msg );
	}

	void logWarn( String msg ) {
		Log.w( LOG_TAG, "In-app billing warning: " + msg );
	}
}
