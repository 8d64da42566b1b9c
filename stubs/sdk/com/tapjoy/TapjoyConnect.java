package com.tapjoy;

import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK's connection (an ad and currency service, not rebuilt): it holds
 * the user's balance in one currency, opens the offer wall as an activity, and prints each
 * completed action that it records.
 */
public class TapjoyConnect {
	/** The app's currency, as set on the service's dashboard. */
	static final String CURRENCY = "Tap Points";

	private static TapjoyConnect instance = null;

	private final Context context;
	private final String appId;
	private boolean connected = false;
	/**
	 * The balance lives only in this object and starts at zero; the SDK keeps it on Tapjoy's
	 * servers.
	 */
	private int points = 0;

	private TapjoyConnect(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		instance = new TapjoyConnect(context, appId);
		if (appId == null || appId.length() == 0 || secretKey == null || secretKey.length() == 0) {
			notifier.connectFail();
			return;
		}
		instance.connected = true;
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	// The stand-in serves no display ads, videos or full-screen ads.
	public void enableDisplayAdAutoRefresh(boolean enable) {
	}

	public void cacheVideos() {
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
	}

	public void actionComplete(String actionId) {
		if (connected) {
			System.out.println("Tapjoy: action " + actionId + " completed for app " + appId);
		}
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		if (!connected) {
			notifier.getUpdatePointsFailed("Not connected to Tapjoy.");
			return;
		}
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		if (!connected || amount <= 0) {
			notifier.getAwardPointsResponseFailed("Failed to award " + amount + " " + CURRENCY + ".");
			return;
		}
		points += amount;
		notifier.getAwardPointsResponse(CURRENCY, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (!connected || amount <= 0 || amount > points) {
			notifier.getSpendPointsResponseFailed("Failed to spend " + amount + " of " + points + " " + CURRENCY + ".");
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, points);
	}

	public void showOffers() {
		Intent offers = new Intent().setClassName(context, "com.tapjoy.TJCOffers");
		offers.putExtra("app_id", appId);
		offers.putExtra("points", points);
		context.startActivity(offers);
	}

	public void showFullScreenAd() {
	}
}
