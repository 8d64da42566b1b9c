package com.cyrerio.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: the purchase JSON and its signature.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase( String jsonPurchaseInfo, String signature ) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject( jsonPurchaseInfo );
		mSku = o.optString( "productId" );
		mDeveloperPayload = o.optString( "developerPayload" );
		mToken = o.optString( "purchaseToken" );
	}

	public String getSku() { return mSku; }

	public String getDeveloperPayload() { return mDeveloperPayload; }

	public String getToken() { return mToken; }

	public String getOriginalJson() { return mOriginalJson; }

	public String getSignature() { return mSignature; }

	public String toString() { return "Purchase: " + mOriginalJson; }
}
