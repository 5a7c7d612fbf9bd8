// Stand-in for the Facebook Android SDK (a sign-in service not available here): no sign-in ever succeeds here, so there is no current token.
package com.facebook;

public class AccessToken {

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
