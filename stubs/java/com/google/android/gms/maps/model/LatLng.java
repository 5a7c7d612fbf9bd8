// Stand-in for Google Play services (needs the Play services app of a device, not available here): a point on the map.
package com.google.android.gms.maps.model;

public final class LatLng {

	/**
	 * Keeps neither value, unlike the real LatLng with its public latitude and longitude fields.
	 */
	public LatLng(double latitude, double longitude) {
	}
}
