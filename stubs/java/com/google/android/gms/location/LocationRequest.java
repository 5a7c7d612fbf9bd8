// Stand-in for Google Play services (needs the Play services app of a device, not available here): a request for location updates (the type callers keep).
package com.google.android.gms.location;

public class LocationRequest {

	public static LocationRequest create() {
		return new LocationRequest();
	}
}
