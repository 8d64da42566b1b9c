package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's errors: only what MACHA's delegate and the Chartboost
 * stand-in use.
 */
public class CBError {
	public enum CBImpressionError {
		/**
		 * The SDK lists more impression errors; only this one exists here.
		 */
		NO_AD_FOUND
	}

	public enum CBClickError {
	}
}
