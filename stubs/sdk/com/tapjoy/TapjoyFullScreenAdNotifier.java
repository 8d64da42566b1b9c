package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of full-screen ads.
 */
public interface TapjoyFullScreenAdNotifier {
	public void getFullScreenAdResponse();

	public void getFullScreenAdResponseFailed(int error);
}
