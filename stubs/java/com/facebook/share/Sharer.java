// Stand-in for the Facebook Android SDK (a sign-in service not available here): the type of a share's result.
package com.facebook.share;

public interface Sharer {

	class Result {
	}
}
