// Stand-in for the Facebook Android SDK (a sign-in service not available here): who would see what the app posts.
package com.facebook.login;

public enum DefaultAudience {
	/**
	 * Only EVERYONE here; the SDK also has NONE, ONLY_ME and FRIENDS.
	 */
	EVERYONE
}
