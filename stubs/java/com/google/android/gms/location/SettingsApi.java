// Stand-in for Google Play services (needs the Play services app of a device, not available here): the location-settings check answers SUCCESS (nothing to change).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS), new LocationSettingsStates()));
	}
}
