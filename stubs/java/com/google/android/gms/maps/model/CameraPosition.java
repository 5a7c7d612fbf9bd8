// Stand-in for Google Play services (needs the Play services app of a device, not available here): where a map's camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	private CameraPosition() {
	}

	public static final class Builder {
		public Builder target(LatLng target) {
			return this;
		}

		public Builder zoom(float zoom) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition();
		}
	}
}
