package com.cyrerio.inappbilling.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the known product details, both keyed by SKU.
 */
public class Inventory {
	/**
	 * The insertion order of these maps is the order the service reported, and a second entry for
	 * the same SKU replaces the first.
	 */
	Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails( String sku ) { return mSkuMap.get( sku ); }

	/** Null when the SKU is not owned. */
	public Purchase getPurchase( String sku ) { return mPurchaseMap.get( sku ); }

	/** The SKUs that have details. */
	public List<String> getAllSkus() { return new ArrayList<String>( mSkuMap.keySet() ); }

	public List<String> getAllOwnedSkus() { return new ArrayList<String>( mPurchaseMap.keySet() ); }

	void addSkuDetails( SkuDetails d ) { mSkuMap.put( d.getSku(), d ); }

	void addPurchase( Purchase p ) { mPurchaseMap.put( p.getSku(), p ); }
}
