package com.cyrerio.inappbilling.util;

/**
 * The outcome of a billing operation: a response code (Play's own, 0 for OK, or one of
 * IabHelper's negative codes) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult( int response, String message ) {
		mResponse = response;
		// The message carries its code, for example "Setup successful. (response: 0:OK)".
		mMessage = message + " (response: " + IabHelper.getResponseDesc( response ) + ")";
	}

	public int getResponse() { return mResponse; }

	public String getMessage() { return mMessage; }

	/**
	 * Only 0 is success; every negative helper code is a failure.
	 */
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	public String toString() { return "IabResult: " + getMessage(); }
}
