package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of points earned.
 */
public interface TapjoyEarnedPointsNotifier {
	public void earnedTapPoints(int amount);
}
