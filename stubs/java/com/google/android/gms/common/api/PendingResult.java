// Stand-in for Google Play services (needs the Play services app of a device, not available here): a result that is already there, handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
