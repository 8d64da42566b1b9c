package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of videos.
 */
public interface TapjoyVideoNotifier {
	public void videoStart();

	public void videoComplete();

	public void videoError(int statusCode);
}
