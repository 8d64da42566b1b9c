package com.adsdk.sdk.banner;

/**
 * Stand-in for the MobFox SDK's banner view: Mobfox only names the type.
 */
public class AdView {
}
