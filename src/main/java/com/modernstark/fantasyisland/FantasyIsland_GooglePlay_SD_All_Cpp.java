/*
 * Connects the plug-in singletons to the activity's lifecycle. onCreate gives each plug-in the
 * activity and sets an empty RelativeLayout as the content view, which TapJoy also receives.
 * Activity results go to billing and MAFA, pauses and resumes go to Vungle, and onDestroy shuts
 * billing and notifications down.
 */
package com.modernstark.fantasyisland;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.cyrerio.inappbilling.InAppBilling;
import com.cyrerio.macha.android.MACHA;
import com.cyrerio.mafa.android.MAFA;
import com.cyrerio.mafl.FlurryWrapper;
import com.cyrerio.majoynaise.android.TapJoyWrapper;
import com.cyrerio.malo.LocalNotificationWrapper;
import com.cyrerio.mask.android.MASK;
import com.cyrerio.maweb.android.MAWEB;
import com.cyrerio.mobfox.android.Mobfox;
import com.cyrerio.vungle.android.Vungle;
import com.vungle.sdk.VunglePub;

/**
 * The game's activity: it creates the plug-ins and hands them the activity's events.
 */
public class FantasyIsland_GooglePlay_SD_All_Cpp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);

		// Billing also receives the saved state, which is null on a first start.
		InAppBilling.getInstance().onCreate(this, savedInstanceState);
		MACHA.getInstance().init(this);
		MAFA.getInstance().init(this);
		FlurryWrapper.getInstance().initWrapper(this);
		// The Handler is created on the UI thread, where onCreate runs, so TapJoy's posts through
		// it run on that thread.
		TapJoyWrapper.getInstance().initWrapper(this, new Handler(), layout);
		LocalNotificationWrapper.getInstance().initWrapper(this);
		MASK.getInstance().init(this);
		MAWEB.getInstance().init(this);
		Mobfox.getInstance().init(this);
		Vungle.getInstance().init(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both plug-ins receive every result, whatever its request code.
		InAppBilling.getInstance().handleActivityResult(requestCode, resultCode, data);
		MAFA.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Vungle's plug-in object is never started as an activity, so the game's pauses and resumes
	 * reach the Vungle SDK from here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		VunglePub.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VunglePub.onResume();
	}

	@Override
	protected void onDestroy() {
		// The plug-ins release their bound services before the activity's own teardown; the tests
		// check that each unbinds.
		InAppBilling.getInstance().onDestroy();
		LocalNotificationWrapper.getInstance().shutdown();
		super.onDestroy();
	}
}
