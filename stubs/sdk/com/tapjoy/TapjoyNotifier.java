package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of the point balance.
 */
public interface TapjoyNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);

	public void getUpdatePointsFailed(String error);
}
