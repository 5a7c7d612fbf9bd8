/*
 * Turns a Location into a one-line address on the IntentService worker thread and reports back
 * through the ResultReceiver passed in the intent. The reply is SUCCESS_RESULT with a JSON string
 * holding the address and coordinates. It is FAILURE_RESULT with the no-address text when the
 * geocoder finds nothing or throws. Callers put the receiver and the location under RECEIVER and
 * LOCATION_DATA_EXTRA.
 */
package com.cynolix.yaye.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.cynolix.yaye.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Reverse-geocodes the location it is given and answers its ResultReceiver
 * with {"address", "lat", "lng"} as JSON, or an error message.
 */
public class FetchAddressIntentService extends IntentService {
	private static final String TAG = FetchAddressIntentService.class.getSimpleName();

	private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
	public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
	public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
	public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
	public static final int SUCCESS_RESULT = 0;
	public static final int FAILURE_RESULT = 1;

	public FetchAddressIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
		Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

		// Starts as a failure, so every path that does not reach the JSON build reports the
		// no-address text.
		int resultCode = FAILURE_RESULT;
		String message = getString(R.string.no_address_found);
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			// Asks for at most one address; an IOException from the geocoder is caught below and
			// reported as a failure.
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				StringBuilder text = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) {
						text.append(", ");
					}
					text.append(address.getAddressLine(i));
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("address", text.toString());
				jsonObject.put("lat", location.getLatitude());
				jsonObject.put("lng", location.getLongitude());
				message = jsonObject.toString();
				resultCode = SUCCESS_RESULT;
			}
		} catch (Exception e) {
			Log.e(TAG, "reverse geocoding failed", e);
		}

		Bundle bundle = new Bundle();
		bundle.putString(RESULT_DATA_KEY, message);
		receiver.send(resultCode, bundle);
	}
}
