package com.cynolix.yaye.foursquare;

/**
 * "location" of a Foursquare venue.
 */
public class Location {

	private double lat;
	private double lng;
	private int distance;
	private String address;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}
}
