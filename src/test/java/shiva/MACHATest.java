/*
 * Drives the MACHA ad plug-in through its static entry points and checks the SNB messages it sends
 * to the engine in the com.cyrerio.macha namespace. The expected messages are built by event and
 * shown. Several tests index into the call list, so they depend on the exact number and order of
 * messages that each plug-in call produces.
 */
package shiva;

import static org.junit.Assert.assertEquals;

import com.chartboost.sdk.Chartboost;
import com.cyrerio.macha.android.MACHA;

import org.junit.Test;

import java.util.List;

public class MACHATest extends GameTest {
	private static String event(String action) {
		return "SNB com.cyrerio.macha {sAction=" + action + ", sError=, sLocation=Default}";
	}

	/**
	 * The three messages of a fully shown ad, in order: display, dismiss, close. For example,
	 * shown("MoreApps") gives didDisplayMoreApps, didDismissMoreApps and didCloseMoreApps.
	 */
	private static List<String> shown(String kind) {
		return List.of(event("didDisplay" + kind), event("didDismiss" + kind), event("didClose" + kind));
	}

	@Test
	public void onInitializeCachesAnInterstitialAndARewardedVideo() {
		MACHA.onInitialize("ignored", "ignored");
		assertEquals(List.of(event("didCacheInterstitial"), event("didCacheRewardedVideo")), calls());
	}

	@Test
	public void onLoadInterstitialAlternatesRewardedVideoAndInterstitial() {
		MACHA.onInitialize(null, null);
		MACHA.onLoadInterstitial();
		MACHA.onLoadInterstitial();
		MACHA.onLoadInterstitial();
		// Indexes 0 and 1 hold the two cache messages of onInitialize. The first load's rewarded
		// video takes indexes 2 to 6 (display, a reward of 10, dismiss, close, re-cache) and the
		// second load's interstitial takes 7 to 9. The third load's video display is expected at
		// 11.
		List<String> calls = calls();
		assertEquals(List.of(event("didDisplayRewardedVideo"), "SNB com.cyrerio.macha {nReward=10.0, sAction=didCompleteRewardedVideo}",
				event("didDismissRewardedVideo"), event("didCloseRewardedVideo"), event("didCacheRewardedVideo")), calls.subList(2, 7));
		assertEquals(shown("Interstitial"), calls.subList(7, 10));
		assertEquals(event("didDisplayRewardedVideo"), calls.get(11));
	}

	@Test
	public void withoutACachedVideoAnInterstitialComesAndTheNextCallTriesAVideo() {
		// There is no onInitialize here. The first load is expected to show an interstitial, and
		// after the explicit cacheRewardedVideo the second load's video display is expected at
		// index 5.
		MACHA.onLoadInterstitial();
		Chartboost.cacheRewardedVideo("Default");
		MACHA.onLoadInterstitial();
		List<String> calls = calls();
		assertEquals(event("didDisplayInterstitial"), calls.get(1));
		assertEquals(event("didDisplayRewardedVideo"), calls.get(5));
	}

	@Test
	public void theLoadCallsShowTheirAdsAndReportAMissingOne() {
		MACHA.onLoadJustInterstitial();
		MACHA.onLoadRewardedVideo();
		MACHA.onLoadMoreApps();
		Chartboost.setNoAd("Default", true);
		try {
			MACHA.onLoadRewardedVideo();
		} finally {
			Chartboost.setNoAd("Default", false);
		}
		List<String> calls = calls();
		assertEquals(shown("Interstitial"), calls.subList(1, 4));
		assertEquals(event("didDisplayRewardedVideo"), calls.get(5));
		assertEquals(shown("MoreApps"), calls.subList(10, 13));
		assertEquals("SNB com.cyrerio.macha {sAction=didFailToLoadRewardedVideo, sError=NO_AD_FOUND, sLocation=Default}", calls.get(13));
	}

	@Test
	public void onHasRewardedVideoTellsWhetherOneIsCached() {
		MACHA.onHasRewardedVideo();
		Chartboost.cacheRewardedVideo("Default");
		MACHA.onHasRewardedVideo();
		List<String> calls = calls();
		assertEquals("SNB com.cyrerio.macha {bHasRewardedVideo=0, sAction=hasRewardedVideo}", calls.get(0));
		assertEquals("SNB com.cyrerio.macha {bHasRewardedVideo=1, sAction=hasRewardedVideo}", calls.get(2));
	}
}
