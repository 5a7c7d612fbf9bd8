// Stand-in for Google Play services (needs the Play services app of a device, not available here): status codes of the location-settings check, compile-time constants as the callers switch on them.
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {

	public static final int SUCCESS = 0;
	public static final int RESOLUTION_REQUIRED = 6;
}
