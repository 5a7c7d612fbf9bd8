// Stand-in for the Facebook Android SDK (a sign-in service not available here): a successful sign-in's result (never made here).
package com.facebook.login;

import com.facebook.AccessToken;

public abstract class LoginResult {

	public abstract AccessToken getAccessToken();
}
