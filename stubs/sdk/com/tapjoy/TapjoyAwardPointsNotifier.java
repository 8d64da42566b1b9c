package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of awarded points.
 */
public interface TapjoyAwardPointsNotifier {
	public void getAwardPointsResponse(String currencyName, int pointTotal);

	public void getAwardPointsResponseFailed(String error);
}
