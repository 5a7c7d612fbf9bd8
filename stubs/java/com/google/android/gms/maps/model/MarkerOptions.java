// Stand-in for Google Play services (needs the Play services app of a device, not available here): a marker to put on a map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private BitmapDescriptor icon;
	private LatLng position;
	private String title;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
