package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate: every event that MACHA's delegate handles, doing
 * nothing by default.
 */
public abstract class ChartboostDelegate {
	/**
	 * Lacks the SDK's shouldDisplay checks, so no delegate can stop an ad here.
	 */
	public void didCacheInPlay(String location) {}
	public void didCacheInterstitial(String location) {}
	public void didCacheMoreApps(String location) {}
	public void didCacheRewardedVideo(String location) {}
	public void didClickInterstitial(String location) {}
	public void didClickMoreApps(String location) {}
	public void didClickRewardedVideo(String location) {}
	public void didCloseInterstitial(String location) {}
	public void didCloseMoreApps(String location) {}
	public void didCloseRewardedVideo(String location) {}
	public void didCompleteRewardedVideo(String location, int reward) {}
	public void didDismissInterstitial(String location) {}
	public void didDismissMoreApps(String location) {}
	public void didDismissRewardedVideo(String location) {}
	public void didDisplayInterstitial(String location) {}
	public void didDisplayMoreApps(String location) {}
	public void didDisplayRewardedVideo(String location) {}
	public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {}
	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {}
	public void didFailToRecordClick(String location, CBError.CBClickError error) {}
}
