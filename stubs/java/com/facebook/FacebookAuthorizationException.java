// Stand-in for the Facebook Android SDK (a sign-in service not available here): the sign-in error type the callers test for.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

	/**
	 * Private here, so nothing can create one; the SDK's constructors are public.
	 */
	private FacebookAuthorizationException(String message) {
		super(message);
	}
}
