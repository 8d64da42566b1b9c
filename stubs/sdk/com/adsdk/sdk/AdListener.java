package com.adsdk.sdk;

/**
 * Stand-in for the MobFox SDK's ad listener.
 */
public interface AdListener {
	public void noAdFound();

	public void adLoadSucceeded(Ad ad);

	public void adShown(Ad ad, boolean fullscreen);

	public void adClosed(Ad ad, boolean completed);

	public void adClicked();
}
