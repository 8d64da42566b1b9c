package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's notifier of the connect request.
 */
public interface TapjoyConnectNotifier {
	public void connectSuccess();

	public void connectFail();
}
