package com.cynolix.yaye;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Reverse geocoding for tests (@Config(shadows = GeocoderAnswer.class)): every Geocoder the app makes answers the
 * addresses given to answer(..). Robolectric's own ShadowGeocoder answers per instance, and the app makes its own.
 */
@Implements(Geocoder.class)
public class GeocoderAnswer {

	/**
	 * Static so that every Geocoder the app makes answers the same list, not only one instance.
	 */
	private static List<Address> addresses = new ArrayList<Address>();

	public static void answer(Address... found) {
		// Copied into a list of its own, so later changes to the caller's array do not change the
		// answers.
		addresses = new ArrayList<Address>(Arrays.asList(found));
	}

	/** An address on the given street, with the given address lines. */
	public static Address address(String street, String... lines) {
		Address address = new Address(Locale.getDefault());
		address.setThoroughfare(street);
		for (int i = 0; i < lines.length; i++)
			address.setAddressLine(i, lines[i]);
		return address;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Gives the first maxResults addresses, or all of them if there are fewer. Each call
		// returns a new list, so the app can change it without changing later answers.
		return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
	}

	/**
	 * Robolectric calls this between tests, so one test's answer never reaches the next.
	 */
	@Resetter
	public static void reset() {
		addresses = new ArrayList<Address>();
	}
}
