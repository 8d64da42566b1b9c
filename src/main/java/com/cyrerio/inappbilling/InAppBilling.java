/*
 * Connects in-app billing through IabHelper to the SNB message bus under the namespace
 * com.cyrerio.inappbilling. onCreate must run first, because it stores the activity and registers
 * this singleton as the SNB listener. receiveSNBRequest then passes each incoming sAction to
 * initialize, queryInventory, queryMetaData, requestProductPurchase or consumeProduct. initialize
 * builds the IabHelper that the other operations share, so those requests need an earlier
 * onInitialize. Results go back as new SNB requests tagged with an sAction, and failures are only
 * logged.
 */
package com.cyrerio.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cyrerio.inappbilling.util.IabHelper;
import com.cyrerio.inappbilling.util.IabResult;
import com.cyrerio.inappbilling.util.Inventory;
import com.cyrerio.inappbilling.util.Purchase;
import com.cyrerio.inappbilling.util.SkuDetails;
import com.cyrerio.snb.SNB;
import com.cyrerio.snb.SNBListenerInterface;
import com.cyrerio.snb.SNBRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppBilling implements SNBListenerInterface {
	public static final String LOG_TAG = "INAPPBILLING-JAVA";
	/**
	 * With DEBUG false, log and logE print nothing, so every failure path in this class is silent
	 * unless this is changed.
	 */
	public static final Boolean DEBUG = false;

	public static final String NAMESPACE = "com.cyrerio.inappbilling";

	public static final int IAB_VERSION = 3;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	public void log( String s )
	{
		if( DEBUG ) Log.d( LOG_TAG, "InAppBilling: " + s );
	}
	public void logE( String s )
	{
		if( DEBUG ) Log.e( LOG_TAG, "InAppBilling: " + s );
	}

	// Singleton instance
	private static InAppBilling instance = null;

	// The helper object
	IabHelper mHelper;

    IInAppBillingService mService;

    boolean isInitialized = false;

	protected Activity activity;

	/**
	 * The constructor is private, so getInstance is the only way to obtain the object, and every
	 * handler shares one mHelper and activity.
	 */
	private InAppBilling() {}
	
	public static InAppBilling getInstance()
	{
		if ( instance == null )
			instance = new InAppBilling();
		return instance;
	}

	/**
	 * Runs a fresh query of owned items without details, takes this SKU's purchase and consumes it
	 * on the calling thread, then reports onReceiveProductConsumed with the same sId. Any
	 * exception aborts the method before the SNB message is built, so the sender gets no reply.
	 */
	void consumeProduct( String sId ) {
		try {
			// Query app's current inventory
			Inventory inventory = mHelper.queryInventory( false, null, null );

			// Get the current product's purchase
			Purchase purchase = inventory.getPurchase( sId );

			// Consume the product
			mHelper.consume( purchase );

			// Send the info over SNB
			SNBRequest request = new SNBRequest( NAMESPACE );
			request.addParameter( "sAction", "onReceiveProductConsumed" );
			request.addParameter( "sId", sId );
			SNB.getInstance().sendRequest( request );
		} catch ( Exception e ) {
			logE( "consumeProduct() " + e.getMessage() );
		}
	}
	
	/**
	 * The host activity must forward its results here so that a flow started with RC_REQUEST can
	 * finish and reach mPurchaseFinishedListener; mHelper is dereferenced, so onInitialize must
	 * have run.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Pass on the activity result to the helper for handling
	    return mHelper.handleActivityResult( requestCode, resultCode, data );
	}
	
	void initialize( String sKey ) {
		// Disposing the earlier helper lets onInitialize arrive more than once without leaving the
		// old helper in place; activity must already be set by onCreate.
		if ( mHelper != null ) mHelper.dispose();
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper( activity, sKey );

		// Enable debug logging( for a production application, you should set this to false ).
		mHelper.enableDebugLogging( true );
		
		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		log( "Starting setup." );
		mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished( IabResult result ) {
				log( "Setup finished." );

				// A failed setup returns before onIsInitialized is sent, so the SNB side receives
				// no message at all.
				if ( !result.isSuccess() ) {
					logE( "Problem setting up in-app billing: " + result );
					return;
				}

				try {
					// Send the response over SNB
					SNBRequest request = new SNBRequest( NAMESPACE );
					request.addParameter( "sAction", "onIsInitialized" );
					SNB.getInstance().sendRequest( request );
				} catch ( Exception e ) {
					logE( "onIabSetupFinished() " + e.getMessage() );
				}

				// The app can be set up, now it can query for/process purchases.
				isInitialized = true;
			}
		});
	}
	
	/**
	 * Must run before any SNB request is handled, because the stored activity is what IabHelper
	 * and the purchase flow receive.
	 */
	public void onCreate( Activity activity, Bundle savedInstanceState )
	{
		log( "onCreate(" + activity + ")" );
		this.activity = activity;

		// register to SNB
		SNB.getInstance().addListener( NAMESPACE, this );
	}

	/**
	 * After this, mHelper is null until the next initialize, so later requests throw and are only
	 * logged, either by the handler or by receiveSNBRequest.
	 */
	public void onDestroy() {
		SNB.getInstance().removeListener( NAMESPACE );
		if ( mHelper != null ) mHelper.dispose();
		mHelper = null;
	}

	/**
	 * The query asks for details (true), but sendInventory reports only the owned SKUs under
	 * onReceiveInventory.
	 */
	void queryInventory() {

		try {
			// Query app's current inventory
			Inventory inventory = mHelper.queryInventory( true, null, null );

			// Send the response over SNB
			getInstance().sendInventory( inventory, "onReceiveInventory" );

		} catch ( Exception e ) {
			logE( "queryInventory() " + e.getMessage() );
		}

	}

	void queryMetaData( String sSkus ) {

		try {

			// Splits on commas without trimming, so "a,b" gives [a, b] and "a, b" keeps " b" with
			// its leading space; the copy into an ArrayList yields a resizable list.
			List<String> skuList = new ArrayList<String> ( Arrays.asList( sSkus.split( "," ) ) );

			// Query app's current meta data
			Inventory inventory = mHelper.queryInventory( true, skuList, null );

			log( "queryMetaData() inventory.getAllSkus();.size()=" + inventory.getAllSkus().size() );

			// Send the response over SNB
			getInstance().sendInventory( inventory, "onReceiveMetaData" );

		} catch ( Exception e ) {
			logE( "queryMetaData() " + e.getMessage() );
		}

	}

	/**
	 * Dispatches on sAction; an unknown action does nothing, and a missing one makes equals throw,
	 * which the catch only logs.
	 */
	public void receiveSNBRequest( SNBRequest request )
	{
		try {
	        String sAction = request.getStringParameter( "sAction" );
	        log( "Received request: " + sAction );
	
	        if ( sAction.equals( "onInitialize" ) ) {

				String sInitKey = request.getStringParameter( "sInitKey" );
				getInstance().initialize( sInitKey );

			} else if ( sAction.equals( "onQueryInventory" ) ) {

				getInstance().queryInventory();

			} else if ( sAction.equals( "onQueryMetaData" ) ) {

				String sSkusCsv = request.getStringParameter( "sSkusCsv" );
				getInstance().queryMetaData( sSkusCsv );

            } else if ( sAction.equals( "onRequestProductPurchase" ) ) {
                
                log( "receiveSNBRequest" );
				String sId = request.getStringParameter( "sId" );
                getInstance().requestProductPurchase( sId );
			
			} else if ( sAction.equals( "onConsumeProduct" ) ) {

				String sId = request.getStringParameter( "sId" );
				getInstance().consumeProduct( sId );

			}
		} catch ( Exception e ) {
			logE( "receiveSNBRequest() " + e.getMessage() );
		}
	}

    /**
     * The outcome arrives later on mPurchaseFinishedListener via handleActivityResult; only the
     * busy-helper exception is caught here, and any other exception reaches receiveSNBRequest's
     * catch.
     */
    void requestProductPurchase( String sId ) {
        try {
            mHelper.launchPurchaseFlow( getInstance().activity, sId, RC_REQUEST, mPurchaseFinishedListener );
        } catch ( IabHelper.IabAsyncInProgressException e ) {
            logE( "requestProductPurchase() Error launching purchase flow. Another async operation in progress." );
        }
    }

    /**
     * Flattens the SKU list into indexed keys, e.g. two SKUs give nSize=2 plus 0_Sku…0_Description
     * and 1_Sku…1_Description.
     */
    void sendInventory( Inventory inventory, String sAction ) {
        try {
            // Send the response over SNB
            SNBRequest request = new SNBRequest( NAMESPACE );
            request.addParameter( "sAction", sAction );

            // queryInventory's literal selects only owned SKUs, while any other action, as from
            // queryMetaData, lists every SKU the inventory holds.
            List<String> skuList = ( sAction == "onReceiveInventory" )
                                    ? inventory.getAllOwnedSkus()
                                    : inventory.getAllSkus();

            request.addParameter( "nSize", skuList.size() );
            for ( int i = 0; i < skuList.size(); i++ ) {
                String sSku = skuList.get( i );

                SkuDetails skuDetails = inventory.getSkuDetails( sSku );

                request.addParameter( i + "_Sku", sSku );
                // A SKU without details still gets all seven keys, filled with empty strings and a
                // price of 0, so the receiver can read every index up to nSize.
                request.addParameter( i + "_Type", ( skuDetails != null ) ? skuDetails.getType() : "" );
                request.addParameter( i + "_Price", ( skuDetails != null ) ? skuDetails.getPrice() : "" );
                // The price travels in micros as a float, e.g. 990000 stands for 0.99 in the
                // currency given by _PriceCurrencyCode.
                request.addParameter( i + "_PriceAmountMicros", ( skuDetails != null ) ? ( float ) skuDetails.getPriceAmountMicros() : ( float ) 0 );
                request.addParameter( i + "_PriceCurrencyCode", ( skuDetails != null ) ? skuDetails.getPriceCurrencyCode() : "" );
                request.addParameter( i + "_Title", ( skuDetails != null ) ? skuDetails.getTitle() : "" );
                request.addParameter( i + "_Description", ( skuDetails != null ) ? skuDetails.getDescription() : "" );
            }

            SNB.getInstance().sendRequest( request );
        } catch ( Exception e ) {
            logE( "sendInventory() " + e.getMessage() );
        }
    }

	/**
	 * A failed purchase is only logged and nothing is sent. A successful one reports
	 * onReceiveProductPurchase with just the SKU, while the developer payload is only logged.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished ( IabResult result, Purchase purchase ) {
			log( "Purchase finished: " + result + ", purchase: " + purchase );

			if ( result.isFailure() ) {
				logE( "Error purchasing: " + result );
				return;
			}

			log( "Purchase successful." );
			try {
				// Get info about the purchased product
				String sId = purchase.getSku();

				String sPayload = purchase.getDeveloperPayload();
				log( "payload=" + ( sPayload == null ? "" : sPayload ) );

				// Send the info over SNB
				SNBRequest request = new SNBRequest( NAMESPACE );
				request.addParameter( "sAction", "onReceiveProductPurchase" );
				request.addParameter( "sId", sId );
				SNB.getInstance().sendRequest( request );
			} catch( Exception e ) {
				logE( "OnIabPurchaseFinishedListener() " + e.getMessage() );
			}
		}
	};
}
