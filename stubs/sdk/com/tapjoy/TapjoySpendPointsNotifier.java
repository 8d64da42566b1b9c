package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of spent points.
 */
public interface TapjoySpendPointsNotifier {
	public void getSpendPointsResponse(String currencyName, int pointTotal);

	public void getSpendPointsResponseFailed(String error);
}
