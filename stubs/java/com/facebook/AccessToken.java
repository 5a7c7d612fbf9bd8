// Stand-in for the Facebook Android SDK (a sign-in service not available here): no sign-in ever succeeds here, so there is no current token.
package com.facebook;

public abstract class AccessToken {

	public abstract String getToken();

	public abstract String getUserId();

	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
