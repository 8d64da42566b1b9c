/*
 * Parses one product's JSON, as returned by getSkuDetails, into read-only fields. optString and
 * optLong turn a missing field into "" or 0 instead of failing, while JSON that cannot be parsed
 * at all makes the constructor throw JSONException. IabHelper stores each result in an Inventory
 * keyed by its SKU.
 */
package com.cyrerio.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as getSkuDetails reports them.
 */
public class SkuDetails {
	String mSku;
	String mType;
	String mPrice;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;
	String mTitle;
	String mDescription;

	public SkuDetails( String jsonSkuDetails ) throws JSONException {
		JSONObject o = new JSONObject( jsonSkuDetails );
		mSku = o.optString( "productId" );
		mType = o.optString( "type" );
		mPrice = o.optString( "price" );
		// Micros are millionths of the currency unit, so 990000 means 0.99.
		mPriceAmountMicros = o.optLong( "price_amount_micros" );
		mPriceCurrencyCode = o.optString( "price_currency_code" );
		mTitle = o.optString( "title" );
		mDescription = o.optString( "description" );
	}

	public String getSku() { return mSku; }

	public String getType() { return mType; }

	public String getPrice() { return mPrice; }

	public long getPriceAmountMicros() { return mPriceAmountMicros; }

	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

	public String getTitle() { return mTitle; }

	public String getDescription() { return mDescription; }
}
