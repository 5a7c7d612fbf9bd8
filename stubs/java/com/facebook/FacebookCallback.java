// Stand-in for the Facebook Android SDK (a sign-in service not available here): the result callback of sign-in and share.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
