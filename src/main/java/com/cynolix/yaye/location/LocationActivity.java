package com.cynolix.yaye.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cynolix.yaye.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Obtains a location fix from the GPS and network providers. It keeps receiving updates through
 * the shared listener below.
 */
public class LocationActivity {
	public static final String TAG = LocationActivity.class.getSimpleName();
	private static Dialog mLoadDialog;
    private LocationManager mLocationManager;

	Context activity;

	public LocationActivity() {

	}

	public LocationActivity(Context activity) {
		this.activity = activity;
	}

	/** Checks whether two providers are the same. */
	public static boolean isSameProvider(final String provider1, final String provider2) {
		// Two null providers count as the same. A null and a non-null provider never do.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/** Determines whether one Location reading is better than the current Location fix. */
	public Location getBetterLocation(Location newLocation, Location currentBestLocation) {
		// With no current fix, any new reading is taken as is.
		if (currentBestLocation != null) {
			/* Check whether the new location fix is newer or older */
			final long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
			// 120000 ms is two minutes. A delta of 150000 ms returns the new fix whatever its
			// accuracy; -150000 ms keeps the current one.
			final boolean isSignificantlyNewer = timeDelta > 120000L;
			final boolean isSignificantlyOlder = timeDelta < -120000L;
			final boolean isNewer = timeDelta > 0;

			/* If it's been more than two minutes since the current location, use the new location because the user has likely moved */
			if (isSignificantlyNewer) {
				return newLocation;
			} else if (isSignificantlyOlder) {
				/* If the new location is more than two minutes older, it must be worse */
				return currentBestLocation;
			}

			/* Check whether the new location fix is more or less accurate */
			final int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
			// Accuracy is a radius in metres, so a larger value is worse. The cast truncates
			// toward zero: 10.9 against 10.2 gives 0, which counts as neither more nor less
			// accurate.
			final boolean isLessAccurate = accuracyDelta > 0;
			final boolean isMoreAccurate = accuracyDelta < 0;
			// A newer reading up to 200 m worse is still taken if it comes from the same provider.
			final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			final boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

			// Order matters: within the two-minute window, a more accurate reading wins even if it
			// is older.
			if (isMoreAccurate) {
				return newLocation;
			} else if (isNewer && !isLessAccurate) {
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return newLocation;
			}
			return currentBestLocation;
		}

		return newLocation;
	}

	/**
	 * Returns the provider's last known fix, or null when the provider is disabled or has none.
	 * The listener is registered only for enabled providers.
	 */
	public Location requestUpdatesFromProvider(final String provider, final int errorResId, LocationManager mLocationManager, Context activity) {
		int TEN_METERS = 25;
		Location location = null;
		if (mLocationManager.isProviderEnabled(provider)) {
			// Updates arrive at most every 100000 ms (100 s) and only after 25 m of movement.
			mLocationManager.requestLocationUpdates(provider, 100000L, TEN_METERS, listener);
	        new Criteria();
	        location = mLocationManager.getLastKnownLocation(provider);
		}
		return location;
	}

	public Location setup(LocationManager mLocationManager, Context activity) {
		// Clears earlier registrations of the listener before both providers register it again.
		mLocationManager.removeUpdates(listener);

		Location gpslocation = null;
		Location networkLocation = null;
		Location location = null;
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(true);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		mLocationManager.getBestProvider(criteria, true);
		gpslocation = requestUpdatesFromProvider(LocationManager.GPS_PROVIDER, R.string.not_support_gps, mLocationManager, activity);
		networkLocation = requestUpdatesFromProvider(LocationManager.NETWORK_PROVIDER, R.string.not_support_network, mLocationManager, activity);
		// When both have a fix, the GPS one is judged as the new reading against the network one.
		// Returns null when neither provider has a fix.
		if ((gpslocation != null && networkLocation != null)) {
			location = updateUILocation(getBetterLocation(gpslocation, networkLocation));
		} else if (gpslocation != null) {
			location = updateUILocation(gpslocation);
		} else if (networkLocation != null) {
			location = updateUILocation(networkLocation);

		}
		return location;
	}

	// Define a listener that responds to location updates
	public LocationListener listener = new LocationListener() {
	    
		public void onLocationChanged(Location location) {
			// Called when a new location is found by the provider.
			updateUILocation(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
	
		}

		public void onProviderDisabled(String provider) {
		
		}

	};

	private void doReverseGeocoding(Location location, Activity activity) {
		(new ReverseGeocodingTask(activity)).execute(new Location[] { location });
	}

	/**
	 * Returns its argument unchanged.
	 */
	public Location updateUILocation(Location location) {

		return location;
	}

	// AsyncTask encapsulating the reverse-geocoding API. Since the geocoder API
	// is blocking,
	// we do not want to invoke it from the UI thread.
	private class ReverseGeocodingTask extends AsyncTask<Location, Void, String> {
		String addressText;
		Context mContext;

		public ReverseGeocodingTask(Context context) {
			super();
			mContext = context;
		}

		/**
		 * Runs off the UI thread and reads only params[0]. Returns null on IOException or when no
		 * address is found. A missing locality or country prints as "null" through String.format.
		 */
		@Override
		protected String doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			Location loc = params[0];
			List<Address> addresses = null;
			try {
				// Asks for at most one result.
				addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// get the first address
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				addressText = String.format("%s, %s, %s", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
						address.getLocality(), address.getCountryName());
			}
			return addressText;
		}
		

	}

}
