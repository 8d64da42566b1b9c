package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3.x's AsyncFacebookRunner: logging out ends the session, and a
 * photo posted to me/photos within a session gets a new id. It answers at once, on the caller's
 * thread.
 */
public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(Context context, RequestListener listener, Object state) {
		facebook.endSession();
		listener.onComplete("true", state);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		if (!facebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError("An active access token must be used.", "OAuthException", 2500), state);
		} else if (graphPath.equals("me/photos") && "POST".equals(httpMethod) && parameters.getByteArray("photo") != null) {
			listener.onComplete("{\"id\":\"" + Math.abs(UUID.randomUUID().getMostSignificantBits()) + "\"}", state);
		} else {
			listener.onFacebookError(new FacebookError("Unsupported request: " + httpMethod + " " + graphPath, "GraphMethodException", 100), state);
		}
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
