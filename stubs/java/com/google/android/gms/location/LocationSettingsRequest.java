// Stand-in for Google Play services (needs the Play services app of a device, not available here): what the location-settings check is asked about.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

	private final List<LocationRequest> locationRequests;
	private final boolean alwaysShow;

	private LocationSettingsRequest(Builder builder) {
		locationRequests = builder.locationRequests;
		alwaysShow = builder.alwaysShow;
	}

	public static class Builder {
		private final List<LocationRequest> locationRequests = new ArrayList<LocationRequest>();
		private boolean alwaysShow;

		public Builder addLocationRequest(LocationRequest request) {
			locationRequests.add(request);
			return this;
		}

		public Builder setAlwaysShow(boolean show) {
			alwaysShow = show;
			return this;
		}

		public LocationSettingsRequest build() {
			return new LocationSettingsRequest(this);
		}
	}
}
