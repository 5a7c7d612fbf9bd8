// Stand-in for the Appsee analytics SDK (an outside analytics service not available here): nothing is recorded.
package com.appsee;

public class Appsee {

	public static void setUserId(String userId) {
	}
}
