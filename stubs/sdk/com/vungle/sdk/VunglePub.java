package com.vungle.sdk;

import android.content.Context;

/**
 * Stand-in for the Vungle video ad SDK (an ad service, not rebuilt): once initialised it always
 * has a video, which plays to its end at once, telling the listener as the SDK would.
 */
public class VunglePub {
	/** Length of the stand-in's video, in seconds. */
	static final double VIDEO_SECONDS = 15.0;

	private static boolean initialized = false;
	private static boolean soundEnabled = true;
	private static boolean paused = false;
	private static EventListener eventListener = null;

	public static interface EventListener {
		public void onVungleView(double secondsWatched, double totalAdDuration);

		public void onVungleAdStart();

		public void onVungleAdEnd();
	}

	public static void init(Context context, String appId) {
		initialized = true;
	}

	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	/**
	 * Here a video is ready straight after init, whereas the SDK must first download an ad.
	 */
	public static boolean isVideoAvailable() {
		return initialized;
	}

	public static boolean displayAdvert() {
		return play();
	}

	public static boolean displayIncentivizedAdvert(boolean showCloseButton) {
		return play();
	}

	public static boolean displayIncentivizedAdvert(String name, boolean showCloseButton) {
		return play();
	}

	public static boolean getSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void onPause() {
		paused = true;
	}

	public static void onResume() {
		paused = false;
	}

	private static boolean play() {
		if (!isVideoAvailable() || paused) {
			return false;
		}
		if (eventListener != null) {
			eventListener.onVungleAdStart();
			eventListener.onVungleView(VIDEO_SECONDS, VIDEO_SECONDS);
			eventListener.onVungleAdEnd();
		}
		return true;
	}
}
