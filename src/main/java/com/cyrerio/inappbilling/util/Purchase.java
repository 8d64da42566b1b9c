package com.cyrerio.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it in the purchase JSON, whose signature IabHelper has verified.
 */
public class Purchase {
	String mOriginalJson;
	String mSku;
	String mToken;
	String mDeveloperPayload;

	public Purchase( String jsonPurchaseInfo ) throws JSONException {
		// The JSON is kept exactly as given, because that text is what the signature covers.
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject( jsonPurchaseInfo );
		// A missing field reads as an empty string. Only malformed JSON throws.
		mSku = o.optString( "productId" );
		mDeveloperPayload = o.optString( "developerPayload" );
		mToken = o.optString( "purchaseToken" );
	}

	public String getSku() { return mSku; }

	public String getDeveloperPayload() { return mDeveloperPayload; }

	public String getToken() { return mToken; }

	public String toString() { return "Purchase: " + mOriginalJson; }
}
