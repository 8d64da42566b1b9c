package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x's Facebook class (a sign-in service, not rebuilt): signing in
 * opens a session with a new access token without leaving the app, and dialogs complete with an
 * id for what they did. Only a test's own call to failNext makes the next sign-in or dialog end
 * otherwise.
 */
public class Facebook {
	public static final String CANCEL = "cancel";
	public static final String ERROR = "error";
	public static final String SERVICE_ERROR = "service_error";

	private static String nextOutcome = null;

	private final String appId;
	private String accessToken = null;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** For tests: the next sign-in or dialog ends with CANCEL, ERROR or SERVICE_ERROR. */
	public static void failNext(String outcome) {
		nextOutcome = outcome;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (failed(listener, "oauth")) {
			return;
		}
		accessToken = UUID.randomUUID().toString().replace("-", "");
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Any token counts as valid here, since this stub sets no expiry, unlike the SDK, which also
	 * checks the token's expiry time.
	 */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** The sign-in never leaves the app, so no activity result is left to finish. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (failed(listener, action)) {
			return;
		}
		Bundle values = new Bundle();
		values.putString(action.equals("apprequests") ? "request" : "post_id", appId + "_" + UUID.randomUUID().getMostSignificantBits());
		listener.onComplete(values);
	}

	void endSession() {
		accessToken = null;
	}

	private static boolean failed(DialogListener listener, String action) {
		String outcome = nextOutcome;
		nextOutcome = null;
		if (CANCEL.equals(outcome)) {
			listener.onCancel();
		} else if (ERROR.equals(outcome)) {
			listener.onError(new DialogError("The dialog could not be loaded.", -2, "https://m.facebook.com/dialog/" + action));
		} else if (SERVICE_ERROR.equals(outcome)) {
			listener.onFacebookError(new FacebookError("The service refused the " + action + " dialog.", "OAuthException", 200));
		}
		return outcome != null;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
