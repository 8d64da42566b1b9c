package com.cyrerio.snb;

/**
 * Receives the finished incoming requests of the namespace it is registered for with
 * SNB.addListener.
 */
public interface SNBListenerInterface {
	public void receiveSNBRequest(SNBRequest request);
}
