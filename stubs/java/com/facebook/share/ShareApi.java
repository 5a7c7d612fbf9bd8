// Stand-in for the Facebook Android SDK (a sign-in service not available here): Facebook is not reachable, so every share reports an error to its callback.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public class ShareApi {

	public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
		callback.onError(new FacebookException("Facebook is not available"));
	}
}
