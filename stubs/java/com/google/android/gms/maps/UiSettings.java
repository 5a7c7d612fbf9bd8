// Stand-in for Google Play services (needs the Play services app of a device, not available here): the controls of a map that draws nothing.
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
