// Stand-in for the Facebook Android SDK (a sign-in service not available here): initialising only records that it was done.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	private static boolean initialized;

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void sdkInitialize(Context context) {
		initialized = true;
	}
}
