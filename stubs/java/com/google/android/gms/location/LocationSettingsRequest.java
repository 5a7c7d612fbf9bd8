// Stand-in for Google Play services (needs the Play services app of a device, not available here): what the location-settings check is asked about.
package com.google.android.gms.location;

public class LocationSettingsRequest {

	private LocationSettingsRequest(Builder builder) {
	}

	public static class Builder {
		public Builder addLocationRequest(LocationRequest request) {
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(this);
		}
	}
}
