// Stand-in for the Localytics analytics SDK (an outside analytics service not available here): events are not recorded.
package com.localytics.android;

import java.util.Map;

public class Localytics {

	public static void tagEvent(String event) {
	}

	public static void tagEvent(String event, Map<String, String> attributes) {
	}
}
