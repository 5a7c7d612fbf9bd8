// Stand-in for Google Play services (needs the Play services app of a device, not available here): a marker's image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor(int resourceId) {
	}
}
