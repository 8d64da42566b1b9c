package com.adsdk.sdk;

/**
 * Stand-in for the MobFox SDK's loaded ad.
 */
public class Ad {
	private final String publisherId;
	private final int number;

	Ad(String publisherId, int number) {
		this.publisherId = publisherId;
		this.number = number;
	}

	@Override
	public String toString() {
		return "Ad " + number + " for " + publisherId;
	}
}
