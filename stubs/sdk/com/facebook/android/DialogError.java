package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's dialog error.
 */
public class DialogError extends Throwable {
	/**
	 * The SDK keeps the code and URL apart behind getters; here both only join the message.
	 */
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message + " (" + errorCode + ", " + failingUrl + ")");
	}
}
