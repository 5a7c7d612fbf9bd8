// Stand-in for Google Play services (needs the Play services app of a device, not available here): the status code of a result; a stand-in status never needs a resolution.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// no resolution to start: nothing here asks the user to change settings
	}
}
