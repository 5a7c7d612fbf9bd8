// Stand-in for the Facebook Android SDK (a sign-in service not available here): how sign-in would open.
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK
}
