// Stand-in for the Facebook Android SDK (a sign-in service not available here): the HTTP method of a graph request.
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK's enum also has POST and DELETE.
	 */
	GET
}
