// Stand-in for the Facebook Android SDK (a sign-in service not available here): as on a device without Facebook, every sign-in
// ends cancelled; the cancel reaches the registered callback on the main thread, as the SDK's activity result would.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void logOut() {
		// nobody is ever signed in here
	}

	public void setLoginBehavior(LoginBehavior loginBehavior) {
		// there is no Facebook app or web dialog to choose between
	}

	public void setDefaultAudience(DefaultAudience defaultAudience) {
		// nothing is ever posted
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		reportCancel();
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		reportCancel();
	}

	/**
	 * Ignores callbackManager, through which the SDK routes results; a later call replaces the
	 * callback.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	private void reportCancel() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCancel();
			}
		});
	}
}
