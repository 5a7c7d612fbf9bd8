// Stand-in for Google Play services (needs the Play services app of a device, not available here): a marker to put on a map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}
}
