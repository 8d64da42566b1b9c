package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the Tapjoy SDK's notifier of display ads.
 */
public interface TapjoyDisplayAdNotifier {
	public void getDisplayAdResponse(View view);

	public void getDisplayAdResponseFailed(String error);
}
