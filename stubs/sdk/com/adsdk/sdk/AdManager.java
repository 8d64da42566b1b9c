package com.adsdk.sdk;

import android.content.Context;

/**
 * Stand-in for the MobFox SDK's video ad manager (an ad service, not rebuilt): a request loads an
 * ad for any publisher id that is not empty, and showing plays the loaded ad to its end once.
 */
public class AdManager {
	private final String publisherId;
	private AdListener listener;
	private Ad loaded = null;
	private int requests = 0;

	/**
	 * Only the publisher id is kept; the request URL and location flag are ignored.
	 */
	public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
		this.publisherId = publisherId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd() {
		if (publisherId == null || publisherId.length() == 0) {
			listener.noAdFound();
			return;
		}
		loaded = new Ad(publisherId, ++requests);
		listener.adLoadSucceeded(loaded);
	}

	public void showAd() {
		Ad ad = loaded;
		if (ad == null) {
			listener.noAdFound();
			return;
		}
		loaded = null;
		listener.adShown(ad, true);
		listener.adClosed(ad, true);
	}
}
