package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt): after startWithAppId it caches
 * and shows interstitials, rewarded videos and "more apps" pages per location and tells the
 * delegate as the SDK would. Every location has an ad unless a test's own call to setNoAd says
 * otherwise.
 */
public class Chartboost {
	/** The reward of one rewarded video, as set on the service's dashboard. */
	static final int REWARD = 10;

	private static ChartboostDelegate delegate = new ChartboostDelegate() {};
	private static boolean started = false;
	private static boolean autoCache = false;
	private static final Set<String> cached = new HashSet<String>();
	private static final Set<String> noAd = new HashSet<String>();

	/** Starts the app's session, with no ad cached yet. */
	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = true;
		autoCache = false;
		cached.clear();
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void setAutoCacheAds(boolean autoCacheAds) {
		autoCache = autoCacheAds;
	}

	public static void cacheInterstitial(String location) {
		cache("Interstitial", location);
	}

	public static void cacheRewardedVideo(String location) {
		cache("RewardedVideo", location);
	}

	public static boolean hasRewardedVideo(String location) {
		return cached.contains("RewardedVideo/" + location);
	}

	public static void showInterstitial(String location) {
		show("Interstitial", location);
	}

	public static void showRewardedVideo(String location) {
		show("RewardedVideo", location);
	}

	public static void showMoreApps(String location) {
		show("MoreApps", location);
	}

	/** For tests: whether the service has no ad for the location. */
	public static void setNoAd(String location, boolean none) {
		if (none) {
			noAd.add(location);
		} else {
			noAd.remove(location);
		}
	}

	private static boolean cache(String kind, String location) {
		if (!started) {
			return false;
		}
		if (noAd.contains(location)) {
			event("didFailToLoad" + kind, location, CBError.CBImpressionError.NO_AD_FOUND);
			return false;
		}
		if (cached.add(kind + "/" + location)) {
			event("didCache" + kind, location);
		}
		return true;
	}

	private static void show(String kind, String location) {
		if (!cache(kind, location)) {
			return;
		}
		event("didDisplay" + kind, location);
		if (kind.equals("RewardedVideo")) {
			delegate.didCompleteRewardedVideo(location, REWARD);
		}
		// Dismiss and close follow display at once here, while the SDK sends them only when the
		// user closes the ad, so nothing can happen while it is shown.
		event("didDismiss" + kind, location);
		event("didClose" + kind, location);
		cached.remove(kind + "/" + location);
		if (autoCache) {
			cache(kind, location);
		}
	}

	private static void event(String name, Object... args) {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		try {
			ChartboostDelegate.class.getMethod(name, types).invoke(delegate, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
