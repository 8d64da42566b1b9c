package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error reported by the Graph API.
 */
public class FacebookError extends RuntimeException {
	private final String errorType;

	/**
	 * The SDK also keeps the code for getErrorCode; here it is only in the message.
	 */
	public FacebookError(String message, String errorType, int errorCode) {
		super(message + " (" + errorCode + ")");
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
