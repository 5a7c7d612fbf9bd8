// Stand-in for the Facebook Android SDK (a sign-in service not available here): the error reported to callbacks.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
