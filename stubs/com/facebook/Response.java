// Stand-in for the Facebook SDK's Graph response.
package com.facebook;

public class Response {
	private final String mError;

	Response(String error) {
		mError = error;
	}

	/** Null when the request succeeded, else a description of the failure. */
	public String getError() {
		return mError;
	}
}
