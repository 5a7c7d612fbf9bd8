// Stand-in for Google Play services (needs the Play services app of a device, not available here): the location settings' states (the callers read none).
package com.google.android.gms.location;

public class LocationSettingsStates {
}
