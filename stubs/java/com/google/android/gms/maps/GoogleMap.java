// Stand-in for Google Play services (needs the Play services app of a device, not available here): a map that draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	private final UiSettings uiSettings = new UiSettings();

	public void clear() {
	}

	public void addMarker(MarkerOptions options) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
