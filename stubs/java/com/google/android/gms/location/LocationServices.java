// Stand-in for Google Play services (needs the Play services app of a device, not available here): the location entry points.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api<Void> API = new Api<Void>();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();
}
