// Stand-in for Google Play services (needs the Play services app of a device, not available here): the answer of the location-settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {

	private final Status status;
	private final LocationSettingsStates locationSettingsStates;

	public LocationSettingsResult(Status status, LocationSettingsStates locationSettingsStates) {
		this.status = status;
		this.locationSettingsStates = locationSettingsStates;
	}

	public Status getStatus() {
		return status;
	}

	public LocationSettingsStates getLocationSettingsStates() {
		return locationSettingsStates;
	}
}
