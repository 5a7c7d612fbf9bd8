// Stand-in for Google Play services (needs the Play services app of a device, not available here): receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

	void onResult(R result);
}
